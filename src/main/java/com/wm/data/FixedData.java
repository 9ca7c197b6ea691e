package com.wm.data;

import com.wm.util.data.MemSchemaData;

/**
 * An IData of fixed key/value rows that subclasses address by slot number (see MemSchemaData).
 */
public abstract class FixedData extends MemSchemaData
{
    /**
     * Each row holds a key and its value, in slot order.
     */
    protected FixedData(Object[][] data)
    {
        super(data);
    }
}
