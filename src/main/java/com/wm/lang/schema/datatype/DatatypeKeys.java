package com.wm.lang.schema.datatype;

/**
 * Marker for the datatype classes that read and write the datatype keys.
 */
public interface DatatypeKeys
{
}
