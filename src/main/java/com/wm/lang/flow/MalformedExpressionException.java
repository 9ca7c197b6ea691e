/*
 * Carries an expression parse failure as a LocalizedException. Its four constructors pass their
 * arguments unchanged to the matching superclass constructor. They take a plain message, or a
 * bundle class, key and source id with no, one or several substitution values.
 */
package com.wm.lang.flow;

import com.wm.util.LocalizedException;

/**
 * An expression that does not parse.
 */
public class MalformedExpressionException extends LocalizedException
{
    public MalformedExpressionException(String msg)
    {
        super(msg);
    }

    public MalformedExpressionException(Class bundleClass, String key, String sourceId)
    {
        super(bundleClass, key, sourceId);
    }

    public MalformedExpressionException(Class bundleClass, String key, String sourceId, String sub)
    {
        super(bundleClass, key, sourceId, sub);
    }

    public MalformedExpressionException(Class bundleClass, String key, String sourceId, Object[] subs)
    {
        super(bundleClass, key, sourceId, subs);
    }
}
