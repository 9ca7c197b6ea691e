/*
 * Holds one ciphertext as a mechanism number plus mechanism-specific data and an optional IV, and
 * converts it to and from a stream. The wire layout is the mech word, then the data, then the IV
 * for only those mechanisms that have one. The decoding constructor and printout both pick the
 * data and IV classes with switches on mech. marshall instead passes mech as the tag to
 * data.marshall and iv.marshall, and tests for the no-IV mechanisms with one long condition that
 * must stay in step with those switches.
 */
package com.solrilor.nfast.marshall;

public class M_CipherText implements Marshallable {
    public long mech; 
    public M_Mech_Cipher data; 
    /**
     * iv stays null for mechanisms that carry no IV.
     */
    public M_Mech_IV iv; 
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError {
        // mech is written before anything else, because the decoder reads it first to decide which
        // data and IV classes to build.
        ctx.stuffWord(mech);
        if(data==null)   throw new MarshallTypeError("Field data of M_CipherText may not be null");
        // data must be set for every mechanism, and mech goes along as the tag for the data
        // variant.
        data.marshall(ctx,(int)mech);
        // mechanisms that carry no iv
        if(mech==29 || mech==55 || mech==40 || mech==58 || mech==47 || mech==7 || mech==59 || mech==27 || mech==60 || mech==2 || mech==57 || mech==53 || mech==48 || mech==54 || mech==13 || mech==31 || mech==46 || mech==36 || mech==45 || mech==28 || mech==56 || mech==44 || mech==11 || mech==22 || mech==6 || mech==9 || mech==26 || mech==20 || mech==10 || mech==52 || mech==38 || mech==30) {
                    // These 32 values are exactly the mechanisms for which the decoding
                    // constructor reads no IV, so an iv set for one of them is refused rather than
                    // written; for example, mech 2 must have iv null.
                    if(iv!=null) throw new MarshallTypeError("non null iv while marshalling varadic type"); // null case
        }
        else {
            // Every other mechanism needs an IV; for example, mech 1 is decoded with
            // M_Mech_IV_Generic64. mech again serves as the IV variant's tag.
            if(iv==null)   throw new MarshallTypeError("Field iv of M_CipherText may not be null");
            iv.marshall(ctx,(int)mech);
        }
    }

    public void printout(PrintoutContext ctx) {
        ctx.println(".mech= "+M_Mech.toString(mech)+" "+mech);
        ctx.pushIndent(".data");
        // The label under .data follows the same mech grouping as the decoding constructor, and a
        // mech matching no case prints nothing beneath .data.
        switch((int)mech) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 12:
        case 13:
        case 19:
        case 20:
        case 22:
        case 24:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 37:
        case 38:
        case 40:
        case 41:
        case 42:
        case 43:
        case 47:
        case 48:
        case 49:
        case 50:
            // The mechanisms in this group all share the Generic64 data layout, though only some
            // of them also have a Generic64 IV.
            ctx.pushIndent(".generic64");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 35:
        case 39:
        case 51:
            // The Generic64MAC group is the same eight mechanisms for both data and IV.
            ctx.pushIndent(".generic64mac");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 2:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
            ctx.pushIndent(".rsappkcs1");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 36:
            ctx.pushIndent(".rsapsetoaep");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 10:
            ctx.pushIndent(".dsa");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 26:
            ctx.pushIndent(".dhkeyexchange");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 27:
            ctx.pushIndent(".elgamal");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 11:
            ctx.pushIndent(".arcfourpnone");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 56:
        case 52:
            ctx.pushIndent(".ripemd160hash");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 55:
        case 44:
            ctx.pushIndent(".sha1hash");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 54:
        case 45:
            ctx.pushIndent(".md5hash");
            data.printout(ctx);
            ctx.popIndent();
            break;
        case 53:
        case 46:
            ctx.pushIndent(".md2hash");
            data.printout(ctx);
            ctx.popIndent();
            break;
        }
        ctx.popIndent();
        ctx.pushIndent(".iv");
        // IV labels follow the decoder's IV grouping; mechanisms without an IV print " empty"
        // instead of calling iv.printout.
        switch((int)mech) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 12:
        case 19:
        case 24:
        case 32:
        case 33:
        case 34:
        case 37:
        case 41:
        case 42:
        case 43:
        case 49:
        case 50:
            ctx.pushIndent(".generic64");
            iv.printout(ctx);
            ctx.popIndent();
            break;
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 35:
        case 39:
        case 51:
            ctx.pushIndent(".generic64mac");
            iv.printout(ctx);
            ctx.popIndent();
            break;
        case 61:
            ctx.pushIndent(".rsappkcs1oaep");
            iv.printout(ctx);
            ctx.popIndent();
            break;
        case 2:
        case 6:
        case 7:
        case 9:
        case 10:
        case 11:
        case 13:
        case 20:
        case 22:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 36:
        case 38:
        case 40:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60: ctx.println(" empty");
            break;
        }
        ctx.popIndent();
    }

    public boolean equals(Object other) {
        if(!(other instanceof M_CipherText)) return false;
        M_CipherText o = (M_CipherText)other;
        // mech is compared first; data and iv then each match only when both are null or both are
        // equal.
        if(mech != o.mech) return false;
        // if either are null, then they are equal iff both are null
        if(this.data==null) {
            if(o.data!=null) return false; // null   not null
        }
        else { // data!=null
            if(!this.data.equals(o.data)) return false;
        }
        // if either are null, then they are equal iff both are null
        if(this.iv==null) {
            if(o.iv!=null) return false; // null   not null
        }
        else { // iv!=null
            if(!this.iv.equals(o.iv)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash = 0;
        // mech is folded in as a long ahead of the data and iv hashes. For example, mech 2 with
        // data hash d and a null iv gives (62+d)*31, cast to int.
        hash = (hash*31)+mech;
        hash = (hash*31)+((data==null)?0:data.hashCode());
        hash = (hash*31)+((iv==null)?0:iv.hashCode());
        return (int)hash;
    }

    public M_CipherText() {
    }

    public M_CipherText(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        // The mech word is read first, and it alone decides how the rest of the stream is parsed.
        mech = ctx.pullWord();
        // Picks the data class, and an unknown mech throws here before any data is read. Pairs
        // such as 44 and 55 share one class; for example, mech 1 gives M_Mech_Cipher_Generic64 and
        // mech 61 gives M_Mech_Cipher_RSApPKCS1.
        switch((int)mech) {
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 12:
        case 13:
        case 19:
        case 20:
        case 22:
        case 24:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 37:
        case 38:
        case 40:
        case 41:
        case 42:
        case 43:
        case 47:
        case 48:
        case 49:
        case 50:
            data = new M_Mech_Cipher_Generic64(ctx);
            break;
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 35:
        case 39:
        case 51:
            data = new M_Mech_Cipher_Generic64MAC(ctx);
            break;
        case 2:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
            data = new M_Mech_Cipher_RSApPKCS1(ctx);
            break;
        case 36:
            data = new M_Mech_Cipher_RSApSETOAEP(ctx);
            break;
        case 10:
            data = new M_Mech_Cipher_DSA(ctx);
            break;
        case 26:
            data = new M_Mech_Cipher_DHKeyExchange(ctx);
            break;
        case 27:
            data = new M_Mech_Cipher_ElGamal(ctx);
            break;
        case 11:
            data = new M_Mech_Cipher_ArcFourpNONE(ctx);
            break;
        case 56:
        case 52:
            data = new M_Mech_Cipher_RIPEMD160Hash(ctx);
            break;
        case 55:
        case 44:
            data = new M_Mech_Cipher_SHA1Hash(ctx);
            break;
        case 54:
        case 45:
            data = new M_Mech_Cipher_MD5Hash(ctx);
            break;
        case 53:
        case 46:
            data = new M_Mech_Cipher_MD2Hash(ctx);
            break;
        }
        // Picks the IV class from the same mech after the data has been consumed, because the IV
        // follows the data on the wire. For example, mech 61 adds M_Mech_IV_RSApPKCS1OAEP, while
        // mech 2 reads nothing and leaves iv null.
        switch((int)mech) {
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        case 1:
        case 3:
        case 4:
        case 5:
        case 12:
        case 19:
        case 24:
        case 32:
        case 33:
        case 34:
        case 37:
        case 41:
        case 42:
        case 43:
        case 49:
        case 50:
            iv = new M_Mech_IV_Generic64(ctx);
            break;
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 35:
        case 39:
        case 51:
            iv = new M_Mech_IV_Generic64MAC(ctx);
            break;
        case 61:
            iv = new M_Mech_IV_RSApPKCS1OAEP(ctx);
            break;
        // These 32 mechanisms read no IV and leave iv null; the list must match the no-IV
        // condition in marshall for encoding and decoding to agree.
        case 2:
        case 6:
        case 7:
        case 9:
        case 10:
        case 11:
        case 13:
        case 20:
        case 22:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 36:
        case 38:
        case 40:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60: break;
        }
    }
}
