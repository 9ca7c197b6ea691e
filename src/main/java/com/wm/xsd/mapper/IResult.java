package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.util.Hashtable;

/**
 * The outcome of a mapping: the schemata, their namespaces and URLs, errors and warnings.
 */
public interface IResult
{
    /** The key of the schema URL table for the schema with no target namespace. */
    Object NULL = new Object();

    /**
     * In MapResult this is true when no errors were recorded; warnings do not count against it.
     */
    boolean successful();

    IData[] getWarnings();

    IData[] getErrors();

    XSSchema[] getSchemata();

    Namespaces getNamespaces();

    Hashtable getSchemaURLs();

    QName[] getTypeNamesForInputDocumentTypes();
}
