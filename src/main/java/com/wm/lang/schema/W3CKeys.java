package com.wm.lang.schema;

/**
 * Marker for the classes that read and write the W3C schema keys.
 */
public interface W3CKeys
{
}
