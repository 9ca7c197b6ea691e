/*
 * An M_Hash subtype whose constructors defer to M_Hash, so it reads and writes exactly as M_Hash
 * does.
 */
package com.solrilor.nfast.marshall;

public class M_ClientID extends M_Hash implements Marshallable {
    
    public
    M_ClientID() { }
    
    public
    M_ClientID(UnmarshallContext m)
        throws UnmarshallNoDataLeft, MarshallTypeError {
        super(m);
    }
}
