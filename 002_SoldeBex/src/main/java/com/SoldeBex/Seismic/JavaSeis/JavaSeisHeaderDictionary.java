/*
 * Describes the header fields of a dataset as a public, directly mutable list of Entry objects,
 * each carrying one field's naming, type and column or byte layout.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary
{

    public JavaSeisHeaderDictionary()
    {
        entries = new ArrayList<Entry>();
    }

    public void confirmDictionary()
    {
    }

    public ArrayList<Entry> entries;

    public class Entry
    {
        /**
         * Entry is a non-static inner class, so it needs an enclosing dictionary, as in
         * dictionary.new Entry(). Units and description stay null and the int fields stay 0.
         * ExceptionMonitor's state is set only when JavaSeisWrapper's shared cache is null.
         */
        public Entry()
        {
            int cache[] = JavaSeisWrapper.getSharedCache();
            enabled = false;
            name = defaultName;
            alias = "";
            dataType = DataType.Int;
            if(cache == null)
                ExceptionMonitor.setState(new String[2]);
        }

        public boolean enabled;
        public String name;
        public String alias;
        public String units;
        public String description;
        public DataType dataType;
        public int order;
        public int columnIndex;
        public int width;
        public int precision;
        public int byteOffset;
        public int byteLength;
        private static final String defaultName = "".intern();

    }

}
