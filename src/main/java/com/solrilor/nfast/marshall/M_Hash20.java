/*
 * A distinct type over M_Hash that adds nothing but two constructors forwarding to M_Hash's own.
 */
package com.solrilor.nfast.marshall;

public class M_Hash20 extends M_Hash implements Marshallable {
    public M_Hash20() {
        super();
    }

    public M_Hash20(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
    
}
