package com.BrasaLin.Windows.Geometry;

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

	static final String SOURCES = "H26 5678901234567890123456789012345678901234567890123456789012345678901234567890\n"
		+ "S      1001.00      2001.00  1         0.0   0 0 0.0  500000.1 6000000.2 100.5  1120000\n"
		+ "S      1001.00      2003.00  1         0.0   0 0 0.0  500050.1 6000000.2 101.5  1120100\n";
	static final String RECEIVERS = "R      1002.00      3001.00  1         0.0   0 0 0.0  500000.0 6000100.0  99.0  1120000\n"
		+ "R      1002.00      3002.00  1         0.0   0 0 0.0  500025.0 6000100.0  98.0  1120000\n"
		+ "R      1002.00      3003.00  1         0.0   0 0 0.0  500050.0 6000100.0  97.0  1120000\n";
	static final String RELATIONS = "X     1      11111      1001.00      2001.001    1    31      1002.00      3001.00      3003.001\n";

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
			if (c instanceof Container && find((Container) c, type) != null)
				return find((Container) c, type);
		}
		return null;
	}

	/** Makes the geometry as its dialog's OK button does. */
	GeometryNameDialog create(String name) throws Exception
	{
		Files.writeString(home.resolve("line.s01"), SOURCES);
		Files.writeString(home.resolve("line.r01"), RECEIVERS);
		Files.writeString(home.resolve("line.x01"), RELATIONS);
		GeometryNameDialog dialog = new GeometryNameDialog(null);
		find(dialog.nameWidget, JComboBox.class).getEditor().setItem(name);
		dialog.firstField.textField.setText(home.resolve("line.s01").toString());
		dialog.secondField.textField.setText(home.resolve("line.r01").toString());
		dialog.updateStatus();
		assertFalse(dialog.okButton.isEnabled(), "the relation file is missing");
		dialog.thirdField.textField.setText(home.resolve("line.x01").toString());
		dialog.updateStatus();
		assertTrue(dialog.okButton.isEnabled());
		dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
		return dialog;
	}

	@Test
	void aNewGeometryReadsItsSourceReceiverAndRelationFiles() throws Exception
	{
		GeometryNameDialog dialog = create("Survey");
		assertTrue(dialog.accepted);
		assertEquals("Survey", dialog.geometryName);

		GeometryData geometry = new GeometryData("Survey");
		assertEquals(home.resolve("line.r01").toString(), geometry.getValue(GeometryData.RECEIVER_TABLE_NAME));
		assertEquals(13, geometry.loadDocument(GeometryData.SOURCE_TABLE_NAME).getColumnCount(), "the SPS 2.1 point layout");
		assertEquals(14, geometry.loadDocument(GeometryData.CHANNEL_TABLE_NAME).getColumnCount(), "the SPS 2.1 relation layout");

		ResultsPanel results = new ResultsPanel("Survey");
		Table_Abstract sources = results.store.tables.get(GeometryData.SOURCE_TABLE_NAME);
		assertEquals(2, sources.row_count(), "the header line is no record");
		assertEquals(500050.1, sources.getDouble(1, sources.column_indexOfColumn(AsciiFormat.EASTING)), 1e-9);
		assertEquals(2003.0, sources.getDouble(1, sources.column_indexOfColumn(AsciiFormat.POINT)), 1e-9);
		assertEquals(3, results.store.tables.get(GeometryData.RECEIVER_TABLE_NAME).row_count());
		Table_Abstract relations = results.store.tables.get(GeometryData.CHANNEL_TABLE_NAME);
		assertEquals(31, relations.getInt(0, relations.column_indexOfColumn(AsciiFormat.TO_CHANNEL)));
		assertEquals(11111, relations.getInt(0, relations.column_indexOfColumn(AsciiFormat.RECORD)));
	}

	@Test
	void theHeaderMappingOfTheLayoutsIsEditedAndKept() throws Exception
	{
		create("Mapped");
		DataFormatWidget widget = new DataFormatWidget(new GeometryData("Mapped"));
		widget.actionPerformed(new ActionEvent(widget.addButton, ActionEvent.ACTION_PERFORMED, ""));
		DataFormatWidget.FieldRow row = widget.firstRows.get(0);
		assertTrue(row.valueField.isVisible(), "the added column has a row");
		row.valueField.setText("73");
		row.enabledBox.setSelected(true);
		row.signedBox.setSelected(true);
		row.typeCombo.setSelectedIndex(1);
		widget.actionPerformed(new ActionEvent(row.valueField, ActionEvent.ACTION_PERFORMED, ""));

		DataFormatWidget reopened = new DataFormatWidget(new GeometryData("Mapped"));
		DataFormatWidget.FieldRow kept = reopened.firstRows.get(0);
		assertEquals("73", kept.valueField.getText());
		assertTrue(kept.enabledBox.isSelected());
		assertTrue(kept.signedBox.isSelected());
		assertFalse(kept.flagBox.isSelected());
		assertEquals(DataType.Short, kept.entry.dataType);
		assertFalse(reopened.firstRows.get(1).valueField.isVisible(), "rows past the columns stay hidden");
	}

	@Test
	void sourceAndReceiverValuesAreWrittenIntoTheTraceHeader() throws Exception
	{
		GeometryImportPanel panel = new GeometryImportPanel(new GeometryData("Import"));
		AsciiFormat format = new AsciiFormat();
		format.applyPrimaryMode();
		Table_Abstract table = new com.SoldeBex.Data.Table_Memory();
		format.prepareTable(table);
		for (String line : SOURCES.split("\n"))
			format.parseLine(table, line, 0);
		for (AsciiFormat.AsciiColumn column : format.getColumns())
		{
			if (column.name.equals(AsciiFormat.EASTING)) { column.enabled = true; column.bytePosition = 73; column.useXScale = true; }
			if (column.name.equals(AsciiFormat.ELEVATION)) { column.enabled = true; column.bytePosition = 45; column.dataType = DataType.Short; column.useYScale = true; }
			if (column.name.equals(AsciiFormat.POINT)) { column.enabled = false; column.bytePosition = 17; }
		}
		format.attachTable(table);
		panel.xScale = 10.0;
		panel.yScale = 1.0;
		ByteBuffer header = ByteBuffer.allocate(2 * 240);
		assertTrue(panel.copyRowValues(format, table, 1, header, 240));
		assertEquals(5000501, header.getInt(240 + 72), "easting times the coordinate scale");
		assertEquals(101, header.getShort(240 + 44), "elevation as a short");
		assertEquals(0, header.getInt(240 + 16), "a column not enabled is not written");
		assertEquals(0, header.getInt(72), "other traces are left alone");
	}
}
