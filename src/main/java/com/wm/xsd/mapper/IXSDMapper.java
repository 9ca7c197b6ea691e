/*
 * Declares the mapping call, which turns document types and a URI into an IResult or throws
 * XSDMapperException, plus setters for output options.
 */
package com.wm.xsd.mapper;

import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;

/**
 * Maps document types to an XSD component graph.
 */
public interface IXSDMapper
{
    void setAttributePrefix(String attrPrefix);

    void setUseSoapRPCStyle(boolean use);

    void setUseSchemaLocation(boolean use);

    void setUseGlobalDeclForTopLevelField(boolean use);

    void setUseWrapperComplexTypesForInputDocumentTypes(boolean use);

    IResult map(NSRecord[] documentTypes, Name aURI) throws XSDMapperException;
}
