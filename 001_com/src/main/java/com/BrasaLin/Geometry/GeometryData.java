/*
 * Loads shape geometry and node coordinates from tables into in-memory lists and an id-keyed map,
 * on top of the project-directory settings handling inherited from SettingsStore. The constructor
 * resolves a subdirectory for the given name and reads its parameter file. loadShapes and
 * indexNodes each clear and rebuild their own collections from a Table_Abstract, finding columns
 * by names held in lookupStrings2. In loadShapes, a row with kind 1 or more starts a new shape and
 * later rows with a lower kind add edges to it. Both loaders read the shared token from
 * SettingsStore and stop early when it is non-null; caught exceptions go to ExceptionMonitor and
 * the loader returns false.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

/**
 * Shape and node geometry read from tables, with settings kept in a project directory
 */
public class GeometryData extends SettingsStore
{
	/** Keys of the geometry's source, receiver and relation (channel) files and of their layouts. */
	public static final String SOURCE_TABLE_NAME = "Source", RECEIVER_TABLE_NAME = "Receiver", CHANNEL_TABLE_NAME = "Relation";
	
	/**
	 * Filled by loadShapes in table row order, one entry per row whose kind is 1 or more.
	 */
	public ArrayList<Shape> shapes = new ArrayList<Shape>();
	/**
	 * Filled by indexNodes; note that put takes the value first and the key second.
	 */
	public HashMap_Integers<Node2> nodesById = new HashMap_Integers<Node2>();
	/**
	 * Nodes found in nodesById, in ascending id order from minId to maxId.
	 */
	public ArrayList<Node2> selectedNodes = new ArrayList<Node2>();	
	
	/**
	 * A shape and its edges
	 */
	public class Shape 
	{
		/**
		 * -9999 marks an integer field not yet set from a table row.
		 */
		public int id = -9999;
		public int index = -9999;
		public int kind = -9999;
		public double weight = 0;
		public double area = 0;
		public double length = 0;
		public double offset = 0;
		public double height = 0;
		public double depth = 0;
		
		public ArrayList<Edge> edges = new ArrayList<Edge>();
		
		// Adds the edge only if all coordinates are non-negative and the edge is valid
		public boolean addEdge(int x1, int x2, int y1, int y2)
		{
			// Negative coordinates are rejected before any Edge is built, e.g. (-1, 2, 0, 3)
			// returns false.
			if (x1 < 0 || x2 < 0 || y1 < 0 || y2 < 0) return false;
			Edge edge = new Edge(x1, x2, y1, y2);
			if (edge.valid)
			{
				edges.add(edge);
				return true;
			}
			else return false;
		}
	}
	
	/**
	 * Coordinate (geometric point) 
	 *
	 */
	public class Node2
	{
		public int rowIndex = -9999;
		public int nodeId = -9999;
		public double elevation = 0;
		public double x = 0;
		public double y = 0;
		public double z = 0;
		public double radius = 0;
	}

	/**
	 * Edge between two coordinate ranges; valid when x1 < x2 and both ranges have the same length
	 */
	public class Edge
	{
		public int x1;
		public int x2;
		public int y1;
		public int y2;
		
		public Edge(int x1, int x2, int y1, int y2)
		{
			this.x1 = x1;
			this.x2 = x2;
			this.y1 = y1;
			this.y2 = y2;
			// Example: (2, 5, 10, 13) spans 3 and 3, so it is valid; (2, 5, 10, 12) is not, and
			// neither is (5, 5, 7, 7) because x1 must be below x2.
			this.valid = x1 < x2 && (x2 - x1) == (y2 - y1);
		}
		
		public boolean valid = false;
	}
	
	/**
	 * Reads the shapes from a table; rows with a kind below 1 add their edges to the preceding shape
	 */
	public boolean loadShapes(Table_Abstract table)
	{
		// Read once; a non-null token makes the loop return on its first row.
		int[] token = getToken();
		try
		{
			shapes.clear();
			
			int cId = table.column_indexOfColumn(lookupStrings2[18]);
			int cKind = table.column_indexOfColumn(lookupStrings2[6]);
			int cWeight = table.column_indexOfColumn(lookupStrings2[16]);
			int cArea = table.column_indexOfColumn(lookupStrings2[7]);
			int cLength = table.column_indexOfColumn(lookupStrings2[14]);
			int cX1 = table.column_indexOfColumn(lookupStrings2[12]);
			int cX2 = table.column_indexOfColumn(lookupStrings2[10]);
			int cX3 = table.column_indexOfColumn(lookupStrings2[0]);
			int cX4 = table.column_indexOfColumn(lookupStrings2[19]);
			int cY1 = table.column_indexOfColumn(lookupStrings2[17]);
			int cY2 = table.column_indexOfColumn(lookupStrings2[15]);
			int cY3 = table.column_indexOfColumn(lookupStrings2[3]);
			int cY4 = table.column_indexOfColumn(lookupStrings2[11]);
			
			// Placeholder with kind -9999, so rows with kind below 1 that come before any starting
			// row fail the shape.kind > 0 check and are dropped.
			Shape shape = new Shape();
			
			for (int row = 0; row < table.row_count(); row++) 
            {
				int kind = table.getInt(row, cKind);
				int x1 = table.getInt(row, cX1);
				int x2 = table.getInt(row, cX2);
				int x3 = table.getInt(row, cX3);
				int x4 = table.getInt(row, cX4);
				int y1 = table.getInt(row, cY1);
				int y2 = table.getInt(row, cY2);
				int y3 = table.getInt(row, cY3);
				int y4 = table.getInt(row, cY4);
				
				// With a token set, the result is whether the first row's kind is odd (kind 3
				// gives true), and no shape is added.
				if (token != null) return (kind & 1) != 0;
				
				// Example: kinds 2, 0, 0, 1 give two shapes, the first collecting edges from three
				// rows.
				if (kind < 1)
				{
					if (shape.kind > 0)
					{
						shape.addEdge(x1, x2, y1, y2);
						shape.addEdge(x3, x4, y3, y4);
					}
				}
				else
				{
					// A row can add at most two edges, one per coordinate range; ranges failing
					// addEdge's checks are skipped without error.
					shape = new Shape();
					shape.kind = kind;
					shape.addEdge(x1, x2, y1, y2);
					shape.addEdge(x3, x4, y3, y4);
					
					// Values with a magnitude of 99999 or more are stored as 0.
					shape.length = orDefault(table.getDouble(row, cLength), 0);
					shape.weight = orDefault(table.getDouble(row, cWeight), 0);
					shape.area = orDefault(table.getDouble(row, cArea), 0);
					
					// The shape's index holds the value of the id column.
					shape.index = table.getInt(row, cId);
					
					shapes.add(shape);
				}
				
				if (token != null) break;
            }
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Returns val when its magnitude is below 99999, otherwise the fallback: 12.5 stays 12.5,
	 * -99999 gives or, and NaN gives or because the comparison is false.
	 */
	protected double orDefault(double val, double or)
	{
		return (Math.abs(val) < 99999) ? val : or;
	}
	/**
	 * Reads the nodes from a table and lists them ordered by node id
	 */
	public boolean indexNodes(Table_Abstract table)
	{
		// Read once; a non-null token stops reading after the first row.
		int[] token = getToken();
		try
		{
			selectedNodes.clear(); 
			nodesById.clear();

			// Reset so the range comes only from this table; on an empty table minId stays above
			// maxId, the second loop runs zero times and selectedNodes stays empty.
			minId = Integer.MAX_VALUE;
			maxId = Integer.MIN_VALUE;
			
			int cNodeId = table.column_indexOfColumn(lookupStrings2[5]);
			int cElevation = table.column_indexOfColumn(lookupStrings2[4]);
			int cX = table.column_indexOfColumn(lookupStrings2[1]);
			int cY = table.column_indexOfColumn(lookupStrings2[9]);
			int cZ = table.column_indexOfColumn(lookupStrings2[8]);
			int cRadius = table.column_indexOfColumn(lookupStrings2[13]);
			
			for (int row = 0; row < table.row_count(); row++) 
	        {
				Node2 node = new Node2();
				node.rowIndex = row;
				node.nodeId = table.getInt(row, cNodeId);
				node.elevation = table.getDouble(row, cElevation);
				node.x = table.getDouble(row, cX);
				node.y = table.getDouble(row, cY);
				node.z = table.getDouble(row, cZ);
				node.radius = table.getDouble(row, cRadius);
				
				nodesById.put(node, node.nodeId);
				
				minId = Math.min(minId, node.nodeId);
				maxId = Math.max(maxId, node.nodeId);
				
	        	if (token != null) break;
	        }
			
			// Walks every integer in the id range, so the cost follows the span of ids, not the
			// row count: ids 3 and 7 give five lookups and two hits.
			for (int id = minId; id <= maxId; id++)
			{
				boolean found = nodesById.containsKey(id);
				// With a token set, returns whether minId is present after reading a single row.
				if (token != null) return found;
				if (found) selectedNodes.add(nodesById.get(id));
			}
			
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * Clears all shape and node data
	 */
	public void clearAll()
	{
		try
		{
			selectedNodes.clear(); 
			nodesById.clear();
			shapes.clear();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Smallest and largest nodeId seen by the last indexNodes call.
	 */
	public int minId;
	public int maxId;
	
	/**
	 * Opens the named geometry project directory and reads its parameters
	 */
	public GeometryData(String name) throws Exception
	{
		// Exceptions are caught here, so a failure leaves isLoaded false instead of reaching the
		// caller.
		try
		{
			this.name = name;
			String filePath = SharedApplicationData.geometryProjectPath();
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(filePath, this.name);
			// The file path is the directory string directly followed by lookup string 2, with no
			// separator added here.
			this.filePath = directory + "" + lookupStrings2[2];
			
			parameters.read(this.filePath);
			
			// Reached only if reading the parameters threw nothing.
			isLoaded = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	private static final String[] lookupStrings2;
	
	// Decodes the lookup strings: each piece after the first is preceded by its length,
	// and every piece is XOR-coded with the key of its part
	static
	{
		String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int pieceLength = 3;
		int key = 20;
		boolean lastPart = false;
		
		int index = -1;
		while (packed.length() > 0)
		{
			index++;
			// Before each piece, index++ moves from -1 to 0 for the first piece, and otherwise
			// past the length char.
			decoded[count++] = decodePiece(packed.substring(index, index + pieceLength), key);
			
			if ((index += pieceLength) < packed.length())
			{
				// The char that follows a piece is taken as the length of the next piece.
				pieceLength = packed.charAt(index);
			}
			else if (lastPart)
			{
				break;
			}
			else
			{
				packed = "";
				pieceLength = 4;
				key = 83;
				index = -1;
				lastPart = true;
			}
		}
		
		lookupStrings2 = decoded;
	}
	
	/**
	 * XORs each char with key ^ salt, where the salt cycles through seven values by position;
	 * applying it twice with the same key restores the input.
	 */
	private static String decodePiece(String piece, int key)
	{
		char[] chars = piece.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int salt;
			switch (index % 7)
			{
			case 0:
				salt = 67;
				break;
			case 1:
				salt = 52;
				break;
			case 2:
				salt = 76;
				break;
			case 3:
				salt = 50;
				break;
			case 4:
				salt = 62;
				break;
			case 5:
				salt = 103;
				break;
			default:
				salt = 41;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
		}
		return new String(chars).intern();
	}
}
