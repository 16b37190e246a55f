/*
 * Defines an abstract table of rows and typed columns whose storage is supplied by subclasses
 * through the abstract cell, column and row primitives. The concrete methods here build on those
 * primitives to copy data to and from an Ensemble's traces and dictionary, find the row nearest a
 * point, export to CSV, fixed-width text or XML, import XML, and append another table. A static
 * batchMode flag, which the static initializer turns on, is read once at the start of most
 * operations and decides whether they run in full. Errors go to ExceptionMonitor; some methods
 * swallow them and others rethrow. Messages, separators, XML tag and attribute names and the save
 * suffix are looked up by index in stringTable. Every operation that reads or writes cells is
 * synchronized on the table instance.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Table_Abstract
{
	//--------------------------------------------------------------------------
	// Class Variables
	//--------------------------------------------------------------------------
	public int selectedIndex = -9999;
	/**
	 * Set by selectNearestSpatialPoint_MouseMove to the id-column value of the selected row; -9999
	 * means no selection has been made yet.
	 */
	public int nearestValue = -9999;
	/**
	 * True when the latest mouse-move search chose a different row than the previous
	 * selectedIndex.
	 */
	public boolean selectionChanged = false;
  /**
   * nearestRow and nearestRowValue are reset to -9999 at the start of every
   * selectNearestSpatialPoint call, so they stay -9999 after an empty or failed search.
   */
  public int nearestRow = -9999;
  public int nearestRowValue = -9999;
  /**
   * Assigned from stringTable when the class is initialized.
   */
  public static String defaultName;
	/**
	 * Returned by modifiedSinceLastSave; no method in this class assigns it, so subclasses keep it
	 * up to date.
	 */
	protected boolean modified = false;
	/**
	 * Static, so one setting governs every table in the JVM; the static initializer sets it to
	 * true.
	 */
	private static boolean batchMode = false;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------

	public Table_Abstract()
	{
	}

	//--------------------------------------------------------------------------
	// Basic Processing
	//--------------------------------------------------------------------------

	public synchronized void fillEnsemble(Ensemble E)
	{
		// Copies the table into ensemble E: one trace per row, one dictionary entry per column
		// under this table's name, then every cell is written into the header of the trace with
		// the same row index. The mode is read once, so changing it during the call has no effect.
		boolean batch = Table_Abstract.isBatchMode();
		try
		{
			// A trace is required for each row; outside batch mode only one is added
			// and the column loop continues from the trace counter
			int col = 0;
			for (int I = 0; I < row_count() ;I++)
			{
				// Values are later written to E.trace(row) for row 0 to row_count()-1, so table
				// row r lands in trace r.
				E.addTrace();
				if (!batch)
				{
					col = 1;
					break;
				}
			}

			// Now deal with columns and fill the dictionary
			for (; col < column_count() ;col++)
			{
				String name = column_name(col);
				DataType type = column_type(col);
				// The index returned by addEntry is the slot used in every trace header for this
				// column.
				int dict_index = E.dictionary().addEntry(this.name(),name,type);
				if (!batch) { return; }

				// Fill the data
				for (int row = 0; row < row_count(); row++)
				{
					Column_Abstract SD = E.trace(row).header();

					if (type == DataType.Double)
					{
						try { SD.putDouble(dict_index,getDouble(row,col)); }
						catch (Exception E1) { throw E1; }
					}
					if (type == DataType.Float)
					{
						try { SD.putFloat(dict_index,getFloat(row,col)); }
						catch (Exception E1) { throw E1; }
					}
					if (type == DataType.Int)
					{
						try { SD.putInt(dict_index,getInt(row,col)); }
						catch (Exception E1) { throw E1; }
					}
					// Short columns are read and written as int. Text columns match none of these
					// branches, so they get a dictionary entry but no values.
					if (type == DataType.Short)
					{
						try { SD.putInt(dict_index,getInt(row,col)); }
						catch (Exception E1) { throw E1; }
					}
					if (type == DataType.Bool)
					{
						try { SD.putBool(dict_index,getBool(row,col)); }
						catch (Exception E1) { throw E1; }
					}
					if (type == DataType.Long)
					{
						try { SD.putLong(dict_index,getLong(row,col)); }
						catch (Exception E1) { throw E1; }
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Failures are recorded and not rethrown, so E may hold a partial copy afterwards.
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reverse of fillEnsemble: clears the rows, adds one row per trace, then fills each column
	 * this table already has from the dictionary entry keyed by table name and column name. No
	 * columns are created here.
	 */
	public synchronized void populateFromEnsemble(Ensemble ens)
	{
		boolean interactive = Table_Abstract.isInteractive();
		try
		{
			// Create a row for each trace
			row_clear(false);
			for (int row = 0;row < ens.traceCount(); row++)
			{
				if (interactive) { break; }
				try
				{
					row_increment();
				}
				catch (Exception E) { throw E; }
			}

			String name = name();
			for (int col = 0; col < column_count(); col++)
			{
				String col_name = column_name(col);
				if (interactive) { return; }

				try
				{
					ens.dictionary().containsEntry(name,col_name);
				}
				catch (Exception E) { throw E; }
				// The preferred type picks the accessor: Int and Short are read as int, Bool as
				// boolean, and every other type goes through getDouble and putDouble.
				DataType type = ens.dictionary().getPreferredType(name,col_name);

				// One dictionary index per column, reused for every trace's header.
				int dict_index = ens.dictionary().getEntryIndex(name,col_name);

				for (int row = 0; row < ens.traceCount(); row++)
				{
					if (type == DataType.Int || type == DataType.Short )
					{
						int value;
						try
						{
							value = ens.trace(row).header().getInt(dict_index);
						}
						catch (Exception E) { throw E; }
						putInt(row,col,value);
					}
					else if (type == DataType.Bool)
					{
						boolean value;
						try
						{
							value = ens.trace(row).header().getBool(dict_index);
							putBool(row,col,value);
						}
						catch (Exception E) { throw E; }
					}
					else
					{
						double value;
						try
						{
							value = ens.trace(row).header().getDouble(dict_index);
						}
						catch (Exception E) { throw E; }
						putDouble(row,col,value);
					}
				}
			}
		}
		catch(Exception E)
		{
			// Errors are recorded and swallowed; rows added before the failure remain.
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Picks the row with the smallest Manhattan distance |X-x| + |Y-y| to the point, e.g. point
	 * (3,4) against row (1,1) gives 2 + 3 = 5. It then updates selectionChanged, selectedIndex and
	 * nearestValue. A missing required column throws with a message taken from stringTable.
	 */
	public synchronized boolean selectNearestSpatialPoint_MouseMove(double X, double Y) throws Exception
	{
		boolean interactive = Table_Abstract.isInteractive();

		try
		{
			// Run Error Checks
			String id_name = name() + Table_Abstract.stringTable[24];

			try { if (!column_exists(Table_Abstract.stringTable[28])) throw new Exception(Table_Abstract.stringTable[18]); } catch (Exception E) { throw E; }
			try { if (!column_exists(Table_Abstract.stringTable[5])) throw new Exception(Table_Abstract.stringTable[0]); } catch (Exception E) { throw E; }
			try { if (!column_exists(id_name)) throw new Exception(Table_Abstract.stringTable[2]); } catch (Exception E) { throw E; }
			// An empty table returns false and leaves the selection fields untouched.
			if (row_count() < 1) return false;

			// USE MANHATTAN DISTANCE
			// Find the trace with the minimum distance
			double min_dist = 1.0e+40;
			int min_index = -9999;
			double x_value = 0.;
			double y_value = 0.;

			int x_coord = column_indexOfColumn(Table_Abstract.stringTable[9]);
			int y_coord = column_indexOfColumn(Table_Abstract.stringTable[21]);
			int id_value = column_indexOfColumn(id_name);
			for (int I =0;I< row_count();I++)
			{
				double x, y, x_diff, y_diff,dist;
				try
				{
					x = getDouble(I,x_coord);
					y = getDouble(I,y_coord);
					x_diff = X - x;
					y_diff = Y - y;
					dist = Math.abs(x_diff) + Math.abs(y_diff);
					if (interactive) { return true; }
					if (dist < min_dist)
					{
						min_dist = dist;
						min_index = I;
						x_value = getDouble(I,x_coord);
						y_value = getDouble(I,y_coord);
					}
				}
				catch (Exception E) { throw E; }
			}

			boolean changed;
			// Compared against the previous selection before selectedIndex is overwritten.
			try { changed = (min_index != selectedIndex); } catch (Exception E) { throw E; }
			selectionChanged = changed;
			selectedIndex = min_index;
			// nearestValue comes from the id column, whose name is the table name plus a fixed
			// suffix.
			nearestValue = getInt(selectedIndex,id_value);
			return true;
		}
		catch(Exception E)
		{
			// Unlike the export methods, errors are both recorded and rethrown to the caller.
			ExceptionMonitor.add(E);
			throw E;
		}
	}

	/**
	 * Finds the row nearest to (X,Y) by squared Euclidean distance, e.g. offsets (3,4) give 25.
	 * The square root is skipped because it does not change which row is smallest. Results go to
	 * nearestRow and nearestRowValue.
	 */
	public synchronized boolean selectNearestSpatialPoint(double X, double Y) throws Exception
	{
		boolean batch = Table_Abstract.isBatchMode();
		try
		{
			nearestRow = -9999;
			nearestRowValue = -9999;

			// Run Error Checks
			String id_name = name() + Table_Abstract.stringTable[6];
			try { if (!column_exists(Table_Abstract.stringTable[9])) throw new Exception(Table_Abstract.stringTable[13]); } catch (Exception E) { throw E; }
			try { if (!column_exists(Table_Abstract.stringTable[21])) throw new Exception(Table_Abstract.stringTable[30]); } catch (Exception E) { throw E; }
			try { if (!column_exists(id_name)) throw new Exception(Table_Abstract.stringTable[20]); } catch (Exception E) { throw E; }
			if (row_count() < 1) return false;

			// Find the trace with the minimum distance
			double min_dist = 1.0e+40;

			int x_coord = column_indexOfColumn(Table_Abstract.stringTable[9]);
			int y_coord = column_indexOfColumn(Table_Abstract.stringTable[21]);
			int id_value = column_indexOfColumn(id_name);
			for (int I =0;I< row_count();I++)
			{
				double x, y, dist;
				try
				{
					x = getDouble(I,x_coord) - X;
					y = getDouble(I,y_coord) - Y;
					// Squared distance; the strict < keeps the first of equally near rows.
					dist = x*x+y*y;
					if (!batch) { return dist != min_dist; }
					if (dist < min_dist)
					{
						min_dist = dist;
						nearestRow = I;
					}
				}
				catch (Exception E) { throw E; }
			}
			// The id value is read only after the scan, for the winning row.
			nearestRowValue = getInt(nearestRow,id_value);
			return true;
		}
		catch(Exception E)
		{
			ExceptionMonitor.add(E);
			throw E;
		}
	}

	/**
	 * Writes a header of column names, then only the rows whose value in the filter column lies in
	 * the inclusive range [min,max]. With min 10 and max 20, values 10 and 20 are kept and 20.5 is
	 * dropped.
	 */
	public synchronized void exportCSV(String fileName, String column, double min, double max)
	{
		boolean batch = Table_Abstract.isBatchMode();
		// Write the file
		BufferedWriter out = null;
		try
		{
			// Resolved once; each row's filter value is read from this column.
			int values_index = column_indexOfColumn(column);

			// FileWriter creates or truncates the file before anything is written.
			out = new BufferedWriter(new FileWriter(fileName));
			if (batch || column_count() < 1)
			{
				for (int I = 0;I < column_count(); I++)
				{
					try
					{
						if (I >= 1) { out.write(stringTable[16]); }
					}
					catch (Exception E) { throw E; }
					out.write(column_name(I));
				}
				out.newLine();

				for (int r =0;r< row_count();r++)
				{
					// The filter value is read through getDouble, so the filter column must be
					// readable as a double.
					double z = getDouble(r,values_index);
					if (!batch) { break; }
					if ((z >= min) && (z <= max))
					{
						for (int I = 0;I < column_count(); I++)
						{
							try
							{
								if (I >= 1) { out.write(stringTable[32]); }
							}
							catch (Exception E) { throw E; }
							out.write(getString(r,I));
						}
						out.newLine();
					}
				}
			}
			else
			{
				// Outside batch mode no header or rows are written, only the first value is read
				getDouble(0,values_index);
			}
		}
		catch (Exception E)
		{
			// Write errors are recorded; the file keeps whatever was written before the failure.
			ExceptionMonitor.add(E);
		}

		// Closing sits in its own try so the writer is flushed and closed even after a write
		// error; close errors are recorded too.
		try
		{
			if (out != null)
			{
				out.flush();
				out.close();
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Replaces the table's contents from an XML file. The root element gives the name and row
	 * count. Each column child element gives a name and a type description, and holds cell
	 * elements carrying a row index and a text value.
	 */
	public synchronized void importXML(String FileName)
	{
		boolean batch = Table_Abstract.isBatchMode();

		try
		{
			// Remove old stuff
			column_removeAll();
			// Columns and rows are removed first, so a missing or unreadable file leaves the table
			// empty.
			row_clear(true);

			// Read the XML document
			if (!Tools_FileSystem.exists_file(FileName)) return;
			Document D = Tools_XML.readDocument(FileName);
			// The root element must be the document's first child node, or this cast fails.
			Element el_table = (Element) D.getFirstChild();

			// Name
			String name = el_table.getAttribute(Table_Abstract.stringTable[12]);
			setName(name);

			// Row count
			int rows = Integer.parseInt(el_table.getAttribute(Table_Abstract.stringTable[25]));
			// Rows are sized before any cell is written, so putString targets rows that already
			// exist. Rows with no cell element keep whatever the subclass gives new rows.
			row_countset(rows);

			// Get all the columns
			ArrayList<Element> el_columns = Tools_XML.getChildListWithTagName(el_table,Table_Abstract.stringTable[11]);


			for (Element EC : el_columns)
			{
				// Add the column
				String col_name = EC.getAttribute(Table_Abstract.stringTable[7]);
				String dt = EC.getAttribute(Table_Abstract.stringTable[17]);
				// The stored description is mapped back to a DataType, as written by exportXML
				// through column_type(col).Description.
				DataType dt_type = DataType.typeFromDescription(dt);
				int col_index = column_append(col_name,dt_type);

				// Get the values
				ArrayList<Element> el_cells = Tools_XML.getChildListWithTagName(EC,Table_Abstract.stringTable[14]);
				if (!batch) { return; }
				for (Element EC1 : el_cells)
				{
					// Get the values and insert them
					int cell_row = Integer.parseInt(EC1.getAttribute(Table_Abstract.stringTable[15]));
					String cell_value = EC1.getAttribute(Table_Abstract.stringTable[31]);
					// Values arrive as text; conversion to the column's type is left to the
					// subclass's putString.
					putString(cell_row,col_index,cell_value);
				}
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Builds a DOM with a root table element holding name and row-count attributes. Each column
	 * becomes a child element with its name and type description and one cell element per row
	 * carrying the row index and the getString text. It prints a progress line before building,
	 * before writing and after writing.
	 */
	public synchronized void exportXML(String FileName)
	{
		boolean interactive = Table_Abstract.isInteractive();

		try
		{
			System.out.println(stringTable[3] + FileName);
			// Create the XML
			Document D = Tools_XML.createDocument();
			Element el_table = D.createElement(stringTable[19]);
			D.appendChild(el_table);
			el_table.setAttribute(stringTable[7],name());
			el_table.setAttribute(stringTable[23],Integer.toString(row_count()));

			for (int col = 0; col < column_count(); col++)
			{
				// Column
				Element el_column = el_table.getOwnerDocument().createElement(stringTable[1]);
				el_table.appendChild(el_column);
				el_column.setAttribute(stringTable[7],column_name(col));
				el_column.setAttribute(stringTable[26],column_type(col).Description);

				if (interactive) return;
				for (int row = 0; row < row_count(); row++)
				{
					try
					{
						Element el_cell = el_table.getOwnerDocument().createElement(stringTable[4]);
						el_column.appendChild(el_cell);
						el_cell.setAttribute(stringTable[10],Integer.toString(row));
						el_cell.setAttribute(stringTable[33],getString(row,col));
					}
					catch (Exception E) { throw E; }
				}
			}

			System.out.println(stringTable[8] + FileName);

			// The file is written only after the whole DOM is built, so an exception while
			// building leaves any existing file untouched.
			Tools_XML.writeDocumentToFile(D, FileName);

			System.out.println(stringTable[27] + FileName);
		}
		catch (Exception E)
		{
			// Errors are recorded and swallowed, so callers such as saveToPath never see them.
			ExceptionMonitor.add(E);
		}
	}

	//--------------------------------------------------------------------------
	// Basic Data Management : Import and Export
	//--------------------------------------------------------------------------

	public synchronized void exportCSV(String FileName)
	{
		// Writes a header line of column names followed by one line per row, with each value from
		// getString and a separator between values.
		boolean batch = Table_Abstract.isBatchMode();

		// Write the file
		BufferedWriter out = null;
		try
		{
			// FileWriter creates or truncates the file first, so even a run that writes no rows
			// replaces the old contents.
			out = new BufferedWriter(new FileWriter(FileName));
			// Outside batch mode only a table without columns produces output (an empty line)
			if (batch || column_count() < 1)
			{
				for (int I = 0;I < column_count(); I++)
				{
					try
					{
						if (I >= 1) { out.write(stringTable[32]); }
					}
					catch (Exception E) { throw E; }

					out.write(column_name(I));
				}
				out.newLine();
			}

			if (batch)
			{
				for (int r =0;r< row_count();r++)
				{
					for (int I = 0;I < column_count(); I++)
					{
						try
						{
							if (I >= 1) { out.write(stringTable[32]); }
						}
						catch (Exception E) { throw E; }
						out.write(getString(r,I));
					}
					out.newLine();
				}
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}

		// Flush and close run after any write error as well, and their own failures are recorded.
		try
		{
			if (out != null)
			{
				out.flush();
				out.close();
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Writes the table as fixed-width text columns.
	 * Outside batch mode only a table without columns produces output (an empty line).
	 * @param FileName
	 */
	public synchronized void exportColumn(String FileName)
	{
		// The column width starts at 11, is raised to the longest column name, then gets 2 added.
		// With names "X" and "Amplitude_Long" (14 characters), the width is 16.
		boolean batch = Table_Abstract.isBatchMode();

		// Write the file
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new FileWriter(FileName));
			if (batch || column_count() < 1)
			{
				int width = 11;
				for (int i = 0;i < column_count(); i++)
				{
					int Len = column_name(i).length();
					width = Math.max(width,Len);
				}
				width += 2;

				StringBuilder b = new StringBuilder();
				for (int I = 0;I < column_count(); I++)
				{
					// l is the cumulative end position of column I: with width 16, column 0 ends
					// at 16 and column 1 at 32.
					int l = (I+1)*width;
					try
					{
						b.append(column_name(I));
					}
					catch (Exception E) { throw E; }

					// Pads until the whole line reaches l, so an overlong value pushes later
					// columns right instead of being cut.
					while (b.length() < l)
					{
						try
						{
							b.append(" ");
						}
						catch (Exception E) { throw E; }
					}
				}
				out.write(b.toString());
				out.newLine();

				if (batch)
				{
					for (int r =0;r< row_count();r++)
					{
						b = new StringBuilder();
						for (int I = 0;I < column_count(); I++)
						{
							try
							{
								// Rows use the same cumulative end positions as the header, so
								// values line up under their names.
								int l = (I+1)*width;
								b.append(getString(r,I));
								while (b.length() < l)
								{
									b.append(" ");
								}
							}
							catch (Exception E) { throw E; }
						}

						out.write(b.toString());
						out.newLine();
					}
				}
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}

		try
		{
			if (out != null)
			{
				out.flush();
				out.close();
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
		}
	}

	/**
	 * Appends OT's rows to this table. Each OT column is passed to column_append with its name and
	 * type, and each OT row adds one row through row_increment, with cells copied by type. Returns
	 * the row index where the appended rows begin.
	 */
	public synchronized int append(Table_Abstract OT)
	{
		boolean batch = Table_Abstract.isBatchMode();
		try
		{
			// Create the columns based on matching names
			int r_start = row_count();
			// Maps each OT column index to the index column_append returned in this table.
			int[] col_map = new int[OT.column_count()];
			// Outside batch mode only the first column is created and the row loop
			// continues from the column counter
			int first_row = 0;
			for (int col = 0; col < OT.column_count(); col++)
			{
				String col_name = OT.column_name(col);
				DataType dtype = OT.column_type(col);
				try
				{
					col_map[col] = column_append(col_name,dtype);
				}
				catch (Exception E) { throw E; }
				if (!batch)
				{
					first_row = col + 1;
					break;
				}
			}

			// Fill the data
			for (int row = first_row; row < OT.row_count(); row++)
			{
				// row_increment returns the index of the new row, which all of that row's puts
				// use.
				int cur_row = row_increment();
				if (!batch) { return 0; }
				for (int col = 0; col < OT.column_count(); col++)
				{
					DataType type = OT.column_type(col);

					try
					{
						if (type == DataType.Bool) putBool(cur_row,col_map[col],OT.getBool(row,col));
						if (type == DataType.Double) putDouble(cur_row,col_map[col],OT.getDouble(row,col));
						if (type == DataType.Float) putFloat(cur_row,col_map[col],OT.getFloat(row,col));
						if (type == DataType.Int) putInt(cur_row,col_map[col],OT.getInt(row,col));
						// Short values are copied as int and Text as strings; a column of any
						// other type is not copied.
						if (type == DataType.Short) putInt(cur_row,col_map[col],OT.getInt(row,col));
						if (type == DataType.Long) putLong(cur_row,col_map[col],OT.getLong(row,col));
						if (type == DataType.Text) putString(cur_row,col_map[col],OT.getString(row,col));
					}
					catch (Exception E) { throw E; }
				}
			}

			return r_start;
		}
		catch(Exception E)
		{
			ExceptionMonitor.add(E);
			// On failure returns the current row count, which includes any rows appended before
			// the error.
			return row_count();
		}
	}

	/**
	 * Reports the modified flag kept by subclasses; saveToPath here does not reset it.
	 */
	public boolean modifiedSinceLastSave()
	{
		return modified;
	}

	public abstract void saveBinary(String path) throws Exception;

	public abstract void readBinary(String path) throws Exception;

	/**
	 * Saves the table as XML at savedPath(path, name()). exportXML catches its own errors, so only
	 * a failure in name() reaches this catch and is rethrown.
	 */
	public synchronized void saveToPath(String path) throws Exception
	{
		try
		{
			String FN = savedPath(path, name());
			this.exportXML(FN);
		}
		catch(Exception E)
		{
			ExceptionMonitor.add(E);
			throw E;
		}
	}

	/** The file saveToPath writes the table of that name to, in the folder. */
	protected static String savedPath(String path, String name)
	{
		// Plain concatenation with no separator inserted, so the caller's path must already end
		// with one if name is a file inside a folder.
		return path + "" + name + stringTable[29];
	}

	//--------------------------------------------------------------------------
	// Trace ID
	//--------------------------------------------------------------------------
	public abstract HashMap_Integer createMapID() throws Exception;

	public abstract HashMap_Integer createMapTwoColumn(String col_1, String col_2) throws Exception;

	//--------------------------------------------------------------------------
	// Basic Properties
	//--------------------------------------------------------------------------

	public abstract String name() throws Exception;

	public abstract void setName(String name);

	//--------------------------------------------------------------------------
	// Storage Management
	//--------------------------------------------------------------------------

	public abstract void moveColumnsToUnusedStorage();

	public abstract void deleteColumnsInUnusedStorage();

	//--------------------------------------------------------------------------
	// Standard Headers : Overwite to control where they are stored
	//--------------------------------------------------------------------------

	public abstract int traceHeader_getIndex(int row) throws Exception;

	public abstract void traceHeader_setIndex(int row, int index) throws Exception;

	//--------------------------------------------------------------------------
	// Compute Basic Table Statistics
	//--------------------------------------------------------------------------
	
	public synchronized boolean canConvertToDouble(int r, int c)
	{
		// Returns true only when the cell text parses with Double.parseDouble, e.g. "3.5" or
		// "1e3"; "abc" gives false. A negative column or empty text gives false without reading
		// further. Parse failures are not reported, while other failures are recorded and give
		// false.
		try
		{
			if (c < 0) return false;
			String val = getString(r,c);
			if (val.length() < 1) return false;
			try
			{
				double dummy = Double.parseDouble(val);
				return true;
			}
			catch (Exception e4)
			{
				return false;
			}
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
			return false;
		}
	}

	/**
	 * Reports whether every row holds the same int value as row 0 in the named column; an empty
	 * table counts as true. Errors are recorded and rethrown.
	 */
	public synchronized boolean columnHasSingleValue(String name) throws Exception
	{
		boolean batch = Table_Abstract.isBatchMode();

		try
		{
			if (row_count() < 1) return true;

			int index = column_indexOfColumn(name);
			int value = getInt(0,index);
			for (int I =1;I<row_count();I++)
			{
				try
				{
					if (!batch) { return (value & 1) != 0; }
					// Returns at the first row that differs, so later rows are not read.
					if (value != getInt(I,index)) return false;
				}
				catch (Exception E) { throw E; }
			}
			return true;
		}
		catch(Exception E)
		{
			ExceptionMonitor.add(E);
			throw E;
		}
	}

	//--------------------------------------------------------------------------
	// Basic Data Management : Basic data Insertion and Extraction
	//--------------------------------------------------------------------------

	public abstract void putBool(int row, int col, boolean value) throws Exception;

	public abstract boolean getBool(int row, int col) throws Exception;

	public abstract void putInt(int row, int col, int value) throws Exception;

	public abstract int getInt(int row, int col) throws Exception;

	public abstract void putLong(int row, int col, long value) throws Exception;

	public abstract long getLong(int row, int col) throws Exception;

	public abstract void putFloat(int row, int col, float value) throws Exception;

	public abstract float getFloat(int row, int col) throws Exception;

	public abstract void putDouble(int row, int col, double value) throws Exception;

	public abstract double getDouble(int row, int col) throws Exception;

	public abstract void putString(int row, int col, String value) throws Exception;

	public abstract String getString(int row, int col) throws Exception;

	public abstract String getString(int row, int col, int precision) throws Exception;

	//--------------------------------------------------------------------------
	// Column : Essential column management properties and methods
	//--------------------------------------------------------------------------

	public abstract void column_copy_double(String fromn, String ton) throws Exception;

	public abstract int column_count();

	public abstract boolean column_exists(String cn) throws Exception;

	/**
	 * Returns the new column's index; importXML and append write cells through that index.
	 */
	public abstract int column_append(String column_name, DataType type) throws Exception;

	public abstract ArrayList<String> column_listOfNames() throws Exception;

	public abstract String column_name(int col) throws Exception;

	public abstract DataType column_type(int col) throws Exception;

	public abstract int column_indexOfColumn(String name) throws Exception;

	public abstract void column_setToValue(int col, double value) throws Exception;

	public abstract void column_removeAll() throws Exception;

	public abstract void column_range(String column, Range_Double range) throws Exception;

	//--------------------------------------------------------------------------
	// Row : Essential row management properties and methods
	//--------------------------------------------------------------------------

	public abstract void row_countset(int value) throws Exception;

	public abstract int row_count();

	public abstract void row_delete(int row) throws Exception;

	public abstract void row_clearRowValues(int row) throws Exception;

	/**
	 * Returns the index of the added row.
	 */
	public abstract int row_increment() throws Exception;

	/**
	 * importXML passes true and populateFromEnsemble passes false; what the flag clears is up to
	 * the subclass.
	 */
	public abstract void row_clear(boolean clearAll) throws Exception;

	/**
	 * Static, so the setting changes the behaviour of every table at once.
	 */
	public static void setBatchMode(boolean set)
	{
		Table_Abstract.batchMode = set;
	}

	public static boolean isBatchMode()
	{
		return Table_Abstract.batchMode;
	}

	public static boolean isInteractive()
	{
		// Always the negation of isBatchMode.
		return isBatchMode() ? (false) : (true);
	}

	protected class EnsembleConnector
	{
		//-------------------------------------------------------------------------
		// Ensemble : Direct connection to the ensemble and dictionary
		//-------------------------------------------------------------------------

		public int index = 0;
	}

	/**
	 * Table of text looked up by index throughout the class; it is filled once in the static
	 * initializer and never changed afterwards.
	 */
	private static final String[] stringTable;

	static
	{
		String[] decoded = new String[34];
		int count = 0;

		// Loading the class turns batch mode on, so the full-processing paths are the default
		// until setBatchMode(false) is called.
		setBatchMode(true);

		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '&';
		int position = -1;
		int key = 15;
		boolean lastBlock = false;
		while (encodedLength > 0)
		{
			// Each segment is preceded by its length
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int ac = 0; ac < chars.length; ac++)
			{
				chars[ac] = (char)(chars[ac]^(key^(ac%7 == 0?125:ac%7 == 1?90:ac%7 == 2?74:ac%7 == 3?7:ac%7 == 4?53:ac%7 == 5?105:2)));
			}
			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < encodedLength)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}

			if (lastBlock)
			{
				break;
			}

			// Continue with the second block
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = 2;
			position = -1;
			key = 41;
			lastBlock = true;
		}

		stringTable = decoded;
		// Must follow the assignment of stringTable, since defaultName is read from it.
		Table_Abstract.defaultName = stringTable[22];
	}
}
