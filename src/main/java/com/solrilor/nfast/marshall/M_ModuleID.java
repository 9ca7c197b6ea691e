/*
 * M_ModuleID is an M_Word subtype that adds no fields; its three constructors pass straight
 * through to M_Word's.
 */
package com.solrilor.nfast.marshall;

public class M_ModuleID extends M_Word implements Marshallable {

    public M_ModuleID() { }
    public M_ModuleID(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        super(uc);
    }
    public M_ModuleID(long v) {
        super(v);
    }
}
