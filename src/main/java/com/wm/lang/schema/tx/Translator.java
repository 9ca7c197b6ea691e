package com.wm.lang.schema.tx;

/**
 * Marker for a source that a schema can be translated from.
 */
public interface Translator
{
}
