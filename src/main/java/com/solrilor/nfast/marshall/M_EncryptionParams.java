/*
 * Holds the inputs for an encryption call: a key identifier, a mechanism number and an IV.
 * marshall writes them as key, then mech as a word, then iv. The stream constructor reads them
 * back in that order. key and iv are both required for marshalling, and printout shows mech both
 * by name and by number.
 */
package com.solrilor.nfast.marshall;

/*
 *
 * Encryption parameters
 */

public class M_EncryptionParams implements Marshallable {

public M_KeyID key;
public long mech;
public M_IV iv;



public void
marshall(MarshallContext ctx) throws MarshallTypeError {

    // key is checked and written first. By the time a null iv is detected further down, key and
    // mech have already been added to ctx.
    if (key == null) {
        throw new MarshallTypeError("Field key of M_EncryptionParams may not be null");
    } else {
        (key).marshall(ctx);
    }
    // mech goes out as a raw word with no range check. Any long value is passed to stuffWord
    // unchanged.
    ctx.stuffWord((mech));
    if (iv == null) {
        throw new MarshallTypeError("Field iv of M_EncryptionParams may not be null");
    } else {
        (iv).marshall(ctx);
    }
}


public void
printout(PrintoutContext ctx) {

    ctx.pushIndent(".key");
    (key).printout(ctx);
    ctx.popIndent();
    // The name comes from M_Mech.toString and the raw number follows it, so an unnamed code still
    // shows its value.
    ctx.println(".mech= "+M_Mech.toString(mech)+" "+mech);
    ctx.pushIndent(".iv");
    (iv).printout(ctx);
    ctx.popIndent();
}


public boolean
equals(Object obj) {

    if(!(obj instanceof M_EncryptionParams)) {
        return false;
    }
    M_EncryptionParams lobj = (M_EncryptionParams)obj;

    {
        if(key == null) {
            if(lobj.key != null) {
                return false;
            }
        } else {
            if(!key.equals(lobj.key)) {
                return false;
            }
        }
    }
    {
        if(mech != lobj.mech) {
            return false;
        }
    }
    {
        if(iv == null) {
            if(lobj.iv != null) {
                return false;
            }
        } else {
            if(!iv.equals(lobj.iv)) {
                return false;
            }
        }
    }
    return true;
}
public int hashCode() {

    long hc = 0;

    hc = (31 * hc) + ((key==null) ? 0 : (key.hashCode()));

    // mech is added as a whole long before the final cast, so its high bits can still affect the
    // low 32 bits of hc.
    hc = (31 * hc) + mech;

    hc = (31 * hc) + ((iv==null) ? 0 : (iv.hashCode()));

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_EncryptionParams() {
        super();
    }

/* Construct and unmarshall in */
public M_EncryptionParams(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    key = new M_KeyID(ctx);

    mech = ctx.pullWord();

    iv = new M_IV(ctx);

    return;
}

}
