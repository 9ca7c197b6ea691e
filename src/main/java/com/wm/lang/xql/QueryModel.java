/*
 * Declares how a query walks down a tree. The add methods append a parent's children, either all
 * of them or only one kind, to a ResultSet, and the matching has methods answer whether any such
 * child exists.
 */
package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

/**
 * The child navigation of a tree that a query walks.
 */
interface QueryModel
{
    void addChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addElementChildren(Object parent, ResultSet results) throws WMDocumentException;

    /**
     * This filtered form matches element names by the same prefixType and nameType pair as
     * ObjectModel's attribute methods.
     */
    void addElementChildren(Object parent, int prefixType, Name prefixOrUri, int nameType, Name name, ResultSet results)
        throws WMDocumentException;

    void addTextChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addPIChildren(Object parent, ResultSet results) throws WMDocumentException;

    boolean hasChildren(Object node) throws WMDocumentException;

    boolean hasElementChildren(Object parent) throws WMDocumentException;

    boolean hasElementChildren(Object parent, int prefixType, Name prefixOrUri, int nameType, Name name)
        throws WMDocumentException;

    boolean hasTextChildren(Object parent) throws WMDocumentException;

    boolean hasPIChildren(Object parent) throws WMDocumentException;
}
