package com.wm.util;

/**
 * Marks objects that are compared by qualified name.
 */
public interface QNameComparable
{
}
