/*
 * Carries the arguments for tag 75: flags, a mechanism word that printout renders through
 * M_DeriveMech, and a variable-length array of M_KeyID. On the wire the array is preceded by its
 * element count. marshall computes that count from the array, and the UnmarshallContext
 * constructor reads it back to size the array before pulling that many keys.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Args_DeriveKey extends M_Cmd_Args implements Marshallable {

    public void marshall(MarshallContext mc) throws MarshallTypeError {
        marshall(mc,-1);
    }
    public void marshall(MarshallContext mc, int tag) throws MarshallTypeError {
        if(tag!=-1 && tag!=75) throw new MarshallTypeError("In M_Cmd_Args_DeriveKey tag not legal value: "+tag);
        {
            mc.stuffWord(flags);
        }
        {
            mc.stuffWord(mech);
        }
        // A null array is sent the same as an empty one: a count of 0 and no elements. It comes
        // back as a zero-length array rather than null, so equals reports the parsed copy as
        // different from a null original.
        int n_keys=keys==null?0:keys.length;
        {
            mc.stuffWord(n_keys);
        }
        for(int i0=0;i0<n_keys;++i0) {
            // Each element is checked just before it is written. A null at index 2 therefore
            // throws after the count and elements 0 and 1 are already in the context.
            if(keys[i0]==null) throw new MarshallTypeError("Member "+i0+" of field keys of M_Cmd_Args_DeriveKey may not be null");
            keys[i0].marshall(mc);
        }
    }

    public void printout(PrintoutContext pc) {
        pc.print(".flags= ");
        pc.print(flags);
        pc.println("");
        pc.println(".mech= "+M_DeriveMech.toString(mech)+" "+mech);
        int n_keys=keys==null?0:keys.length;
        pc.println(".n_keys= "+n_keys);
        for(int i0=0;i0<n_keys;++i0) {
            pc.pushIndent(".keys["+i0+"]");
            keys[i0].printout(pc);
            pc.popIndent();
        }
    }

    public boolean equals(Object o) {
        if(!(o instanceof M_Cmd_Args_DeriveKey)) return false;
        M_Cmd_Args_DeriveKey o2=(M_Cmd_Args_DeriveKey)o;
        if(this.flags!=o2.flags) return false;
        if(this.mech!=o2.mech) return false;
        if(this.keys!=null) {
            if(o2.keys==null) return false;
            if(keys.length!=o2.keys.length) return false;
            for(int i0=0;i0<keys.length;++i0) {
                if(!this.keys[i0].equals(o2.keys[i0])) return false;
            }
        } else if(o2.keys!=null) return false;
        return true;
    }

    public int hashCode() {
        int ret=0;
        // The cast keeps only the low 32 bits of the long, so flags values that differ only above
        // bit 31 hash alike. A null keys array and an empty one also add nothing to the hash.
        ret=31*ret+(int)flags;
        ret=31*ret+(int)mech;
        if(this.keys!=null)
            for(int i1=0;i1<this.keys.length;++i1) {
                ret=31*ret+this.keys[i1].hashCode();
            }
        return ret;
    }

    public M_Cmd_Args_DeriveKey() { }

    public M_Cmd_Args_DeriveKey(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError {
        {
            flags=uc.pullWord();
        }
        {
            mech=uc.pullWord();
        }
        int n_keys;
        {
            // The count word is narrowed to int and used directly as the array size; each slot is
            // then filled from the stream in order.
            n_keys=(int)uc.pullWord();
        }
        {
            keys=new M_KeyID[n_keys];
            for(int i0=0;i0<n_keys;++i0) {
                keys[i0]=new M_KeyID(uc);
            }
        }
    }

    public long flags;
    public long mech;
    public M_KeyID keys[];
}
