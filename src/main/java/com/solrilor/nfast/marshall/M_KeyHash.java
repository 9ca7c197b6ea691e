/*
 * A separate type over M_Hash with unchanged behaviour, adding only constructors that forward to
 * M_Hash's.
 */
package com.solrilor.nfast.marshall;

public class M_KeyHash extends M_Hash implements Marshallable {
    public M_KeyHash() {
        super();
    }

    public M_KeyHash(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
    
}
