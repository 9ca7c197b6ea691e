package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * Errors and warnings gathered while a WSD or its schemas are generated, and the packaging of
 * the results.
 */
public class WSDWorkspace
{
    private Vector _errors = new Vector(5);
    private Vector _warnings = new Vector(5);

    public void addError(LocalizedMessage msg)
    {
        Values error = new Values(2);
        // The text is localized when it is added, using the default locale at that time; a later
        // change of locale does not affect it.
        error.put("errorMessage", msg.getLocalizedMessage(Locale.getDefault()));
        _errors.addElement(error);
    }

    public void addWarning(String msg)
    {
        Values warning = new Values(2);
        warning.put("warningMessage", msg);
        _warnings.addElement(warning);
    }

    /**
     * Gives isSuccessful ("true"/"false"), errors and warnings (as Values[], null when none).
     */
    public IData packageResults()
    {
        IData results = IDataFactory.create();
        IDataCursor idc = results.getCursor();
        // Success depends only on errors; warnings never make it false.
        IDataUtil.put(idc, "isSuccessful", String.valueOf(_errors.isEmpty()));
        IDataUtil.put(idc, "errors", toArray(_errors));
        IDataUtil.put(idc, "warnings", toArray(_warnings));
        // The cursor is released before the results are returned.
        idc.destroy();
        return results;
    }

    private static Values[] toArray(Vector v)
    {
        // An empty list gives null, not an empty array, so callers must handle null.
        if (v.isEmpty())
            return null;
        Values[] a = new Values[v.size()];
        v.copyInto(a);
        return a;
    }
}
