package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Coder for ISMemDataImpl containers.
 */

class ISMemDataCoder extends BrokerBaseTypeCoder implements IBrokerComplexTypeCoder
{
    /**
     * One IData is shared by every instance, so a change to the default value is seen everywhere.
     */
    private final static IData DEFAULT = IDataFactory.create();
    private final static int WIRE_SIZE = 8;

    public ISMemDataCoder()
    {
        super(DEFAULT, WIRE_SIZE);
    }

    /*
     * Returns the broker code of the type coder.
     */
    public int getBrokerType()
    {
        return 130;
    }

    /*
     * Returns the coder type.
     */
    public int getCoderType()
    {
        return CODER_COMPLEX;
    }


    /**
     * Both directions pass the IData through unchanged. Unpacking anything else throws
     * ClassCastException.
     */
    public Object packContainer(IData children)
    {
        return children;
    }

    public IData unpackContainer(Object data)
    {
        return (IData) data;
    }

    /*
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass()
    {
        return com.wm.data.ISMemDataImpl.class;
    }


}
