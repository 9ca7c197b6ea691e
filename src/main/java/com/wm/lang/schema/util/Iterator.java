package com.wm.lang.schema.util;

/**
 * The iterator of a schema {@link HashSet}.
 */
public interface Iterator extends java.util.Iterator
{
}
