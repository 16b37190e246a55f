/*
 * Table model listing every job record the JobManager reports, one row per record, with the record
 * itself as the last column's value. It registers as a listener on construction. Each change
 * notice schedules a refresh on the Swing event thread, which rebuilds the row list from the
 * manager's uuids and replaces it whole.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
The jobs the JobManager's registry knows, one row each; the last column holds the record itself (the job button).
Refreshes itself when the registry reports a change.
*/
public class JobTableModel extends AbstractTableModel implements JobListener {
	public static final int JOB_COLUMN = 4;
	protected static final String[] columnNames = {"Name", "Status", "Progress", "Created", "Job"};
	protected ArrayList<JobRecord> rows = new ArrayList<JobRecord>();

	public JobTableModel() {
		JobManager.getInstance().addEntry(this);
		refresh();
	}

	public void refresh() {
		try {
			JobManager manager = JobManager.getInstance();
			ArrayList<JobRecord> records = new ArrayList<JobRecord>();
			// Uuids with no record are skipped, so there can be fewer rows than uuids.
			for (String uuid : manager.listAll()) {
				JobRecord record = manager.getJobInfo(uuid);
				if (record != null) {
					records.add(record);
				}
			}
			// The field is assigned before the change is fired, so repaints read the new rows.
			rows = records;
			fireTableDataChanged();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Remove the jobs of the given rows (a working job is asked to stop instead). */
	public void removeRows(int[] selectedRows) {
		ArrayList<String> uuids = new ArrayList<String>();
		for (int row : selectedRows) {
			// Out-of-range rows are ignored, and uuids are collected first because the refresh
			// after removal replaces the rows.
			if (row >= 0 && row < rows.size()) {
				uuids.add(rows.get(row).getUuid());
			}
		}
		JobManager.getInstance().removePaths(uuids);
		refresh();
	}

	public JobRecord getRecord(int row) {
		return rows.get(row);
	}

	@Override
	public void onJobChanged(String name, JobRecord oldJob, JobRecord newJob) {
		// Change notices may arrive on a job thread, so the refresh is deferred to the event
		// thread, where the table reads the rows.
		SwingUtilities.invokeLater(this::refresh);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case 2:
				return Double.class;
			case 3:
				return Date.class;
			case JOB_COLUMN:
				return JobRecord.class;
			default:
				return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the job column is editable, so only its cell editor receives clicks.
		return column == JOB_COLUMN;
	}

	@Override
	public Object getValueAt(int row, int column) {
		JobRecord record = rows.get(row);
		switch (column) {
			case 0:
				return record.getName();
			case 1:
				return String.valueOf(record.getStatusValue());
			case 2:
				return record.getProgress();
			case 3:
				return record.getCreatedTime();
			default:
				return record;
		}
	}
}
