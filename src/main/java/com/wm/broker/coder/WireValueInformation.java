package com.wm.broker.coder;

/**
 * The value information that a wire capsule gives a decoded value.
 */
class WireValueInformation extends ValueInformation
{
    /**
     * Tag and decoded value of one wire capsule; both stay null until set.
     */
    String tag;
    Object value;
}
