package com.solrilor.nfast.marshall;

/**
 * Command tag as a single word; a reply carries the tag of its command.
 */
public class M_Tag extends M_Word implements Marshallable {

    public M_Tag() { }
    /**
     * Unlike M_SlotID's reader, this one declares only UnmarshallNoDataLeft.
     */
    public M_Tag(UnmarshallContext uc) throws UnmarshallNoDataLeft {
        super(uc);
    }
    public M_Tag(long v) {
        super(v);
    }
}
