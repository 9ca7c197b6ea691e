/*
 * Word-valued identifier that inherits storage, range checks, printing and equality from M_Word.
 */
package com.solrilor.nfast.marshall;

public class M_WorldID extends M_Word implements Marshallable
{
    public M_WorldID() { }
    public M_WorldID(UnmarshallContext src)
        throws UnmarshallNoDataLeft, MarshallTypeError
    { super(src); }

    public M_WorldID(long val) { super(val); }
}
