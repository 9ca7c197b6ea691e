package com.solrilor.nfast.marshall;

/**
 * Identifier as a single word; encoding and comparison come from M_Word.
 */
public class M_LimitID extends M_Word implements Marshallable {

    /**
     * Each constructor only forwards to M_Word, adding no state of its own.
     */
    public M_LimitID() { }
    public M_LimitID(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        super(uc);
    }
    public M_LimitID(long v) {
        super(v);
    }
}
