package com.solrilor.nfast.marshall;

/**
 * Base class for per-command reply bodies. The tagged marshall overload lets the reply pass the
 * command number so the body can check it is the right variant.
 */
abstract public class M_Cmd_Reply implements Marshallable {
    /**
     * The tag carries the command number; the subclass shown treats -1 as no check.
     */
    abstract public void marshall(MarshallContext m, int tag)
                throws MarshallTypeError;

    abstract public void marshall(MarshallContext m)
                throws MarshallTypeError;

    abstract public void printout(PrintoutContext m);
}
