/*
 * Lets the user pick a database table, choose its x, y and value columns, and spread those sampled
 * values onto the refraction session's shot and receiver tables by inverse-distance weighting. The
 * constructor builds the controls and grid, then loadTableNames fills the table selector and
 * refreshTable shows the selected table and fills the three column selectors. The compute button
 * runs computeInterpolation, which collects the numeric sample points into the shared xValues,
 * yValues and values arrays. It then calls interpolateTable once per session table before
 * releasing those arrays. The options button opens an import dialog and reloads the table names
 * afterwards.
 */
package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.JDBC.ImportDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as a tab page and receives button clicks, table-selector changes and grid selection events,
 * all of which are routed through the handlers below.
 */
public class VolumeInterpolationWidget extends LinearLayoutWidget 
	implements 
		ListSelectionListener, 
		ActionListener,
		GenericObjectListener.Listener,
		TabContent
	{
	
	// ---------------------------------------------------
	// TabContent Methods
	// ---------------------------------------------------
	
	@Override
	public String getTitle() { return S[10]; }
	@Override
	public String getSubtitle() {return S[14]; }
	@Override
	public String getDescription2() { return S[1]; }
	@Override
	public boolean isTabEnabled() { return true; }
	
	// ---------------------------------------------------
	// Member Data
	// ---------------------------------------------------
	
	protected JButton 			optionsButton;
	
	/**
	 * The grid is given a fresh model on every refresh, so it never keeps rows from an earlier
	 * selection.
	 */
	protected JTable 			table = new JTable();
	protected ComboStringListWrapper tableSelector = new ComboStringListWrapper();
	
	protected ComboStringListWrapper xColumnSelector = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnSelector = new ComboStringListWrapper();
	protected ComboStringListWrapper valueColumnSelector = new ComboStringListWrapper();
	protected JButton 			computeButton = new JButton(S[6]);
	
	/**
	 * Parallel arrays of sample points, only valid in indices 0 to pointCount-1 and only non-null
	 * while computeInterpolation is running.
	 */
	protected double[] xValues;
	protected double[] yValues;
	protected double[] values;
	
	/**
	 * Counts only rows whose x, y and value all parse as doubles, so it can be smaller than the
	 * arrays' length.
	 */
	protected int pointCount;
	
	public VolumeInterpolationWidget()
		{
		// Controls go in a vertical column on the left, with the scrollable grid beside them
		// taking the stretch weight of 10.
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		
		try {
			// The brace block only scopes file_widget; the widgets that follow are still added to
			// controls_widget.
			LinearLayoutWidget controls_widget = createVertical(3, null, 0); {
				
				LinearLayoutWidget file_widget = controls_widget.createVertical(0, S[0], 0);
				optionsButton = file_widget.createButton(S[4], this, 10);
				}
			
				LinearLayoutWidget table_select_widget = controls_widget.createVertical(0, S[5], 0);
			
				table_select_widget.addComponent(tableSelector, 2);
				// Changing the selected table reaches handleGenericObjectListener, which reloads
				// the grid and the column lists.
				tableSelector.listener().addListener(this);
		
				GridLayoutWidget compute_widget = controls_widget.createGridLayoutWidget(0, S[15], 0);
				
				int i=0;
				compute_widget.addSimple(i++, new JLabel(S[11]), xColumnSelector);
				compute_widget.addSimple(i++, new JLabel(S[9]), yColumnSelector);
				compute_widget.addSimple(i++, new JLabel(S[2]), valueColumnSelector);
				compute_widget.addSimple(i++, new JLabel(" "), computeButton);
				computeButton.addActionListener(this);
				
				controls_widget.addStretch(10);
			
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			
			this.addComponent(new JScrollPane(table), 10);
			// Selection events arrive at valueChanged, which ignores them, so selecting a row has
			// no effect beyond highlighting it.
			table.getSelectionModel().addListSelectionListener(this);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
			// Runs last, after every selector exists, because refreshTable writes to all three
			// column selectors.
			loadTableNames();
			
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	// ---------------------------------------------------
	// getDatabase
	// ---------------------------------------------------
	
	protected DatabaseConnection getDatabase()
		{
		return VolumeManager.getInstance().getDatabase();
		}
	
	// ---------------------------------------------------
	// handleGenericObjectListener
	// ---------------------------------------------------
	
	public void handleGenericObjectListener(Object source, Object data)
		{
		try {
			// Every notification reloads the grid, whichever source sent it.
			refreshTable();
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	// ---------------------------------------------------
	// refreshTable
	// ---------------------------------------------------
	/**
	 * 	Reloads the selected table into the grid and refreshes the column selectors
	 */
	protected void refreshTable()
		{
		try {
			// The grid is cleared first, so a missing or empty table name leaves an empty grid
			// rather than stale rows.
			table.setModel(new DefaultTableModel());
			
			String table_name = tableSelector.getSelectedString();
			if (table_name == null) return;
			if (table_name.length() < 1) return;
			
			String temp_name = S[7] + table_name;
	
			// The temporary name is S[7] followed by the table name, so each source table gets its
			// own temporary name.
			Table_Abstract data = getDatabase().openTable(table_name, temp_name, Pecos.B);
			table.setModel(new TableModelAdapter(data));
			
			ArrayList<String> columns = getDatabase().getColumnNames(table_name);
			// All three selectors receive the same column list, so any column can serve as x, y or
			// value.
			xColumnSelector.setStringArray( columns );
			yColumnSelector.setStringArray( columns );
			valueColumnSelector.setStringArray( columns );
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}	
	
	// ---------------------------------------------------
	// loadTableNames
	// ---------------------------------------------------
	
	protected void loadTableNames()
		{
		try {
			ArrayList<String> names = getDatabase().getTableNames();
			tableSelector.setStringArray(names);
			
			// Shows whichever table the selector holds once its list has been replaced.
			refreshTable();
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	// ---------------------------------------------------
	// valueChanged
	// ---------------------------------------------------
	
	@Override
	public void valueChanged(ListSelectionEvent e) { }
	
	// ---------------------------------------------------
	// computeInterpolation
	// ---------------------------------------------------
	
	protected void computeInterpolation()
		{
		// This is read once before the loop; when it is null, the loop returns at its first row
		// and the session tables stay untouched.
		String id = QueryListener.instance.getCurrent();
		
		try {
			String table_name = tableSelector.getSelectedString();
			if (table_name == null) return;
			if (table_name.length() < 1) return;
	
			String temp_name = S[3] + table_name;
			Table_Abstract temp_table = getDatabase().openTable(table_name, temp_name, Pecos.B);
			
			// An empty table stops here, before any arrays are allocated or any session columns
			// are added.
			if (temp_table.row_count() < 1) return;
			
			pointCount = 0;
			// The arrays are sized for the worst case in which every row parses.
			xValues = new double[ temp_table.row_count() ];
			yValues = new double[ temp_table.row_count() ];
			values = new double[ temp_table.row_count() ]; 
			
			int x_col = temp_table.column_indexOfColumn( xColumnSelector.getSelectedString() );
			int y_col = temp_table.column_indexOfColumn( yColumnSelector.getSelectedString() );
			int value_col = temp_table.column_indexOfColumn( valueColumnSelector.getSelectedString() );
			
			for (int row=0; row<temp_table.row_count(); row++ ) {
				String x = temp_table.getString(row, x_col);
				String y = temp_table.getString(row, y_col);
				String value = temp_table.getString(row, value_col);
				
				if (id == null) return;
				
				// A row is skipped if any of its three cells fails to parse, so one bad cell drops
				// the whole point.
				if (!Tools_Strings.canConvertToDouble(x)) continue;
				if (!Tools_Strings.canConvertToDouble(y)) continue;
				if (!Tools_Strings.canConvertToDouble(value)) continue;
				
				xValues[pointCount] = Double.parseDouble(x);
				yValues[pointCount] = Double.parseDouble(y);
				values[pointCount] = Double.parseDouble(value);
				pointCount++;
				
				if (id == null) break;
				}
			
			RefractionSession2 session = RefractionSession2.getInstance();
			
			// Both session tables are weighted against the same set of sample points.
			interpolateTable( session.shotTable() );
			interpolateTable( session.receiverTable() );
			
			session.getTableTools().addColumn( session.shotTable(), valueColumnSelector.getSelectedString() );
			session.getTableTools().addColumn( session.receiverTable(), valueColumnSelector.getSelectedString() );
			session.refresh();
			
			// These are only cleared on the success path; the next run allocates new arrays
			// anyway.
			xValues = null;
			yValues = null;
			values = null;
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	// ---------------------------------------------------
	// interpolateTable
	// ---------------------------------------------------
	
	protected void interpolateTable(Table_Abstract data)
		{
		// A null result makes the method return, either before or during the row loop.
		String id = QueryListener.instance.getCurrent();
		
		try {
			String S[] = VolumeInterpolationWidget.S;
			// The columns named by S[8] and S[12] give each row's position in the same coordinate
			// space as the sample points.
			int x_index = data.column_indexOfColumn( S[8] );
			int y_index = data.column_indexOfColumn( S[12] );

			// A new Double column named after the chosen value column receives each row's result.
			int value_index = data.column_append( valueColumnSelector.getSelectedString(), DataType.Double );
					
			
			for (int i=0; i<data.row_count(); i++) {
				// The tiny starting total keeps the division finite when pointCount is zero; in
				// that case every row gets 0 / 1e-60 = 0.
				double total = 1e-60;
				double total_value = 0;
								
				double x0 = data.getDouble(i, x_index);
				double y0 = data.getDouble(i, y_index);
				
				if (id == null) return;
				
				// inverse-distance weighting of the sampled points
				for (int j=0; j<pointCount; j++) {
					double dx = x0 - xValues[j];
					double dy = y0 - yValues[j];
					// The weight falls from 1 at distance zero towards 0 as the squared distance
					// grows past the 1000 scale. For example, dx=30 and dy=40 give 1000/3500 ≈
					// 0.286, which becomes about 0.082 after squaring.
					double weight = 1000 / (1000 + dx*dx + dy*dy);
					weight *= weight;

					total_value += weight * values[j];
					total += weight;
					
					if (id == null) return;
					}
				
				// This gives a weighted mean of the sample values. For example, two points at
				// weights 1 and 0.082 with values 10 and 20 give (10 + 1.64) / 1.082 ≈ 10.76.
				data.putDouble(i, value_index, total_value / total);	
				}

			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	// ---------------------------------------------------
	// actionPerformed
	// ---------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e)
		{		 
		try {
			// The compute button is checked first; any other source except optionsButton is
			// ignored.
			if (e.getSource() == computeButton) {
				computeInterpolation();
				return;
				}
			
			if (e.getSource() != optionsButton) return;
			
			new ImportDialog(null, S[13], getDatabase(), true);
			// The table names are reloaded once the dialog call returns, so imported tables can
			// appear in the selector.
			loadTableNames();
			}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	
	// -------------------------------------------------------------------------------
	// STRINGS
	// -------------------------------------------------------------------------------
	
	private static final String S[];
	// decodes the string table
	static {
		// Sixteen slots match the indices S[0] through S[15] used across the class.
		String[] parts = new String[16];
		int index = 0;
		String encoded = "";
		int enlen = "".length();
		char count = '\u0019';
		int position = -1;
		outer: while (true) {
			if (enlen == 0) { S = parts; break outer; }
			int key = 37;
			position++;
			String part = encoded.substring(position, position + count);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int length = chars.length;
				int k = 0;
				while (true) {
					if (length <= k) {
						String decoded = new String(chars).intern();
						switch (stage) {
							case 0:
								parts[index++] = decoded;
								if ((position += count) < enlen) {
									count = encoded.charAt(position);
									break;
									}
								S = parts;
								break outer;
							default:
								parts[index++] = decoded;
								if ((position += count) < enlen) {
									count = encoded.charAt(position);
									continue outer;
									}
								encoded = "";
								enlen = "".length();
								count = '\t';
								position = -1;
								break;
							}
						key = 70;
						position++;
						part = encoded.substring(position, position + count);
						stage = 0;
						break;
						}
					char c = chars[k];
					int mask;
					switch (k % 7) {
						case 0:
							mask = 44;
							break;
						case 1:
							mask = 35;
							break;
						case 2:
							mask = 80;
							break;
						case 3:
							mask = 121;
							break;
						case 4:
							mask = 91;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 4;
							break;
						}
					// Each character is XORed with the current stage key combined with a mask
					// chosen by its position modulo 7.
					chars[k] = (char) (c ^ (key ^ mask));
					k++;
					}
				}
			}
		}
	}
