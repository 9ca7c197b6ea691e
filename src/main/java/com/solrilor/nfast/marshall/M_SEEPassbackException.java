/*
 * Holds the message passed back from module code as one M_ASCIIString. marshall rejects a null
 * message and writes it, and the UnmarshallContext constructor reads one string back. There is no
 * tag argument. equals treats two null messages as equal, and hashCode uses the message alone.
 */
package com.solrilor.nfast.marshall;

/**
 * An exception passed back from code running in the module: its message.
 */
public class M_SEEPassbackException implements Marshallable  {

    public M_ASCIIString message;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        if (message==null)
            throw new MarshallTypeError("Field message of M_SEEPassbackException may not be null");
        message.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".message");
        message.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_SEEPassbackException)) return false;
        M_SEEPassbackException tmp = (M_SEEPassbackException)obj;
        if (message==null) {
            if (tmp.message!=null) return false;
        } else
            if (!message.equals(tmp.message)) return false;
        return true;
    }

    public int hashCode() {
        long ret=0;
        // With one field the hash is just the message's hash, or 0 when the message is null.
        ret = 31 * ret + (message==null ? 0 : message.hashCode());
        return (int)ret;
    }


    public M_SEEPassbackException() { };

    public M_SEEPassbackException(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        message = new M_ASCIIString(uc);
    }
}
