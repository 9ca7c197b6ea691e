package com.wm.lang.xql;

import com.wm.util.Values;

/**
 * Defaults for creating tree expressions: the namespace prefixes in scope.
 */
public interface ExpressionDefaults
{
    /** Namespace prefix to uri Name. */
    Values getNamespaceHash();
}
