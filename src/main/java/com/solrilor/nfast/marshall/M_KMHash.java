/*
 * Reuses M_Hash unchanged under a separate type, adding only two constructors that forward to
 * M_Hash's own.
 */
package com.solrilor.nfast.marshall;

public class M_KMHash extends M_Hash implements Marshallable {
    public M_KMHash() {
        super();
    }

    public M_KMHash(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
    
}
