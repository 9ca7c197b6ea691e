package com.wm.lang.schema.datatype;

/**
 * Marker for the datatype classes that report errors.
 */
public interface Errors
{
}
