package com.wm.broker.coder;

import com.wm.data.IData;

/**
 * A broker coder of a container value, carried as a structure.
 */
public interface IBrokerComplexTypeCoder extends IBrokerTypeCoder
{
    /**
     * These convert between the IData and the coder's own container object.
     */
    Object packContainer(IData data);

    IData unpackContainer(Object container);
}
