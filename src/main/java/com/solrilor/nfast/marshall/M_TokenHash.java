/*
 * An M_Hash subtype with no fields of its own, whose constructors pass straight to M_Hash.
 */
package com.solrilor.nfast.marshall;

public class M_TokenHash extends M_Hash implements Marshallable {
    public M_TokenHash() {
        super();
    }

    public M_TokenHash(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        super(c);
    }
    
}
