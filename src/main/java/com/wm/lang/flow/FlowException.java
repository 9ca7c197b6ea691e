/*
 * Carries the failure of a flow step as a LocalizedException, and adds nothing of its own. Each of
 * its five constructors passes its arguments unchanged to the matching superclass constructor.
 * They take a plain message, a prebuilt LocalizedExceptionInfo, or a bundle class, key and source
 * id with no, one or several substitution values.
 */
package com.wm.lang.flow;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * A failure of a flow step.
 */
public class FlowException extends LocalizedException
{
    public FlowException(String msg)
    {
        super(msg);
    }

    public FlowException(LocalizedExceptionInfo info)
    {
        super(info);
    }

    public FlowException(Class bundleClass, String key, String sourceId)
    {
        super(bundleClass, key, sourceId);
    }

    public FlowException(Class bundleClass, String key, String sourceId, String sub)
    {
        super(bundleClass, key, sourceId, sub);
    }

    public FlowException(Class bundleClass, String key, String sourceId, Object[] subs)
    {
        super(bundleClass, key, sourceId, subs);
    }
}
