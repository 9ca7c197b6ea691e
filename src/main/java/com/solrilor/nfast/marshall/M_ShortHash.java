/*
 * An M_Hash subtype with no fields of its own, whose constructors pass straight to M_Hash.
 */
package com.solrilor.nfast.marshall;

public class M_ShortHash extends M_Hash implements Marshallable {
    public M_ShortHash() {
        super();
    }

    public M_ShortHash(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
    
}
