package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;

import java.util.Vector;

/**
 * Coder that translates a Java <code>Vector</code> object to an IData object
 * and from an IData object to java.util.Vector if necessary
 *
 */
public class VectorCoder
        extends BaseTypeCoder
        implements IComplexTypeCoder {

    /** Key in IData for the Vector item */
    public static final String IDATA_ITEM_KEY = "item";

    /**
     * This type coder does not represent a <em>SOAP simple type</em>.  This method
     * returns false.
     *
     * @return boolean  false
     */
    public boolean isSimpleTypeCoder() {
        return false;
    }

    /**
     * This type coder represents a <em>SOAP complex type</em>.  This method
     * returns true.
     *
     * @return boolean  true
     */
    public boolean isComplexTypeCoder() {
        return true;
    }

    /**
     * Convert the children of an IData into a Vector.
     *
     * @param children an IData who's children represent the contained items in
     * a Vector.  This IData should be accessed only through the IDataCursor.
     * @return Object containing the Vector of children
     */
    public Object createContainer(IData children) {
        IDataCursor cursor = children.getCursor();
        // uses default initial capacity
        Vector vec = new Vector(10);
        while (cursor.next()) {
            // Keys are ignored, and elements keep the cursor order.
            vec.addElement(cursor.getValue());
        }
        return vec;
    }


    /**
     * Convert an Vector object to an IData object.
     *
     * @param data  the Vector to be broken into an IData object.
     * @return IData object containing the elements of the Vector,
     * each under the key {@link #IDATA_ITEM_KEY}.
     */
    public IData breakup(Object data) {
        Vector vec = (Vector) data;
        IData idata = IDataFactory.create();
        IDataCursor idc = idata.getCursor();
        for (int i = 0; i < vec.size(); i++) {
            // Moving to the last child before each insert keeps the Vector order, with each
            // element appended after the previous one.
            idc.last();
            // Every element uses the same key, so the IData holds repeated "item" keys; null
            // elements are passed through as they are.
            idc.insertAfter(IDATA_ITEM_KEY,vec.elementAt(i));
        }
        return idata;
    }

    /**
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass() {
        return Vector.class;
    }

    /***************************************************************************
     * main method for local testing of this class
     ***************************************************************************/
    public static void main(String[] args) {

        VectorCoder coder = new VectorCoder();

        Vector v = new Vector();
        v.addElement("foo");
        v.addElement("now is the time for all good men");
        v.addElement(new Integer(123));

        System.out.println("Starting with "+v.toString());

        IData i = coder.breakup(v);
        System.out.println("breakup to "+i.toString());

        Vector v2 = (Vector)coder.createContainer(i);
        System.out.println("Ending with "+v2.toString());
    }
}
