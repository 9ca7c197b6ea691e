/*
 * Failure of a transaction, identified by a message id that BasisException resolves in a resource
 * bundle. The constructors choose the default bundle or another bundle, add message parameters
 * with fallback text, or wrap a cause.
 */
package com.wm.txn;

import com.wm.util.BasisException;

/**
 * A failure of a transaction; its text comes from com.wm.resources.CoreExcpMsgs by default.
 */
public class TransactionException extends BasisException
{
    public static final String BUNDLE = "com.wm.resources.CoreExcpMsgs";

    public TransactionException(String id)
    {
        super(id, BUNDLE);
    }

    public TransactionException(String id, String bundle)
    {
        super(id, bundle);
    }

    public TransactionException(String id, String bundle, String[] parms, String dfltMsg)
    {
        super(id, bundle, parms, dfltMsg);
    }

    public TransactionException(Throwable excpt)
    {
        super(excpt);
    }
}
