package com.wm.lang.schema;

/**
 * Marker for the classes that read and write the schema keys.
 */
public interface Keys
{
}
