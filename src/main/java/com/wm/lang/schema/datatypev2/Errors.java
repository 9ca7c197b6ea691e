package com.wm.lang.schema.datatypev2;

/**
 * Marker for the datatype classes that report errors.
 */
public interface Errors
{
}
