package com.wm.soap.coder;

/**
 * A coder for one Java type of the SOAP encoding registry.
 */
public interface ITypeCoder
{
    /**
     * Simple coders answer true here and false to isComplexTypeCoder.
     */
    boolean isSimpleTypeCoder();

    boolean isComplexTypeCoder();

    Class getJavaClass();

    /** Creates an array of the coder's Java class with the given dimensions. */
    Object createArray(int[] dimensions);
}
