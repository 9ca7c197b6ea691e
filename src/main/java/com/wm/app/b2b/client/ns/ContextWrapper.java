package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.BaseContext;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Lets the client's namespace classes call server services through either a Context or a
 * message-driver WmConnection. Errors of a call come out as NSRuntimeException.
 */
public class ContextWrapper {

    /**
     * Only one of these is in use at a time: invoke picks context whenever it is non-null.
     */
    private Context context;
    private WmConnection connection;

    public ContextWrapper(Context context) {
        this.context = context;
    }

    public ContextWrapper(WmConnection connection) {
        this.connection = connection;
    }

    public void setContext(WmConnection connection) {
        // context must be cleared, or invoke would keep using it instead of the new connection.
        this.context = null;
        this.connection = connection;
    }

    /** Calls the service with the single input {name: value}. */
    public Values invoke(NSName svc, String name, Object value) {
        return invoke(svc, new Values(new Object[][] {{name, value}}));
    }

    public Values invoke(NSName svc, Values input) {
        return Values.use(invoke(svc.getFullName(), null, input == null ? null : input.getIData()));
    }

    /**
     * Calls a service named "ifc:svc" in full (svc null), or by its interface and service names.
     */
    public IData invoke(String ifc, String svc, IData input) {
        // With svc null, ifc must contain a colon. "a.b:c" splits at the first colon into "a.b"
        // and "c"; without a colon, substring(0, -1) throws.
        if (svc == null) {
            int colon = ifc.indexOf(':');
            svc = ifc.substring(colon + 1);
            ifc = ifc.substring(0, colon);
        }
        try {
            if (context != null) {
                return context.invoke(ifc, svc, input);
            }
            IData output = connection.sendReceive(ifc + ":" + svc, null, input);
            // Error output becomes a ServiceException here, which the catch turns into
            // NSRuntimeException, just as a Context failure is turned.
            BaseContext.throwIfError(output);
            return output;
        } catch (ServiceException e) {
            throw new NSRuntimeException(e);
        }
    }
}
