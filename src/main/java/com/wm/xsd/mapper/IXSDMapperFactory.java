package com.wm.xsd.mapper;

/**
 * Gives a new document type to XSD mapper.
 */
public class IXSDMapperFactory
{
    /** @param version the mapper version; 1 is the only one */
    public static IXSDMapper create(int version)
    {
        // Any version gives a new XSDMapper; the argument is not checked.
        return new XSDMapper();
    }
}
