/*
 * Encodes a command argument block with no fields for tag 21. Marshalling only checks the tag and
 * writes nothing, and the reading constructor takes nothing from the context.
 */
package com.solrilor.nfast.marshall;

/**
 * Argument block for tag 21; it has no fields.
 */
public class M_Cmd_Args_NewClient extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        // The untagged overload passes -1, which skips the check; any other tag but 21 throws.
        if(tag!=-1 && tag!=21) throw new MarshallTypeError("In M_Cmd_Args_NewClient tag not legal value: "+tag);
    }

    public void printout(PrintoutContext pc) {
    }

    public boolean equals(Object o) {
        // With no fields, every instance equals every other, so hashCode returns the constant 0 to
        // stay consistent.
        return o instanceof M_Cmd_Args_NewClient;
    }

    public int hashCode() {
        return 0;
    }

    public M_Cmd_Args_NewClient() { }

    public M_Cmd_Args_NewClient(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
    }
}
