/*
 * Mapper exception built from a resource bundle class, key and source id with an optional
 * substitution, from plain text, or from another localized exception's info.
 */
package com.wm.xsd.mapper;

import com.wm.util.LocalizedException;

/**
 * Checked exception of the document type to XSD mapper.
 */
public class XSDMapperException extends LocalizedException
{
    public XSDMapperException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public XSDMapperException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    public XSDMapperException(String msg)
    {
        super(msg);
    }

    public XSDMapperException(LocalizedException e)
    {
        super(e.getInfo());
    }
}
