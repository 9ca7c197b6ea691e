/*
 * A distinct type over M_Word. Its three constructors forward to M_Word's no-argument, stream and
 * long-value constructors.
 */
package com.solrilor.nfast.marshall;

public class M_KeyID extends M_Word implements Marshallable {
    public M_KeyID() {
    }

    public M_KeyID(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }

    public M_KeyID(long value) {
        super(value);
    }    
}
