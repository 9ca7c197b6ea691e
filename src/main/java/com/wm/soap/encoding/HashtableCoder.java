package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Coder that translates a Java <code>Hashtable</code> object to and from an
 * IData object
 *
 */
public class HashtableCoder
        extends BaseTypeCoder
        implements IComplexTypeCoder {

    /** Key in IData for the Hashtable item, if it were to have one */
    public static final String IDATA_ITEM_KEY = "item";

    /**
     * This type coder does not represent a <em>SOAP simple type</em>. This method
     * returns false.
     *
     * @return boolean  false
     */
    public boolean isSimpleTypeCoder() {
        return false;
    }

    /**
     * This type coder represents a <em>SOAP complex type</em>. This method
     * returns true.
     *
     * @return boolean  true
     */
    public boolean isComplexTypeCoder() {
        return true;
    }

    /**
     * Convert the children of an IData into an Hashtable object.
     *
     * @param children an IData who's children represent the contained items in a
     * Hashtable.  This IData should be accessed only through the IDataCursor.
     * @return an Object containing the Hashtable of children
     */
    public Object createContainer(IData children) {
        // Hashtable rejects null keys and values, so a child with a null value makes put throw
        // NullPointerException.
        Hashtable hash = new Hashtable();
        IDataCursor cursor = children.getCursor();
        // A repeated key in the IData keeps only the value of the last child with that key.
        while (cursor.next()) {
            hash.put(cursor.getKey(), cursor.getValue());
        }
        return hash;
    }

    /**
     * Convert a Hashtable into an IData
     *
     * @param data the Hashtable to be broken up into an IData
     * @return an IData whose children represent the elements of the Hashtable
     */
    public IData breakup(Object data) {
        Hashtable hash = (Hashtable) data;
        IData idata = IDataFactory.create();
        IDataCursor idc = idata.getCursor();
        // The cursor is put after the last child so every insertAfter appends at the end.
        idc.last();
        Enumeration keys = hash.keys();
        while (keys.hasMoreElements()) {
            // Every key must be a String; any other key type makes this cast throw
            // ClassCastException.
            String key = (String) keys.nextElement();
            Object val = hash.get(key);
            // Children come out in Hashtable enumeration order, which is not the order of
            // insertion.
            idc.insertAfter(key,val);
        }
        return idata;
    }

    /**
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass() {
        return Hashtable.class;
    }

    /***************************************************************************
     *  main method for local testing of this class
     ***************************************************************************/
    public static void main(String[] args) {

        HashtableCoder coder = new HashtableCoder();

        Hashtable v = new Hashtable();
        v.put("foo", "bar");
        v.put("now is the time", "for all good men");
        v.put("onetwentythree", new Integer(123));

        System.out.println("Starting with "+v.toString());

        IData i = coder.breakup(v);
        System.out.println("breakup to "+i.toString());

        Hashtable v2 = (Hashtable) coder.createContainer(i);
        System.out.println("Ending with "+v2.toString());
    }
}
