/*
 * Static helpers that read and write an IData by key, as if it were a hash table. get, remove, put
 * on an IData and size each open a cursor per call and destroy it before returning. The typed
 * getters all go through get, then convert the found value or reject it. Writers replace the value
 * of the first matching entry or append a new entry at the end.
 */
package com.wm.data;

import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Vector;

/** Static helpers offering Values-style access to IData. */
public class ValuesEmulator {

    /**
     * Only the first entry with the key is seen; a missing key and a stored null both give null.
     */
    public static Object get(IData pipeline, String key) {
        Object val = null;
        IDataCursor item = pipeline.getCursor();
        if( item.first( key ) ) {
            val = item.getValue();
        }
        item.destroy();
        return val;
    }
     public static String getString(IData pipeline, String key) {
         Object o = get(pipeline, key);
         // Values that are not Strings come back as their toString(), so an MInteger of 5 gives
         // "5".
         if (o instanceof String) {
             return (String)o;
         }
         else if (o==null)
             return null;
         else return o.toString();
     }

     /**
      * get a string that is not empty. This method is very helpful in those
      * cases where you want to apply defaults if there is really no
      * content
      * @param pipeline the document with the data
      * @param key key to retrieve
      * @return the string or null
      */
     public static String getNonEmptyString(IData pipeline, String key)
     {
         String s = getString(pipeline,key);
         if (s!=null)
         {
             // Whitespace-only text counts as empty; otherwise the trimmed text is returned, not
             // the original.
             s = s.trim();
             if (s.length()==0)
                 return null;
         }
         return s;
     }
     public static String[] getStringArray(IData pipeline, String key) {
         Object o = get(pipeline, key);
         if (o instanceof String[]) {
             return (String[])o;
         }
         // A value of another type gives null, just as a missing key does.
         return null;
     }
     public static Values getValues(IData pipeline, String key) {
         Object o = get(pipeline, key);
         if (o instanceof Values) {
             return (Values)o;
         }
         return null;
     }
     public static boolean getBoolean(IData pipeline, String key) {
         Object o = get(pipeline, key);
         if (o instanceof Boolean) {
             return ((Boolean)o).booleanValue();
         }
         else if(o instanceof String) {
             // Strings are parsed as Boolean, so "TRUE" or "true" give true and "yes" gives false;
             // values of other types give false.
             return new Boolean(o.toString()).booleanValue();
         }
         return false;
     }

     public static int getInt(IData pipeline, String key) {
        // The default is -1, so a missing key cannot be told apart from a stored -1.
        return getInt(pipeline, key, -1);
     }

     public static int getInt(IData pipeline, String key, int def) {
       Object o = get(pipeline, key);
       if (o == null) return def;
       try
       {
           // Parses the value's text, so an MInteger or "42" works, but " 42" or a Double 3.0
           // (text "3.0") falls back to def.
           return Integer.parseInt(o.toString());
       }
       catch(Exception e)
       {
           return def;
       }
     }

    /**
     * Deletes only the first entry with the key and returns its old value, or null when there was
     * none.
     */
    public static Object remove(IData pipeline, String key) {
        IDataCursor item = pipeline.getCursor();
        if( !item.first( key ) ) {
            item.destroy();
            return null;
        } else {
            Object res = item.getValue();
            item.delete();
            item.destroy();
            return res;
        }
    }

    /**
     * Works on the caller's cursor and does not destroy it, so the caller still owns it
     * afterwards.
     */
    public static Object put(IDataCursor item, String key, Object value)
    {
        if( !item.first( key ) ) {
            // On a miss, last() moves to the final entry so that insertAfter appends the pair;
            // null then means there was no earlier value.
            item.last();
            item.insertAfter( key, value );
            return null;
        } else {
            Object res = item.getValue();
            item.setValue( value );
            return res;
        }
    }


    public static Object put(IData pipeline, String key, Object value) {
        IDataCursor item = pipeline.getCursor();
        if( !item.first( key ) ) {
            item.last();
            item.insertAfter( key, value );
            item.destroy();
            return null;
        } else {
            Object res = item.getValue();
            item.setValue( value );
            item.destroy();
            return res;
        }
    }

    public static Object put(IData pipeline, String key, int value)
    {
        // The int is stored as a mutable MInteger.
        return put(pipeline, key, new MInteger(value));
    }

    public static int size( IData data ) {
        int ret = 0;

        IDataCursor cursor = data.getCursor();
        // Counts by walking the whole document, one step per entry.
        while( cursor.next() ) { ret++; }
        cursor.destroy();
        return ret;
    }

    public static Enumeration keys( IData data ) {
        // The returned enumerations keep the cursor they are given; nothing here destroys it.
        return new ValuesEmulatorKeysEnumerator( data.getCursor() );
    }

    public static Enumeration elements( IData data ) {
        return new ValuesEmulatorValueEnumerator( data.getCursor() );
    }

    /**
     * Get the keys of a pipeline as a String array
     * @param data The pipeline that is being enumerated
     * @return A String array of the keys found in data
     */
    public static String[] getKeys(IData data)
    {
        // Collects every key the enumerator yields, in that order, into a new array; an empty
        // document gives a zero-length array.
        ValuesEmulatorKeysEnumerator enumerator = new ValuesEmulatorKeysEnumerator( data.getCursor() );  
        Vector v = new Vector();
        
        while (enumerator.hasMoreElements())
        {
            String temp = (String)enumerator.nextElement();
            v.addElement(temp);
        }
        
        String[] keyList = new String[v.size()];
        v.copyInto(keyList);
        return keyList;
    }

}
