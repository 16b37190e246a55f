/*
 * Exercises the database layer on files in a temp folder: a database is created, filled by SQL,
 * indexed, closed and reopened. JdbcTools must map column types to java.sql.Types and back, and a
 * BIGINT column must come back as Long. FileNameChecker cleans names, and AnalysisDialog reads
 * bounded integers from text.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.ConnectionFactory;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Windows.Shared.AnalysisDialog;

import java.nio.file.Path;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the database tools rest on: opening a database file, its columns' types, indexes, values, names. */
public class DatabaseRulesTest
{
	@TempDir
	Path dir;

	@Test
	void aDatabaseFileOpensAndKeepsItsTables() throws Exception
	{
		String path = dir.resolve("project.db").toString();
		// Opened with true on a new path and with false at 904 once the file exists.
		DatabaseConnection db = ConnectionFactory.open(true, path);
		assertTrue(db.isOpen());
		db.execute("CREATE TABLE Receivers (ID INTEGER, Z DOUBLE)");
		db.executeSql("INSERT INTO Receivers VALUES (3, 1.5), (1, 2.5), (3, 0.5)");
		Table_Memory t = new Table_Memory("Receivers");
		t.column_append("ID", DataType.Int);
		db.createIndex(t, 0);
		// Returns the distinct IDs as ascending strings: 3, 1, 3 gives "1", "3".
		assertEquals(java.util.List.of("1", "3"), db.queryColumn("Receivers", "ID"));
		db.close();
		assertFalse(db.isOpen());
		DatabaseConnection again = ConnectionFactory.open(false, path);
		// With a last argument of 0 all three rows come back; with 1, only one row does.
		assertEquals(3, again.query("Receivers", "SELECT * FROM Receivers", 0).row_count());
		assertEquals(1, again.queryTable("Receivers", "SELECT * FROM Receivers", 1).row_count());
		// The index made before closing is still there after reopening, as the JDBC metadata
		// shows.
		assertTrue(again.getConnection().getMetaData().getIndexInfo(null, null, "Receivers", false, false).next());
		again.close();
	}

	@Test
	void columnTypesMapBothWays() throws Exception
	{
		for (DataType type : new DataType[] { DataType.Bool, DataType.Short, DataType.Int, DataType.Float, DataType.Double, DataType.Text })
			assertEquals(type, JdbcTools.fromSqlType(JdbcTools.toSqlType(type)));
		assertEquals(Types.BIGINT, JdbcTools.toSqlType(DataType.Long));
		assertEquals(DataType.Float, JdbcTools.fromSqlType(Types.REAL));
		// FloatIBM has no SQL type, so the conversion throws.
		assertThrows(Exception.class, () -> JdbcTools.toSqlType(DataType.FloatIBM));
	}

	@Test
	void aBigintColumnIsReadWholeAsLong() throws Exception
	{
		DatabaseConnection db = ConnectionFactory.open(true, dir.resolve("long.db").toString());
		db.execute("CREATE TABLE Times (T BIGINT)");
		// 5000000000 is above Integer.MAX_VALUE (2147483647), so only a Long column holds it
		// whole.
		db.execute("INSERT INTO Times VALUES (5000000000)");
		Table_Abstract t = db.query("Times", "SELECT * FROM Times", 0);
		assertEquals(DataType.Long, t.column_type(0));
		assertEquals(5000000000L, t.getLong(0, 0));
		db.close();
	}

	@Test
	void namesAndValuesAreCheckedAsEntered()
	{
		assertEquals("Static_2", FileNameChecker.check("Static 2", true, false));
		// Leading digits are dropped, giving "Gain"; with the third flag true only the hyphen is
		// dropped and the digits stay.
		assertEquals("Gain", FileNameChecker.check("12Gain", false, false));
		assertEquals("12Gain", FileNameChecker.check("1-2Gain", false, true));
		AnalysisDialog dialog = new AnalysisDialog(null, null, "a", "b");
		dialog.setValue(0, "20000");
		dialog.setValue(1, "x");
		// 20000 comes back as 10000, the unreadable "x" as 3000, and " 700 " as 700 once trimmed.
		assertEquals(10000, dialog.getValue(0, 3000, 500, 10000));
		assertEquals(3000, dialog.getValue(1, 3000, 500, 10000));
		dialog.setValue(1, " 700 ");
		assertEquals(700, dialog.getValue(1, 3000, 500, 10000));
		dialog.dispose();
	}
}
