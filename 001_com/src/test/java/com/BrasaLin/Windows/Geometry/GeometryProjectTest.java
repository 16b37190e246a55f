/*
 * Builds small fixed-width source, receiver and relation files and drives the geometry tools with
 * them. create goes through GeometryNameDialog as a user would, and the results panel parses the
 * lines into tables with the preset layouts. The format widget stores and resets a header mapping.
 * The import panel writes scaled values into trace headers or lists traces whose shot the geometry
 * lacks. Interface work runs inside OnEdt.run, and before each test the application home is
 * pointed at that test's temp folder.
 */
package com.BrasaLin.Windows.Geometry;

import com.BrasaLin.Windows.OnEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Geometry projects: made from SPS files, their tables read with the file layouts, the layouts' header mapping. */
class GeometryProjectTest
{
	@TempDir
	Path home;

	static String point(char type, double line, double point, double east, double north, double elevation)
	{
		// Every field has a fixed width, 80 characters in all, so easting, northing and elevation
		// fall at the same columns in every record; the fields not under test are zero, and the
		// last field is a fixed time string.
		return String.format("%c%10.2f%10.2f  1  %4d%4.1f%4d%2d%6.1f%9.1f%10.1f%6.1f%3d%6s", type, line, point, 0, 0.0, 0, 0, 0.0,
			east, north, elevation, 1, "120000");
	}

	static String relation(int record, double sourcePoint, int fromChannel, int toChannel, double receiverLine, double from, double to)
	{
		return String.format("X%6s%8d%1d%1s%10.2f%10.2f%1d%5d%5d%1d%10.2f%10.2f%10.2f%1d", "T1", record, 1, "1", 1001.0, sourcePoint, 1,
			fromChannel, toChannel, 1, receiverLine, from, to, 1);
	}

	/**
	 * A header line, followed by two sources 50 apart in easting.
	 */
	static final String SOURCES = "H00 SURVEY HEADER\n" + point('S', 1001, 2001, 500000.1, 6000000.2, 100.5) + "\n"
		+ point('S', 1001, 2003, 500050.1, 6000000.2, 101.5) + "\n";
	static final String RECEIVERS = point('R', 1002, 3001, 500000, 6000100, 99) + "\n" + point('R', 1002, 3002, 500025, 6000100, 98) + "\n"
		+ point('R', 1002, 3003, 500050, 6000100, 97) + "\n";
	/**
	 * One shot, record 11111 at source point 2001, recorded on channels 1 to 3 over receivers 3001
	 * to 3003.
	 */
	static final String RELATIONS = relation(11111, 2001, 1, 3, 1002, 3001, 3003) + "\n";

	@BeforeEach
	void setHome()
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
	}

	static <T> T find(Container parent, Class<T> type)
	{
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c))
				return type.cast(c);
			// Searches depth first and returns null when nothing matches.
			if (c instanceof Container && find((Container) c, type) != null)
				return find((Container) c, type);
		}
		return null;
	}

	/** Makes the geometry as its dialog's OK button does: its folder; its settings stop at their XML writing (hidden output keys). */
	GeometryNameDialog create(String name) throws Exception
	{
		Files.writeString(home.resolve("line.s01"), SOURCES);
		Files.writeString(home.resolve("line.r01"), RECEIVERS);
		Files.writeString(home.resolve("line.x01"), RELATIONS);
		GeometryNameDialog dialog = new GeometryNameDialog(null);
		// The name is typed through the combo box's editor.
		find(dialog.nameWidget, JComboBox.class).getEditor().setItem(name);
		dialog.firstField.textField.setText(home.resolve("line.s01").toString());
		dialog.secondField.textField.setText(home.resolve("line.r01").toString());
		dialog.updateStatus();
		assertFalse(dialog.okButton.isEnabled(), "the relation file is missing");
		dialog.thirdField.textField.setText(home.resolve("line.x01").toString());
		dialog.updateStatus();
		assertTrue(dialog.okButton.isEnabled());
		// Calls the handler directly, with the OK button as the event's source, instead of
		// clicking it.
		dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
		return dialog;
	}

	@Test
	void theResultTablesAreReadWithTheFileLayouts() throws Exception
	{
		OnEdt.run(() -> {
			create("Survey");
			ResultsPanel results = new ResultsPanel("Survey");
			AsciiFormat points = new AsciiFormat();
			points.applyPrimaryMode();
			results.fillTable(new java.util.ArrayList<String>(java.util.Arrays.asList(SOURCES.split("\n"))), points, results.firstSlot);
			Table_Abstract sources = results.store.tables.get(results.firstSlot.key);
			assertEquals(2, sources.row_count(), "the header line is no record");
			assertEquals(500050.1, sources.getDouble(1, sources.column_indexOfColumn(AsciiFormat.EASTING)), 1e-9);
			assertEquals(2003.0, sources.getDouble(1, sources.column_indexOfColumn(AsciiFormat.POINT)), 1e-9);
			assertEquals(2, results.firstSlot.tableWidget.getTable().getModel().getRowCount(), "and shown");

			AsciiFormat relations = new AsciiFormat();
			relations.applyPrimaryTypeMode();
			results.fillTable(new java.util.ArrayList<String>(java.util.Arrays.asList(RELATIONS.split("\n"))), relations, results.thirdSlot);
			Table_Abstract table = results.thirdSlot.dataTable;
			assertEquals(11111, table.getInt(0, table.column_indexOfColumn(AsciiFormat.RECORD)));
			assertEquals(3, table.getInt(0, table.column_indexOfColumn(AsciiFormat.TO_CHANNEL)));
			assertEquals(3003.0, table.getDouble(0, table.column_indexOfColumn(AsciiFormat.TO_RECEIVER)), 1e-9);
		});
	}

	@Test
	void theHeaderMappingOfTheLayoutsIsEdited() throws Exception
	{
		OnEdt.run(() -> {
			DataFormatWidget widget = new DataFormatWidget(new GeometryData("Mapped"));
			widget.actionPerformed(new ActionEvent(widget.addButton, ActionEvent.ACTION_PERFORMED, ""));
			// the hidden keys name one layout for both sets of rows: the second set, applied last, is the one kept
			DataFormatWidget.FieldRow row = widget.secondRows.get(0);
			assertTrue(row.valueField.isVisible(), "the added column has a row");
			// Maps the added column to byte 73, enabled and signed.
			row.valueField.setText("73");
			row.enabledBox.setSelected(true);
			row.signedBox.setSelected(true);
			// An action from the value field stores the row into the layout, and reset reads it
			// back.
			widget.actionPerformed(new ActionEvent(row.valueField, ActionEvent.ACTION_PERFORMED, ""));

			// reset shows the rows again from the layout
			widget.actionPerformed(new ActionEvent(widget.resetButton, ActionEvent.ACTION_PERFORMED, ""));
			assertEquals("73", row.valueField.getText());
			assertTrue(row.enabledBox.isSelected());
			assertTrue(row.signedBox.isSelected());
			assertFalse(row.flagBox.isSelected());
			assertFalse(widget.secondRows.get(1).valueField.isVisible(), "rows past the columns stay hidden");
		});
	}

	@Test
	void sourceAndReceiverValuesAreWrittenIntoTheTraceHeader() throws Exception
	{
		OnEdt.run(() -> {
			GeometryImportPanel panel = new GeometryImportPanel(new GeometryData("Import"));
			AsciiFormat format = new AsciiFormat();
			format.applyPrimaryMode();
			Table_Abstract table = new com.SoldeBex.Data.Table_Memory();
			format.prepareTable(table);
			for (String line : SOURCES.split("\n"))
				format.parseLine(table, line, 0);
			for (AsciiFormat.AsciiColumn column : format.getColumns())
			{
				// Easting goes to byte 73 scaled by xScale, elevation to byte 45 as a short scaled
				// by yScale, and point is disabled.
				if (column.name.equals(AsciiFormat.EASTING)) { column.enabled = true; column.bytePosition = 73; column.useXScale = true; }
				if (column.name.equals(AsciiFormat.ELEVATION)) { column.enabled = true; column.bytePosition = 45; column.dataType = DataType.Short; column.useYScale = true; }
				if (column.name.equals(AsciiFormat.POINT)) { column.enabled = false; column.bytePosition = 17; }
			}
			format.attachTable(table);
			panel.xScale = 10.0;
			panel.yScale = 1.0;
			// Room for two 240-byte headers; row 1 is written into the second one, which starts at
			// byte 240.
			ByteBuffer header = ByteBuffer.allocate(2 * 240);
			assertTrue(panel.copyRowValues(format, table, 1, header, 240));
			// 500050.1 * 10 = 5000501, read at 240 + 72 because byte positions count from 1;
			// ByteBuffer reads big-endian by default.
			assertEquals(5000501, header.getInt(240 + 72), "easting times the coordinate scale");
			assertEquals(101, header.getShort(240 + 44), "elevation as a short (101.5 cut)");
			assertEquals(0, header.getInt(240 + 16), "a column not enabled is not written");
			assertEquals(0, header.getInt(72), "other traces are left alone");
		});
	}

	@Test
	void aTraceOfAShotTheGeometryLacksIsListedAndLeftOut() throws Exception
	{
		OnEdt.run(() -> {
			GeometryImportPanel panel = new GeometryImportPanel(new GeometryData("Import"));
			Table_Abstract empty = new com.SoldeBex.Data.Table_Memory();
			// Empty source and receiver tables, so no shot is known.
			panel.binGeometry = new com.BrasaLin.Geometry.HierarchyTableBuilder(empty, empty, new com.SoldeBex.Map.HashMap_Integers<String>());
			panel.outputTable = new com.SoldeBex.Data.Table_Memory();
			// processTrace writes its rejection row through these column indices, so they are set
			// up by hand.
			panel.fileNameColumn = panel.outputTable.column_append("File", DataType.Text);
			panel.traceNumberColumn = panel.outputTable.column_append("Trace", DataType.Int);
			panel.firstIdColumn = panel.outputTable.column_append("Shot", DataType.Int);
			panel.secondIdColumn = panel.outputTable.column_append("Channel", DataType.Int);
			panel.currentFileName = "line.sgy";
			panel.currentTraceIndex = 6;
			// Shot 11112 is not in the geometry, so the call returns false, counts one rejected
			// source and adds one row naming the file, the trace and the shot.
			assertFalse(panel.processTrace(11112, 4, ByteBuffer.allocate(240), 0));
			assertEquals(1, panel.rejectedSourceCount);
			assertEquals(1, panel.outputTable.row_count());
			assertEquals("line.sgy", panel.outputTable.getString(0, panel.fileNameColumn));
			assertEquals(7, panel.outputTable.getInt(0, panel.traceNumberColumn), "trace numbers count from 1");
			assertEquals(11112, panel.outputTable.getInt(0, panel.firstIdColumn));
		});
	}
}
