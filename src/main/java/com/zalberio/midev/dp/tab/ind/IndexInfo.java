package com.zalberio.midev.dp.tab.ind;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder of basic Index information for an Index File
 * Currently has a column name and the index number used to access the column in the table.
 * When creating the index, column is provided so we can do column-based searching.
 */
public final class IndexInfo
{
   //Map storing the index into the file being read for each column.  Stored as lower case
   //column name, index numbers start at 1.
   private final Map<String, Integer> m_indexMap = new HashMap<String, Integer>();
   
   /**
    * Names are stored lower-cased, so lookups ignore case; adding the same name again replaces the
    * number.
    */
   public void add(String columnName, int index)
   {
      m_indexMap.put(columnName.toLowerCase(), index);
   }
   
   public boolean isEmpty()
   {
      return m_indexMap.isEmpty();
   }
   
   public boolean isIndexed(String columnName)
   {
      return m_indexMap.containsKey(columnName.toLowerCase());
   }
   
   public int getIndexValue(String columnName)
   {
      Integer result = m_indexMap.get(columnName.toLowerCase());
      
      // Returns 0 for an unknown column, which INDReader treats as not indexed.
      return result == null ? 0 : result.intValue();
   }
}
