/*
 * Round-trips a single object through IDataBinCoder by storing it under a fixed key in a new IData
 * and encoding that container, then decoding bytes and reading the value back from the same key.
 * Both methods print any exception and return null instead of throwing. main demonstrates the
 * round trip for a String, a Values and a two-row Table.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Table;
import com.wm.util.Values;

/**
 * CoderHelper is an auxiliary class provided to simplify
 * the use of IData coders
 * <p>
 * The main method illustrates how CoderHelper is used to
 * simplify the [de]serialization of objects, values, and tables
 */

class CoderHelper {
	
    /**
     * Key under which the wrapped object is stored; decoding finds the value only if the encoder
     * used this same key.
     */
    private String CPPKEY = "SDKCPPKEY";
	
    public byte[] encodeToBytes(Object obj) {
        try {
            IData container = IDataFactory.create();
            IDataCursor idc = container.getCursor();
            idc.insertAfter(CPPKEY, obj);
            idc.destroy();
            IDataBinCoder idbc = new IDataBinCoder();
            return idbc.encodeToBytes(container);
        }	catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
    public Object decodeFromBytes(byte[] serial) {
        try	{
            IDataBinCoder idbc = new IDataBinCoder();
            IData container = idbc.decodeFromBytes(serial);
            IDataCursor idc = container.getCursor();
            // first moves the cursor to the key; if the decoded container lacks it, the method
            // falls through and returns null.
            if (idc.first(CPPKEY)) 
                return idc.getValue();
        }	catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
    private void log(String msg) {
        System.err.println(msg);
    }

    /**
     * Each result is cast back to the type that was encoded.
     */
    public static void main(String[] args) {
		
        CoderHelper ch = new CoderHelper();
		
        String s = new String("hello there");
        String sres = (String)ch.decodeFromBytes(ch.encodeToBytes(s));
        System.err.println("Original: " + s + " enc-dec: " + sres);
		
        Values val = new Values();
        val.put("Hello", "Hello");
        val.put("There", "There");
        Values valres = (Values)ch.decodeFromBytes(ch.encodeToBytes(val));
        System.err.println("Original: " + val + " enc-dec: " + valres);
		
		
        String[] keys = {"a", "b", "c"};
        Table vt = new Table("myTable", keys);
        Values row1 = new Values();
        row1.put("a", "a1");
        row1.put("b", "b1");
        row1.put("c", "c1");
        Values row2 = new Values();
        row2.put("a", "a2");
        row2.put("b", "b2");
        row2.put("c", "c2");
        vt.addRow(row1);
        vt.addRow(row2);

        Table tabres = (Table)ch.decodeFromBytes(ch.encodeToBytes(vt));
        System.err.println("Original: " + vt + " enc-dec: " + tabres);
    }
}
