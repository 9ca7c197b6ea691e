package com.solrilor.nfast.marshall;

/**
 * Base for CrossModReason_Info variants. The tag overload lets each subclass reject tags that are not its own.
 */
public abstract class M_CrossModReason_Info implements Marshallable{
    /**
     * The subclass shown passes -1 from this overload, which skips the tag check.
     */
    public abstract void marshall(MarshallContext c) throws MarshallTypeError;
    public abstract void marshall(MarshallContext c, int tag ) throws MarshallTypeError;
    public abstract void printout(PrintoutContext c);
}
