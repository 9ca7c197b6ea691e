package com.wm.soap.coder;

import com.wm.data.IData;

/**
 * A coder between a Java container and the IData of its members.
 */
public interface IComplexTypeCoder extends ITypeCoder
{
    /**
     * Builds the container from its members' IData; breakup does the reverse.
     */
    Object createContainer(IData data);

    IData breakup(Object container);
}
