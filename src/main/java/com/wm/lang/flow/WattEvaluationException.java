/*
 * Each constructor passes its arguments unchanged to the matching WattException constructor. The
 * arguments are either a plain message, or a bundle class and key with a source id and optional
 * substitution values.
 */
package com.wm.lang.flow;

import com.wm.lang.widl.WattException;

/**
 * A failure while evaluating a query or reference expression.
 */
public class WattEvaluationException extends WattException
{
    public WattEvaluationException(String msg)
    {
        super(msg);
    }

    public WattEvaluationException(Class bundleClass, String key, String sourceId)
    {
        super(bundleClass, key, sourceId);
    }

    public WattEvaluationException(Class bundleClass, String key, String sourceId, String sub)
    {
        super(bundleClass, key, sourceId, sub);
    }

    public WattEvaluationException(Class bundleClass, String key, String sourceId, Object[] subs)
    {
        super(bundleClass, key, sourceId, subs);
    }
}
