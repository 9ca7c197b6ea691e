package com.wm.util.codec;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes one object to a stream in the binary IData format, and reads it back; remote
 * references are kept through the reference manager.
 */
public class BinaryCodec
{
    /**
     * Decoding looks under the same key the encoder wrote the object under.
     */
    private static final String KEY = "object";

    public void encode(Object obj, OutputStream os, SimpleReferenceManager rm) throws IOException
    {
        IData container = IDataFactory.create();
        IDataCursor idc = container.getCursor();
        idc.insertAfter(KEY, obj);
        idc.destroy();
        // The reference manager goes to the coder so that references inside the object are handled
        // while writing.
        new IDataBinCoder(rm).encode(os, container);
    }

    public Object decode(InputStream is, SimpleReferenceManager rm) throws IOException
    {
        IData container = new IDataBinCoder(rm).decode(is);
        IDataCursor idc = container.getCursor();
        try
        {
            // A document without the key decodes to null.
            return idc.first(KEY) ? idc.getValue() : null;
        }
        finally
        {
            // The cursor is released even if reading the value throws.
            idc.destroy();
        }
    }
}
