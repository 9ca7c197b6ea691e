/*
 * Answers IResult from the fields of one run's MapperContext, read at each call rather than
 * copied, so answers reflect the context's state when asked. Success means the error list is null
 * or empty. Warnings are copied into an array as they stand, while each error, an
 * XSDMapperException, becomes an IData holding only its localized message under ERROR_MSG.
 * Schemata, namespaces, URLs and type names pass straight through from the context.
 */
package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The result of one XSDMapper run, read from its context.
 */
class MapResult implements IResult
{
    private MapperContext _context;

    MapResult(MapperContext context)
    {
        _context = context;
    }

    public boolean successful()
    {
        return _context._errors == null || _context._errors.isEmpty();
    }

    public IData[] getWarnings()
    {
        Vector w = _context._warnings;
        // No warnings list gives null, not an empty array; getErrors does the same for errors.
        if (w == null)
            return null;
        IData[] warnings = new IData[w.size()];
        w.copyInto(warnings);
        return warnings;
    }

    public IData[] getErrors()
    {
        Vector e = _context._errors;
        if (e == null)
            return null;
        IData[] errors = new IData[e.size()];
        for (int i = 0; i < errors.length; i++)
        {
            // Every element of the error list must be an XSDMapperException, or this cast throws.
            XSDMapperException ex = (XSDMapperException) e.elementAt(i);
            errors[i] = IDataFactory.create();
            IDataCursor c = errors[i].getCursor();
            IDataUtil.put(c, MapperContext.ERROR_MSG, ex.getLocalizedMessage());
            c.destroy();
        }
        return errors;
    }

    public XSSchema[] getSchemata()
    {
        return _context.getSchemata();
    }

    public Namespaces getNamespaces()
    {
        return _context.getNamespaces();
    }

    public Hashtable getSchemaURLs()
    {
        return _context.getSchemaURLs();
    }

    public QName[] getTypeNamesForInputDocumentTypes()
    {
        return _context.getTypeNamesForInputDocumentTypes();
    }
}
