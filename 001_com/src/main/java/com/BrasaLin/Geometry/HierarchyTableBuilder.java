/*
 * Builds a parent/child listing from two tables: the constructor checks that the source and link
 * tables carry the needed columns, then groups source rows by a triple of hierarchy key, key and
 * optional value. The first source row of each triple becomes the parent, and each later row with
 * that triple adds one result row pairing its name and sequence with the parent's. Link rows are
 * then grouped by node id into Node objects that record the matching parent source row. The
 * getters expose the outcome, and isBuilt tells whether the whole pass finished.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class HierarchyTableBuilder
{
   /**
    * Set true only after both passes complete; any early return on a missing column or a caught
    * exception leaves it false.
    */
   protected boolean built = false;
   /**
    * Holds one of the column-name table entries when validation fails, and stays empty when an
    * exception is caught instead.
    */
   protected String errorMessage = "";

   protected Table_Abstract sourceTable;
   protected Table_Abstract linkTable;
   protected Table_Abstract resultTable;

   /**
    * Column indexes use -9999 to mean absent; every read is guarded by a >= 0 check, so an absent
    * column contributes the value 0 to the key triple.
    */
   protected int groupIndex = -9999;
   protected int keyIndex = -9999;
   protected int optionalIndex = -9999;

   protected int linkGroupIndex = -9999;
   protected int linkKeyIndex = -9999;
   protected int linkOptionalIndex = -9999;

   public boolean isBuilt()
   {
      return built;
   }

   public String getErrorMessage()
   {
      return errorMessage;
   }

   public Table_Abstract getResultTable()
   {
      return resultTable;
   }


   /**
    * Maps a hierarchy key, key and optional value triple to the first source row index that had
    * it, so later rows with the same triple share that parent.
    */
   protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();
   /**
    * One Node per distinct link-table node id, filled during the link pass.
    */
   protected HashMap_Integers<Node> nodes = new HashMap_Integers<Node>();
   protected HashMap_Integers<String> names;
   /**
    * Twenty-four column and message names shared by every instance, filled once by the static
    * block below and read only by index.
    */
   private static final String[] columnNames;
   /**
    * Reads length-prefixed chunks from the packed text and XORs each character with a key combined
    * with a mask chosen by the character's position modulo 7, storing each result in order.
    */
   static
   {
      // Decodes the packed string table.
      String[] decoded = new String[24];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\n';
      int position = -1;
      l1: for(;packed.length() > 0;)
      {
         int xorKey = 100;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int pass = -1;
         for(;;)
         {
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
               int mask;
               switch (index % 7)
               {
                  case 0: mask = 12;
                        break;
                  case 1: mask = 97;
                        break;
                  case 2: mask = 104;
                        break;
                  case 3: mask = 40;
                        break;
                  case 4: mask = 3;
                        break;
                  case 5: mask = 97;
                        break;
                  default: mask = 81;
               }
               chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            }
            String value = new String(chars).intern();
            decoded[count++] = value;
            position += chunkLength;
            if (pass == 0)
            {
               if (position >= packedLength)
               {
                  break l1;
               }
               chunkLength = packed.charAt(position);
            }
            else
            {
               if (position < packedLength)
               {
                  chunkLength = packed.charAt(position);
                  continue l1;
               }
               packed = "";
               packedLength = packed.length();
               chunkLength = '\n';
               position = -1;
            }
            xorKey = 29;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            pass = 0;
         }
      }
      columnNames = decoded;
   }
   /**
    * On a validation failure the result table already has its seven columns but no rows;
    * exceptions are handed to ExceptionMonitor rather than thrown to the caller.
    */
   public HierarchyTableBuilder(Table_Abstract sourceTable, Table_Abstract linkTable, HashMap_Integers<String> names)
   {
      int[] listMetadata = SettingsStore.getToken();
      try
      {
         this.names = names;
         this.sourceTable = sourceTable;
         this.linkTable = linkTable;
         this.resultTable = new Table_Memory();
         this.resultTable.setName(columnNames[3]);
         // The seven result columns are, in order: group, key and optional key as Int, the current
         // name as Text, its sequence, the parent name and the parent sequence.
         int groupColumn = resultTable.column_append(columnNames[0], DataType.Int);
         int keyColumn = resultTable.column_append(columnNames[2], DataType.Int);
         int optionalKeyColumn = resultTable.column_append(columnNames[1], DataType.Int);
         int nameColumn = resultTable.column_append(columnNames[23], DataType.Text);
         int sequenceColumn = resultTable.column_append(columnNames[18], DataType.Int);
         int parentNameColumn = resultTable.column_append(columnNames[17], DataType.Text);
         int parentSequenceColumn = resultTable.column_append(columnNames[7], DataType.Int);
         /*source column*/
         if (!sourceTable.column_exists(columnNames[19]))
         {
            errorMessage = columnNames[16];
            return;
         }

         /*link column*/
         if (!linkTable.column_exists(columnNames[10]))
         {
            errorMessage = columnNames[14];
            return;
         }
         this.groupIndex = sourceTable.column_indexOfColumn(columnNames[19]);
         this.linkKeyIndex = linkTable.column_indexOfColumn(columnNames[15]);
         this.optionalIndex = -9999;
         this.linkOptionalIndex = -9999;
         // The optional column counts only when both tables have it; having it in the source alone
         // is reported as an error rather than ignored.
         if (sourceTable.column_exists(columnNames[22]))
         {
            if (linkTable.column_exists(columnNames[8]))
            {
               this.optionalIndex = sourceTable.column_indexOfColumn(columnNames[22]);
               this.linkOptionalIndex = linkTable.column_indexOfColumn(columnNames[6]);
            }
            else
            {
               errorMessage = columnNames[12];
               return;
            }
         }
         this.keyIndex = -9999;
         this.linkGroupIndex = -9999;
         // The hierarchy key column works the same way: if the source has it the link table must
         // too, but if the source lacks it both sides use 0.
         if (sourceTable.column_exists(columnNames[4]))
         {
            if (!linkTable.column_exists(columnNames[20]))
            {
               errorMessage = columnNames[11];
               return;
            }
            this.keyIndex = sourceTable.column_indexOfColumn(columnNames[4]);
            this.linkGroupIndex = linkTable.column_indexOfColumn(columnNames[13]);
         }
		 /*source node*/
         int sequenceIndex = this.sourceTable.column_indexOfColumn(columnNames[9]);
         int idIndex = this.sourceTable.column_indexOfColumn(columnNames[5]);
         // For example, rows 2, 7 and 9 sharing the triple (0, 5, 0): row 2 is recorded, then rows
         // 7 and 9 each add a result row naming row 2 as parent, so row 9 is never a child of row
         // 7.
         for (int sourceIndex = 0; sourceIndex < this.sourceTable.row_count(); sourceIndex++)
         {
            int key = this.sourceTable.getInt(sourceIndex, this.groupIndex);
            int optionalValue = 0;
            if (listMetadata != null)
            {
               break;
            }
            if (this.optionalIndex >= 0)
            {
               optionalValue = this.sourceTable.getInt(sourceIndex, this.optionalIndex);
            }
            int hierarchyKey = 0;
            if (this.keyIndex >= 0)
            {
               hierarchyKey = this.sourceTable.getInt(sourceIndex, this.keyIndex);
            }
            if (rowIndexByKey.containsKey(hierarchyKey, key, optionalValue))
            {
               int parentSourceIndex = rowIndexByKey.get(hierarchyKey, key, optionalValue);
               int parentId = this.sourceTable.getInt(parentSourceIndex, idIndex);
               int parentSequence = this.sourceTable.getInt(parentSourceIndex, sequenceIndex);
               // Names are looked up by the id column value, not by row index, so two rows with
               // the same id show the same name.
               String parentName = this.names.get(parentId);
               int currentId = this.sourceTable.getInt(sourceIndex, idIndex);
               int currentSequence = this.sourceTable.getInt(sourceIndex, sequenceIndex);
               String currentName = this.names.get(currentId);
               int resultIndex = this.resultTable.row_increment();
               this.resultTable.putInt(resultIndex, groupColumn, hierarchyKey);
               this.resultTable.putInt(resultIndex, keyColumn, key);
               this.resultTable.putInt(resultIndex, optionalKeyColumn, optionalValue);
               this.resultTable.putString(resultIndex, nameColumn, currentName);
               this.resultTable.putInt(resultIndex, sequenceColumn, currentSequence);
               this.resultTable.putString(resultIndex, parentNameColumn, parentName);
               this.resultTable.putInt(resultIndex, parentSequenceColumn, parentSequence);
            }
            else
            {
               // Only the first row of a triple reaches this branch, so the stored parent is never
               // replaced.
               rowIndexByKey.put(sourceIndex, hierarchyKey, key, optionalValue);
            }
         }
         int unmatchedLinks = 0;
         int nodeIndex = this.linkTable.column_indexOfColumn(columnNames[21]);
         // Link rows are matched against the triples recorded in the source pass, so this loop
         // must run after it.
         for (int linkIndex = 0; linkIndex < this.linkTable.row_count(); linkIndex++)
         {
            int nodeId = this.linkTable.getInt(linkIndex, nodeIndex);
            if (listMetadata != null)
            {
               break;
            }
            // The node is created even when the row's triple has no matching source row, so the
            // map can hold nodes with no children.
            if (!nodes.containsKey(nodeId))
            {
               Node node = new Node(nodeId);
               nodes.put(node, nodeId);
            }
            int key = this.linkTable.getInt(linkIndex, this.linkKeyIndex);
            int optionalValue = 0;
            if (this.linkOptionalIndex >= 0)
            {
               optionalValue = this.linkTable.getInt(linkIndex, this.linkOptionalIndex);
            }
			   int hierarchyKey = 0;
            if (this.linkGroupIndex >= 0)
            {
               hierarchyKey = this.linkTable.getInt(linkIndex, this.linkGroupIndex);
            }
            if (rowIndexByKey.containsKey(hierarchyKey, key, optionalValue))
            {
               Node node = nodes.get(nodeId);
               node.childRows.add(linkIndex);
               // If one node id appears on link rows with different matching triples, the last
               // matching row decides parentRow.
               node.parentRow = rowIndexByKey.get(hierarchyKey, key, optionalValue);
            }
            else
            {
               unmatchedLinks++;
            }
         }

         this.built = true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   public HashMap_Integers<Node> getNodeMap()
   {
      return nodes;
   }

   /**
    * Ties a link-table node id to the link rows that matched and to the source row acting as their
    * parent.
    */
   public static class Node
   {
      /**
       * Indexes into the link table, in the order the rows were read.
       */
      public ArrayList<Integer> childRows = new ArrayList<>();
      /**
       * Index into the source table; it stays 0 when no link row matched, which cannot be told
       * apart from source row 0.
       */
      public int parentRow = 0;
      public int nodeId;

      public Node(int id)
      {
         this.nodeId = id;
      }
   }
}
