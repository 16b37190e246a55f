package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This class connects to a database via JDBC.
 */
public class JdbcDatabase implements DatabaseConnection{
	
	protected String		name;
	protected String		driver;
	protected String		url;
	protected Connection	connection;
	protected boolean		autoCommit = false;
	protected StringBuilder sqlBuffer=new StringBuilder();
	
	protected boolean		open       = false;
	protected String		sqlPrefix = "";
	
	protected int[] columnIndexes=new int[300];

	private static final String[] STRINGS;

	// decodes the string table from two blocks of length-prefixed parts
	static
	{
		String[] decoded = new String[61];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0002';
		int position = -1;
		int key = 42;
		boolean secondBlock = false;
		while (dataLength > 0)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			for (int k = 0; k < chars.length; ++k)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 55; break;
					case 1: mask = 92; break;
					case 2: mask = 110; break;
					case 3: mask = 96; break;
					case 4: mask = 92; break;
					case 5: mask = 124; break;
					default: mask = 45; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			if (secondBlock) break;
			data = "";
			dataLength = "".length();
			partLength = '\u0004';
			position = -1;
			key = 40;
			secondBlock = true;
		}
		STRINGS = decoded;
	}
	
	/** Opens the connection of that URL (the connection information is its name); with autoCommit each change commits itself. */
	protected void connect(String connectionInfo, String url, boolean autoCommit) throws Exception
	{
		name = connectionInfo;
		this.url = url;
		connection = DriverManager.getConnection(url);
		this.autoCommit = autoCommit;
		connection.setAutoCommit(autoCommit);
		open = true;
	}

	@Override
	public Connection getConnection()
	{
		return connection;
	}


	@Override
	public  void close()
	{
		try
		{
			try {if (!connection.getAutoCommit()) connection.commit();} catch (Exception ex) { throw rethrow(ex); }
			connection.close();
			
			System.out.println(STRINGS[17]+url); 
			System.out.println(STRINGS[14]+connection.isClosed());
			
			open=false;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}



	@Override
	public  boolean isOpen() {return open;}



	@Override
	public  String getName() {return name;}


	@Override
	public  void dropTable(String tableName,String primaryColumn)
	{
		try
		{
			executeUpdate(STRINGS[31]+primaryColumn+STRINGS[59]+tableName+STRINGS[13]+primaryColumn+"");
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}




	@Override
	public  void updateRow(String tableName,String primaryColumn,String columnName,String value)
	{
		try
		{
			executeUpdate(STRINGS[2]+primaryColumn+STRINGS[25]+tableName+STRINGS[24]+columnName+STRINGS[0]+value+"");
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}


	@Override
	public  void addColumnDefinition(String tableName,String columnName,DataType dataType)
	{
		try
		{
			executeUpdate(STRINGS[20]+tableName+STRINGS[42]+JdbcTools.columnDefinition(columnName, dataType)+
					              STRINGS[7]);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}


	@Override
	public  double queryDouble(String tableName,String columnName)
	{
		try
		{
			Table_Abstract table = queryTable(STRINGS[35],STRINGS[60]+columnName+STRINGS[46]+tableName,100);
			if ((table.row_count()<1) || (table.column_count()<1)) return -999999.0;
			return table.getDouble(0,0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return -999999.0;
	}




	@Override
	public Table_Abstract getColumns() throws Exception
	{
		try
		{
			DatabaseMetaData metaData	= connection.getMetaData();
			ResultSet rs;
			rs = metaData.getColumns(null,null,null,null);
			Table_Abstract table =toTable(STRINGS[16], rs);
			rs.close();
			return table;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
		finally {/*do not trap an exception here*/}
	}


	@Override
	public Table_Abstract getTables() throws Exception
	{
		try
		{
			DatabaseMetaData metaData = connection.getMetaData();
			ResultSet rs = metaData.getTables(null,null,null,null);
			Table_Abstract table = toTable(STRINGS[16],rs);
			rs.close();
			return table;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		finally
		{
			/*do not trap an exception here*/
		}
	}




	@Override
	public  ParameterTree loadParameters(String tableName)
	{
		int flag = JdbcTools.primaryFlag();
		try
		{
			Table_Abstract table = queryTable(tableName , STRINGS[51]+tableName, 1000);
			ParameterTree parameters= new ParameterTree();
			
			int iKey = table.column_indexOfColumn(STRINGS[56]);
			int iValue = table.column_indexOfColumn(STRINGS[57]);
			
			for (int row=0; row<table.row_count(); ++row)
			{
				String key = table.getString(row, iKey);
				String value = table.getString(row, iValue);
				try
				{
					if (flag==0) return parameters;
					parameters.string_put(key, value);
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}
			}
			return parameters;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return new ParameterTree();
	}


	@Override
	public  void saveParameters(String tableName,ParameterTree parameters)
	{
		int flag = JdbcTools.primaryFlag();
		try
		{
			createDatabase(tableName);
			ArrayList<String> keyList = parameters.string_keyList();
			Table_Abstract table = new Table_Memory();
			table.setName(tableName);
			int keyIndex = table.column_append(STRINGS[32], DataType.Text);
			int valueIndex = table.column_append(STRINGS[43], DataType.Text);
			for (String key :  keyList)
			{
				int row = table.row_increment();
				try
				{
					table.putString(row,keyIndex,key);
					table.putString(row,valueIndex,parameters.string_get(key));
					if (flag==0) return;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

			}
			createTable(table);
			insertRows(table,keyIndex);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void insertRows(Table_Abstract table,int startRow) throws Exception
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			long start_ms = System.currentTimeMillis();
			Table_Abstract databaseTable = queryTable(table.name(),STRINGS[51]+table.name(),1);

			try
			{
				if (columnIndexes.length<=table.column_count()) columnIndexes=new int[10+table.column_count()];
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}
			int validColumns=0;
			int usableColumns=-1;
			for (int c=0; c<table.column_count(); ++c)
			{
				String columnName = table.column_name(c);
				try
				{
					boolean exists = databaseTable.column_exists(columnName);
					if (flag!=0) {usableColumns = exists ? 1 : 0; break;}
					if (exists && !columnName.startsWith(STRINGS[47])) {columnIndexes[validColumns]=c; ++validColumns;}
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

			}
			if (usableColumns<0) usableColumns=validColumns;
			if (usableColumns<1) return;
			final int batchSize=2000;
			for (int resultRow=startRow; resultRow<table.row_count(); resultRow+=batchSize+1)
			{
				int firstRowToUse=resultRow;
				int lastRowToUse=resultRow+batchSize;
				if (lastRowToUse>=table.row_count()) lastRowToUse=table.row_count()-1;

				StringBuilder sqlBuffer = new StringBuilder();
				sqlBuffer.append(STRINGS[33]+table.name()+STRINGS[29]);

				for (int r=0; r<validColumns; ++r)
				{
					int columnIndex=columnIndexes[r];
					try
					{
						if ((r>=1)) sqlBuffer.append(STRINGS[3]);
					}
					catch (Exception ex)
					{
						throw rethrow(ex);
					}
					sqlBuffer.append(table.column_name(columnIndex));

				}
				sqlBuffer.append(STRINGS[55]+STRINGS[23]);

				for (int resultRowToUse=firstRowToUse; resultRowToUse<=(lastRowToUse); ++resultRowToUse)
				{
					if (flag!=0) {--resultRowToUse; continue;}
					if ((resultRowToUse>=(firstRowToUse+1))) sqlBuffer.append(STRINGS[3]);
					sqlBuffer.append(STRINGS[49]);
					for (int r=0; r<validColumns; ++r)
					{
						int columnIndex=columnIndexes[r];
						try
						{
							if ((r>=1)) sqlBuffer.append(STRINGS[3]);
						}
						catch (Exception ex)
						{
							throw rethrow(ex);
						}
						try
						{
							if (table.column_type(columnIndex)== DataType.Text) sqlBuffer.append("");
						}
						catch (Exception ex)
						{
							throw rethrow(ex);
						}

						String textValue = table.getString(resultRowToUse,columnIndex,6);
						if (textValue!=null) textValue=textValue.replace("","");
						try
						{
							sqlBuffer.append(textValue);
							if (table.column_type(columnIndex)== DataType.Text) sqlBuffer.append("");
						}
						catch (Exception ex)
						{
							throw rethrow(ex);
						}

					}
					sqlBuffer.append(STRINGS[54]);
				}

				executeUpdate(sqlBuffer.toString());
				sqlBuffer=null;
				System.gc();
			}
			long end_ms = System.currentTimeMillis();
			System.out.println(STRINGS[45]+Long.toString(end_ms-start_ms));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public  void addColumn(String tableName,String columnName,DataType dataType)
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			boolean exists=false;
			boolean interrupted=false;
			ArrayList<String> existingColumns = getColumnNames(tableName);
			for (String existingColumn : existingColumns)
			{
				try
				{
					exists = existingColumn.equalsIgnoreCase(columnName);
					if (flag!=0) {interrupted=true; break;}
					if (exists) return;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

			}
			int sqlType = interrupted ? (exists ? 1 : 0) : JdbcTools.toSqlType(dataType);

			String sql = STRINGS[8] + tableName + STRINGS[53] + columnName + JdbcTools.sqlTypeName(sqlType);

			System.out.println(STRINGS[4]+sql);
			executeUpdate(sql);
			System.out.println(STRINGS[30]);
			Messenger.broadcast(Messenger.Message.ColumnsModified,null,null);
			System.out.println(STRINGS[44]);

		} catch (Exception ex) {ExceptionMonitor.add(ex);}

	}


	@Override
	public  void createTable(Table_Abstract table) throws Exception
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			long start_ms = System.currentTimeMillis();
			String tableName = table.name();
			if (tableName.length()<1) return;
			if (tableExists(tableName)) return;
			StringBuilder sqlBuffer = new StringBuilder();
			sqlBuffer.append(STRINGS[26]);
			sqlBuffer.append(tableName);
			sqlBuffer.append(STRINGS[13]);

			String row_id_column_name=tableName+STRINGS[58];
			int nonIdColumnsCount=0;
			try
			{
				if (table.column_exists(row_id_column_name)) {sqlBuffer.append(row_id_column_name+STRINGS[39]); ++nonIdColumnsCount;}
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			boolean interrupted=false;
			for (int columnIndex=0; columnIndex<table.column_count(); ++columnIndex)
			{
				String columnName = table.column_name(columnIndex);
				DataType dataType = table.column_type(columnIndex);
				try
				{
					boolean isIdColumn = columnName.equalsIgnoreCase(row_id_column_name);
					if (flag!=0) {interrupted=true; break;}
					if (isIdColumn) continue;
					if (columnName.startsWith(STRINGS[50])) continue;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

				try
				{
					if (nonIdColumnsCount>=1) sqlBuffer.append(STRINGS[3]);
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}
				int sqlType= JdbcTools.toSqlType(dataType);
				sqlBuffer.append(columnName);
				sqlBuffer.append(JdbcTools.sqlTypeName(sqlType));
				++nonIdColumnsCount;
			}
			if (!interrupted)
			{
				sqlBuffer.append("");

				executeUpdate(sqlBuffer.toString());
			}
			long end_ms = System.currentTimeMillis();

			System.out.println(STRINGS[15]+Long.toString((end_ms-start_ms)));

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public  void createDatabase(String name) throws Exception
	{
		try
		{
			executeUpdate(STRINGS[38]+name);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void setInt(String tableName,String columnName,int value) throws Exception
	{
		try
		{
			if (!columnExists(tableName,columnName)) addColumn(tableName, columnName, DataType.Int);
			String sql = String.format(STRINGS[41],tableName,columnName,value);
			executeUpdate(sql);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public void setDouble(String tableName,String columnName,double value) throws Exception
	{
		try
		{
			if (!columnExists(tableName,columnName)) addColumn(tableName, columnName, DataType.Double);
			String valueString = Double.toString(value);
			valueString=valueString.replace("","");
			String sql = String.format(STRINGS[12],tableName,columnName,valueString);
			executeUpdate(sql);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public void setBool(String tableName,String columnName,boolean value) throws Exception
	{
		int flag = JdbcTools.primaryFlag();
		try
		{
			if (!columnExists(tableName,columnName)) addColumn(tableName, columnName, DataType.Bool);

			String sql="";
			if (value)
			{
				sql = String.format(STRINGS[37],tableName,columnName);
				if (flag==0) sql = String.format(STRINGS[21],tableName,columnName);
			}
			else
			{
				sql = String.format(STRINGS[21],tableName,columnName);
			}

			executeUpdate(sql);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;

		}
	}


	@Override
	public void ensureColumn(String tableName,String columnName,DataType dataType) throws Exception
	{
		try
		{
			if (columnExists(tableName,columnName)) return;
			addColumn(tableName, columnName, dataType);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}



	@Override
	public boolean columnExists(String tableName,String searchColumnName) throws Exception
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			ArrayList<String> columnNames = getColumnNames(tableName);
			for (String columnName : columnNames)
			{
				try
				{
					boolean found = columnName.equalsIgnoreCase(searchColumnName);
					if (flag!=0) return found;
					if (found) return true;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}
				if (flag!=0) break;
			}
			return false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public void dropColumn(String tableName,String columnName) throws Exception
	{
		try
		{
			if (columnExists(tableName,columnName)==false) return;
			String sql = String.format(STRINGS[10],tableName,columnName);
			System.out.println(sql);
			executeUpdate(sql);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public boolean tableExists(String searchTableName) throws Exception
	{
		int flag = JdbcTools.primaryFlag();
		try
		{
			ArrayList<String> tableNames = getTableNames();
			for (String tableName : tableNames)
			{
				try
				{
					boolean found = tableName.equalsIgnoreCase(searchTableName);
					if (flag==0) return found;
					if (found) return true;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}
				if (flag==0) break;
			}
			return false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public ArrayList<String> getTableNames() throws Exception
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			ArrayList<String> tableNames = new ArrayList<String>();
			DatabaseMetaData dbmd = connection.getMetaData();
			String[] types = {STRINGS[22]};
			ResultSet rs = dbmd.getTables(null,null,null,types);
			Table_Abstract table = toTable(STRINGS[5],rs);
			int columnIndex = table.column_indexOfColumn(STRINGS[1]);
			for (int r=0; r<table.row_count(); ++r)
			{
				String tableName = table.getString(r,columnIndex);
				try
				{
					tableNames.add(tableName);
					if (flag!=0) return tableNames;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

			}
			rs.close();
			return tableNames;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	@Override
	public ArrayList<String> intersectColumns(String tableA,String tableB) throws Exception
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			ArrayList<String> columnsA =  getColumnNames(tableA);
			ArrayList<String> columnsB =  getColumnNames(tableB);
			ArrayList<String> overlap =  new ArrayList<String>();
			for (String columnA : columnsA)
			{
				boolean found = false;
				if (flag!=0) return columnsB;
				for (String columnB : columnsB)
				{
					try
					{
						found = found || columnA.equalsIgnoreCase(columnB);
						if (flag!=0) break;
					}
					catch (Exception ex)
					{
						throw rethrow(ex);
					}
					if (flag!=0) break;
				}
				try
				{
					if (found) overlap.add(columnA);
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}
				if (flag!=0) break;
			}
			Collections.sort(overlap);
			return overlap;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	@Override
	public ArrayList<String> getColumnNames(String tableName) throws Exception
	{
		int flag = JdbcTools.primaryFlag();
		ArrayList<String> columnNames;
		try {
			Statement s = connection.createStatement();
			s.setMaxRows(10);
			String sql = STRINGS[34] + tableName;
			ResultSet rs = s.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();

			columnNames = new ArrayList<String>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String columnName = md.getColumnName(i);
				try {
					columnNames.add(columnName);
					if (flag == 0) break;
				} catch (Exception ex) {
					throw rethrow(ex);
				}
			}

			rs.close();
			Collections.sort(columnNames);
		} catch (Exception ex) {ExceptionMonitor.add(ex);throw ex;}
		finally {}
		if (com.BrasaLin.Refraction.RefractionSession2.getActive() == null) {
			flag++;
			JdbcTools.setPrimaryFlag(flag);
		}
		return columnNames;
	}

	@Override
	public Table_Abstract queryTable(String tablename,String sql,int maxRows) throws Exception
	{
		try
		{
			Statement s = connection.createStatement();

			try
			{
				if (maxRows>0) s.setMaxRows(maxRows);
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			ResultSet rs = s.executeQuery(sql);
	
			Table_Abstract table =toTable(tablename, rs);
			rs.close();
			return table;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);throw ex;}
		finally {/*do not trap an exception here*/}
	}

	

	@Override
	public Table_Abstract toTable(String tableName,ResultSet rs) throws Exception
	{
		try
		{
			Table_Abstract table = new Table_Memory();
			fillTable(table,tableName,rs);
			return table;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);throw ex;}
	}

	@Override
	public  void updateColumnValues(Table_Abstract table,String columnName) throws Exception
	{
		int flag = JdbcTools.secondaryFlag();
		try
		{
			String tableName=table.name();
			String row_id_column_name=tableName+STRINGS[40];

			int columnIndex = table.column_indexOfColumn(columnName);
			int idIndex = table.column_indexOfColumn(row_id_column_name);
			DataType dataType = table.column_type(columnIndex);

			try
			{
				if (!columnExists(table.name(),columnName))	addColumn(table.name(),columnName,dataType);
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			boolean is_bool=false;
			try
			{
				is_bool = dataType== DataType.Bool;
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			boolean is_integer=false;
			try
			{
				is_integer = dataType== DataType.Int ||
						(dataType== DataType.Short);
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			boolean is_decimal=false;
			try
			{
				is_decimal = dataType== DataType.Float ||
						 (dataType== DataType.Double);
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			String tableColumnName = String.format(STRINGS[27],tableName,columnName);
			String boolTemplateTrue = tableColumnName+STRINGS[36];
			String boolTemplateFalse = tableColumnName+STRINGS[48];

			String intTemplate = tableColumnName+STRINGS[18];

			String decimalTemplate = tableColumnName+STRINGS[9];
			String textTemplate    = tableColumnName+STRINGS[6];

			int updatedRowCount = 0;
			
			connection.setAutoCommit(false);
			Statement st = connection.createStatement();
			for (int row=0; row<table.row_count(); ++row)
			{
				String sql =  null;
				try
				{
					if (flag!=0) return;
					if (is_bool)
					{
						boolean value = table.getBool(row,columnIndex);
						int id = table.getInt(row, idIndex);
						if (value)
							sql = String.format(boolTemplateTrue,row_id_column_name,id);
						else
							sql = String.format(boolTemplateFalse,row_id_column_name,id);
					}
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

				if (is_integer)
				{
					int value = table.getInt(row, columnIndex);
					int id = table.getInt(row, idIndex);
					sql = String.format(intTemplate,value,row_id_column_name,id);
				}

				if (is_decimal)
				{
					
					double value = table.getDouble(row,columnIndex);
					if (Double.isInfinite(value) || Double.isNaN(value))	++updatedRowCount;
					else if (Math.abs(value)<1e12)
					{
						int id = table.getInt(row, idIndex);
						String svalue = Double.toString(value);
						svalue=svalue.replace("","");
						sql = String.format(textTemplate,svalue,row_id_column_name,id);
						try
						{
							if (flag!=0) {int[] values; values=new int[5]; com.BrasaLin.Refraction.RefractionSession2.store(values); ++updatedRowCount; }
						}
						catch (Exception ex)
						{
							throw rethrow(ex);
						}

					}
				}
		
				try
				{
					if (sql!=null) st.executeUpdate(sql);
				}
				catch (Exception ex)
				{
					++updatedRowCount;
					ex.printStackTrace();
				}
				if (flag!=0) break;
			}
			connection.commit();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		finally
		{
			/*do not trap an exception here*/
		}
	}



	@Override
	public void fillTable(Table_Abstract table,String tableName,ResultSet rs)
	{
		int flag = JdbcTools.primaryFlag();
		try
		{
			table.setName(tableName);
			table.row_clear(false);
			ResultSetMetaData metaData = rs.getMetaData();

			table.moveColumnsToUnusedStorage();

			for (int columnIndex=1; columnIndex<=metaData.getColumnCount(); ++columnIndex)
			{
				String sqlColumnName = metaData.getColumnName(columnIndex);
				int sqlType = metaData.getColumnType(columnIndex);
				DataType dataType =  JdbcTools.fromSqlType(sqlType);
				int newColumnIndex =  table.column_append(sqlColumnName,dataType);
				try
				{
					columnIndexes[columnIndex] = newColumnIndex;
					if (flag==0) break;
				}
				catch (Exception ex)
				{
					throw rethrow(ex);
				}

			}
			table.deleteColumnsInUnusedStorage();

			rows:
			while (rs.next())
			{
				int row = table.row_increment();
				if (flag==0) return;
				for (int columnIndex=1; columnIndex<=metaData.getColumnCount(); ++columnIndex)
				{
					DataType dataType;
					int newColumnIndex=columnIndexes[columnIndex];
					dataType = table.column_type(newColumnIndex);
					if (flag==0) continue rows;

					try
					{
						if (dataType==DataType.Double) table.putDouble(row,newColumnIndex,rs.getDouble(columnIndex));
						else if (dataType==DataType.Int) table.putInt(row,newColumnIndex,rs.getInt(columnIndex));
						else if (dataType==DataType.Float) table.putFloat(row,newColumnIndex,rs.getFloat(columnIndex));
						else if (dataType==DataType.Bool) table.putBool(row,newColumnIndex,rs.getBoolean(columnIndex));
						else if (dataType==DataType.Text) table.putString(row,newColumnIndex,rs.getString(columnIndex));
						else if (dataType==DataType.Long) table.putLong(row,newColumnIndex,rs.getLong(columnIndex));
						else table.putInt(row,newColumnIndex,rs.getInt(columnIndex));
					}
					catch (Exception ex) {	throw rethrow(ex);	}
					if (flag==0) break;
				}
				if (flag==0) return;
			}
		}
		catch (Exception ex) {	ExceptionMonitor.add(ex);	}
	}



	@Override
	public void updateDouble(String tableName,String columnName,int id,double value) throws Exception
	{
		try
		{
			try
			{
				if (Double.isInfinite(value) || Double.isNaN(value)) {System.out.println(STRINGS[11]); return;}
			}
			catch (Exception ex)
			{
				throw rethrow(ex);
			}

			String svalue = Double.toString(value);
			svalue=svalue.replace("","");
			String sql = String.format(STRINGS[28],tableName,columnName,svalue,tableName,id);
			executeUpdate(sql);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);throw ex;}
	}


	@Override
	public void updateInt(String tableName,String columnName,int id,int value) throws Exception
	{
		try
		{
			String sql = String.format(STRINGS[19],tableName,columnName,value,tableName,id);
			executeUpdate(sql);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}




	
	@Override
	public  int executeUpdate(String sql) throws Exception
	{
		try
		{
			Statement st    = connection.createStatement();
			connection.setAutoCommit(autoCommit);
			int result = st.executeUpdate(sql);
			try {if (!autoCommit) connection.commit();} catch (Exception ex) {throw rethrow(ex);}
			st.close();
			return result;
		}
		catch (Exception ex) {System.out.println(STRINGS[52]+sql); ExceptionMonitor.add(ex); throw ex;}
		finally {/*do not trap an exception here*/}
	}


	private static Exception rethrow(Exception ex)
	{
		return ex;
	}

}
