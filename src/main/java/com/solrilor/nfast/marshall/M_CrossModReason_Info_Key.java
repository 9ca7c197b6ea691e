/*
 * Holds one key ID for cross-module reason types 2 and 6, and writes, reads, compares and hashes
 * that single field.
 */
package com.solrilor.nfast.marshall;

/**
 * Cross-module reason info naming a key.
 */
public class M_CrossModReason_Info_Key extends M_CrossModReason_Info implements Marshallable  {

    public M_KeyID key;

    public void marshall(MarshallContext c) throws MarshallTypeError {
        marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag ) throws MarshallTypeError {
        // Tag -1, sent by the untagged overload, skips the check; otherwise only 2 and 6 are
        // legal, so one class serves both reason types.
        if (tag != -1 && tag!=2 && tag!=6) {
            throw new MarshallTypeError("In M_CrossModReason_Info_Key tag not legal value: "+tag);
        }
        if (key==null)
            throw new MarshallTypeError("Field key of M_CrossModReason_Info_Key may not be null");
        key.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.pushIndent(".key");
        key.printout(c);
        c.popIndent();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof M_CrossModReason_Info_Key)) return false;
        M_CrossModReason_Info_Key tmp = (M_CrossModReason_Info_Key)obj;
        if (key==null) {
            if (tmp.key!=null) return false;
        } else
            if (!key.equals(tmp.key)) return false;
        return true;
    }

    public int hashCode() {
        // The long accumulator gives the same result as int arithmetic here. 31*0 adds nothing, so
        // the result is the key's hash, or 0 if key is null.
        long ret=0;
        ret = 31 * ret + (key==null ? 0 : key.hashCode());
        return (int)ret;
    }


    public M_CrossModReason_Info_Key() { };

    public M_CrossModReason_Info_Key(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        key = new M_KeyID(uc);
    }
}
