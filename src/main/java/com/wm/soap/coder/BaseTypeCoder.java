package com.wm.soap.coder;

import java.lang.reflect.Array;

/**
 * Base of the SOAP type coders.
 */
public abstract class BaseTypeCoder implements ITypeCoder
{
    /**
     * One dimension per entry: {2, 3} gives a 2-by-3 array of getJavaClass().
     */
    public Object createArray(int[] dimensions)
    {
        return Array.newInstance(getJavaClass(), dimensions);
    }
}
