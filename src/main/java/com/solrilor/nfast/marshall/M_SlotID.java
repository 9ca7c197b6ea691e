package com.solrilor.nfast.marshall;

/**
 * Identifier as a single word; encoding and comparison come from M_Word.
 */
public class M_SlotID extends M_Word implements Marshallable {

    public M_SlotID() { }
    public M_SlotID(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        super(uc);
    }
    /**
     * Wraps an identifier value that is already known, without reading any data.
     */
    public M_SlotID(long v) {
        super(v);
    }
}
