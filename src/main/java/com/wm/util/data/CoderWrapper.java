package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

/**
 * A wrapper capable of being encoded by XMLCoder and BINARYCoder.
 * <p>
 *
 * This wrapper allows other Java Object types to be encoded by the
 * IDataXMLCoder and IDataBINCoder.
 */
public class CoderWrapper implements IDataPortable {

    private Object _object;


    /** allocates a CoderWrapper */
    public CoderWrapper() {

    }

    /** allocates a CoderWrapper with the supplied object */
    public CoderWrapper(Object obj) {
        _object = obj;
    }

    /** returns an IData pipeline representation of this object */
    public IData getAsData() {
        IData data = new Mem();
        IDataCursor cursor = data.getCursor();

        // setFromData reads back under the same CODEDOBJECT key.
        cursor.insertAfter("CODEDOBJECT",_object);
        cursor.destroy();
        return data;
    }

    /** initializes the object from IData pipeline */
    public void setFromData(IData data) {
        IDataCursor cursor = data.getCursor();

        // If the key is missing, the current object is kept.
        if (cursor.first("CODEDOBJECT")) {
            _object = cursor.getValue();
        }
        cursor.destroy();
    }

    /** returns encoded object */
    public byte[] getObject() {
        // Throws ClassCastException when the wrapped object is not a byte array, as can follow the
        // Object constructor or setFromData. A null object returns null.
        return (byte[])_object;
    }

    /** sets binary-encoded object */
    public void setObject(byte[] bs) {
        _object = bs;
    }

    /**
     * inner class to dynamically instantiate an IData object.
     */

    class Mem extends MemData {

        public MemData newInstance() {
            return new Mem();

        }

        public IData create() {
            return new Mem();
        }
    }

}
