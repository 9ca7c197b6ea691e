package com.wm.soap.coder;

/**
 * A coder between a Java value and its SOAP text.
 */
public interface ISimpleTypeCoder extends ITypeCoder
{
    /**
     * Turns a value into its SOAP text; decode parses that text back.
     */
    String encode(Object data);

    Object decode(String data);
}
