/*
 * Writes a JavaSeis dataset folder whose FileProperties.xml has a chosen number of axes, loads it
 * into a JavaSeisInfoPanel and checks the tables the panel fills. Loading sets the file selector's
 * path and then calls the panel's listener directly, as a selection would. The test first checks
 * the grid summary and the axis table for a four-axis dataset. It then checks a two-axis one,
 * whose trace properties are listed, and finally a plain folder, which empties the summary. All of
 * this runs on the event thread through OnEdt.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.BrasaLin.Windows.OnEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JavaSeis dataset info: the grid summary, the axes and the trace properties read from FileProperties.xml. */
class JavaSeisInfoPanelTest
{
	@TempDir
	Path dir;

	/**
	 * dimensions must lie between 0 and 4, since only four lengths exist; 2 writes "500 48 " while
	 * the other parameters always list four values.
	 */
	static void writeDataset(Path folder, int dimensions) throws Exception
	{
		Files.createDirectories(folder);
		String[] lengths = { "500", "48", "12", "3" };
		StringBuilder axes = new StringBuilder();
		for (int i = 0; i < dimensions; i++)
			axes.append(lengths[i]).append(' ');
		// writeString overwrites any earlier file. It writes two trace property entries, SOURCE
		// and CHAN, which the two-axis check counts.
		Files.writeString(folder.resolve("FileProperties.xml"), "<parset name=\"JavaSeis Metadata\">\n"
			+ " <parset name=\"FileProperties\">\n"
			+ "  <par name=\"DataDimensions\" type=\"int\"> " + dimensions + " </par>\n"
			+ "  <par name=\"AxisLabels\" type=\"string\"> TIME CHANNEL FFID LINE </par>\n"
			+ "  <par name=\"AxisUnits\" type=\"string\"> ms m m m </par>\n"
			+ "  <par name=\"AxisDomains\" type=\"string\"> time space space space </par>\n"
			+ "  <par name=\"AxisLengths\" type=\"long\"> " + axes + "</par>\n"
			+ "  <par name=\"LogicalOrigins\" type=\"long\"> 0 1 101 7 </par>\n"
			+ "  <par name=\"LogicalDeltas\" type=\"long\"> 1 1 2 1 </par>\n"
			+ "  <par name=\"PhysicalOrigins\" type=\"double\"> 0.0 0.0 1000.5 0.0 </par>\n"
			+ "  <par name=\"PhysicalDeltas\" type=\"double\"> 2.0 25.0 50.0 100.0 </par>\n"
			+ "  <par name=\"DataType\" type=\"string\"> CMP </par>\n"
			+ "  <par name=\"TraceFormat\" type=\"string\"> FLOAT </par>\n"
			+ "  <par name=\"ByteOrder\" type=\"string\"> LITTLE_ENDIAN </par>\n"
			+ " </parset>\n"
			+ " <parset name=\"TraceProperties\">\n"
			+ "  <parset name=\"entry_0\"><par name=\"label\"> SOURCE </par><par name=\"count\"> 1 </par><par name=\"offset\"> 0 </par></parset>\n"
			+ "  <parset name=\"entry_1\"><par name=\"label\"> CHAN </par><par name=\"count\"> 1 </par><par name=\"offset\"> 4 </par></parset>\n"
			+ " </parset>\n</parset>\n");
	}

	/**
	 * Sets the path before firing the listener, then returns the grid model as the panel left it.
	 */
	static TableModel load(JavaSeisInfoPanel panel, Path folder)
	{
		panel.fileSelector.setPath(folder.toString());
		panel.handleGenericObjectListener(panel.fileSelector, folder.toString());
		return panel.gridTable.getModel();
	}

	@Test
	void datasetInfoShowsTheGridTheAxesAndTheTraceProperties() throws Exception
	{
		OnEdt.run(() -> {
			JavaSeisInfoPanel panel = new JavaSeisInfoPanel();
			writeDataset(dir.resolve("four.js"), 4);
			TableModel grid = load(panel, dir.resolve("four.js"));
			// the labels are hidden (null): names and values share the one column, the values last
			String[] expected = { "3", "12", "48", "500", "4", "LITTLE_ENDIAN", "CMP", "FLOAT" };
			// Eight rows: the four axis lengths from the last axis to the first, then the axis
			// count 4, the byte order, the data type and the trace format.
			assertEquals(expected.length, grid.getRowCount());
			for (int row = 0; row < expected.length; row++)
				assertEquals(expected[row], grid.getValueAt(row, 0));
			TableModel axes = panel.axisTable.getModel();
			// Column 0 holds the row descriptions, so the third axis, FFID, sits in column 3.
			assertEquals(5, axes.getColumnCount(), "a description column and one per axis");
			assertEquals("FFID", axes.getValueAt(1, 3), "labels");
			// Values come back as the strings written: row 5 has the logical origin 101 and row 7
			// the physical origin 1000.5.
			assertEquals("101", axes.getValueAt(5, 3), "logical origins");
			assertEquals("1000.5", axes.getValueAt(7, 3), "physical origins");

			// a dataset of two axes has no frame selectors: its trace properties are listed too
			writeDataset(dir.resolve("two.js"), 2);
			// The same panel is reused, so this load replaces the four-axis contents.
			grid = load(panel, dir.resolve("two.js"));
			assertEquals("1", grid.getValueAt(0, 0), "one frame per volume");
			// Two rows, one for each of the written SOURCE and CHAN entries.
			assertEquals(2, panel.propertiesTable.getModel().getRowCount());

			// a folder that is no dataset clears the summary
			assertEquals(0, load(panel, dir).getRowCount());
		});
	}
}
