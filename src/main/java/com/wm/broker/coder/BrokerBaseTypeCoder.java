package com.wm.broker.coder;

import java.lang.reflect.Array;

/**
 * Base for coders whose default value takes a fixed number of wire bytes.
 */
public abstract class BrokerBaseTypeCoder
{
    private Object _default;
    private int _wireSize;
    protected boolean _verbose;

    public BrokerBaseTypeCoder(Object defaultValue, int wireSize)
    {
        _default = defaultValue;
        _wireSize = wireSize;
        // Verbose is on only when the property equals "true", ignoring case. An absent property
        // means off.
        _verbose = new Boolean(System.getProperty("watt.core.brokerTypeCoder.verbose")).booleanValue();
    }


    /**
     * Returns the primary Java class of the type coder.
     */
    public abstract Class getJavaClass();


    /**
     * creates an array of the multi-dimensions specified.
     */
    public Object createArray(int[] dimensions)
    {
        Object array = null;
        try
        {
            // Empty dimensions, more than 255 dimensions or a negative length make newInstance
            // throw. The caller then gets null instead of an exception.
            array = Array.newInstance(getJavaClass(), dimensions);
        }
        catch (java.lang.IllegalArgumentException iae)
        {
            // invalid dimensions yield null
        }
        catch (java.lang.NegativeArraySizeException nase)
        {

        }
        return array;
    }


    /**
     * get the defaultValue associated with the type coder
     */
    public Object getDefaultValue()
    {
        return _default;
    }

    /**
     * skip the default value in a BytePoolReader
     */
    public void skipDefaultValue(BytePoolReader reader)
    {
        // Advances the reader by exactly the wire size given to the constructor.
        reader.skip(_wireSize);
    }

    /**
     * log to stdout
     */
    protected static void log(String msg)
    {
        System.out.println("\\TYPE-coder\\ > " + msg);
    }
}
