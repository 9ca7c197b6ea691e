package com.solrilor.nfast.marshall;

/**
 * Base for Mech_Cipher variants. The tag overload lets each subclass reject tags that are not its own.
 */
public abstract class M_Mech_Cipher implements Marshallable{
    public abstract void marshall(MarshallContext c) throws MarshallTypeError;
    /**
     * The tag is the mechanism number; -1 skips the check.
     */
    public abstract void marshall(MarshallContext c, int tag ) throws MarshallTypeError;
    public abstract void printout(PrintoutContext c);
}
