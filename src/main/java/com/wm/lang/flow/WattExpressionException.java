/*
 * Each constructor forwards its arguments as they are to WattException. That is either a plain
 * message, or a bundle class, key and source id, with one substitution value or an array of them.
 */
package com.wm.lang.flow;

import com.wm.lang.widl.WattException;

/**
 * A malformed query or reference expression.
 */
public class WattExpressionException extends WattException
{
    public WattExpressionException(String msg)
    {
        super(msg);
    }

    public WattExpressionException(Class bundleClass, String key, String sourceId)
    {
        super(bundleClass, key, sourceId);
    }

    public WattExpressionException(Class bundleClass, String key, String sourceId, String sub)
    {
        super(bundleClass, key, sourceId, sub);
    }

    public WattExpressionException(Class bundleClass, String key, String sourceId, Object[] subs)
    {
        super(bundleClass, key, sourceId, subs);
    }
}
