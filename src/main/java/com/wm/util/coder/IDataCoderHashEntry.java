package com.wm.util.coder;

/**
 * An entry of an IDataCoderHash chain.
 */
final class IDataCoderHashEntry
{
    int hc;
    Object key;
    int value;
    /**
     * Next entry of the same chain; null ends it.
     */
    IDataCoderHashEntry next;
}
