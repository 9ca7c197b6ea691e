/*
 * Carries the SingleCert variant of a certificate body and moves it to and from a stream in the
 * fixed order pubkeydata, signature, certsignmsg. The tag itself is not written here.
 * M_Certificate writes its type word first and then calls marshall(ctx, type), and its decoder
 * calls the UnmarshallContext constructor when that word is 2. printout, equals and hashCode walk
 * the same three fields in the same order.
 */
package com.solrilor.nfast.marshall;

public class M_CertType_CertBody_SingleCert extends M_CertType_CertBody implements Marshallable {
    public M_KeyData pubkeydata; 
    public M_CipherText signature; 
    public M_ByteBlock certsignmsg; 
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError {
        marshall(ctx,-1);
    }

    /**
     * -1 skips the tag check, as the one-argument marshall does; any other tag must be 2. So an
     * M_Certificate of type 1 or 3 holding this body fails here before any field is written.
     */
    public void marshall(MarshallContext ctx,int typetag) throws MarshallTypeError {
        if(typetag!= -1 && typetag!= 2)    throw new MarshallTypeError("In M_CertType_CertBody_SingleCert tag not legal value: " + typetag);
        if(pubkeydata==null)    throw new MarshallTypeError("Field pubkeydata of M_CertType_CertBody_SingleCert may not be null");
        pubkeydata.marshall(ctx);
        if(signature==null)    throw new MarshallTypeError("Field signature of M_CertType_CertBody_SingleCert may not be null");
        signature.marshall(ctx);
        // certsignmsg is optional and a null one is written through M_ByteBlock.marshallNull,
        // while a null pubkeydata or signature throws.
        if(certsignmsg==null) M_ByteBlock.marshallNull(ctx);
        else certsignmsg.marshall(ctx);
    }

    public void printout(PrintoutContext ctx) {
        ctx.pushIndent(".pubkeydata");
        pubkeydata.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".signature");
        signature.printout(ctx);
        ctx.popIndent();
        ctx.pushIndent(".certsignmsg");
        if(certsignmsg==null) M_ByteBlock.printoutNull(ctx);
        else certsignmsg.printout(ctx);
        ctx.popIndent();
    }

    public boolean equals(Object other) {
        if(!(other instanceof M_CertType_CertBody_SingleCert)) return false;
        M_CertType_CertBody_SingleCert o = (M_CertType_CertBody_SingleCert)other;
        // if either are null, then they are equal iff both are null
        if(this.pubkeydata==null) {
            if(o.pubkeydata!=null) return false; // null   not null
        }
        else { // pubkeydata!=null
            if(!this.pubkeydata.equals(o.pubkeydata)) return false;
        }
        // if either are null, then they are equal iff both are null
        if(this.signature==null) {
            if(o.signature!=null) return false; // null   not null
        }
        else { // signature!=null
            if(!this.signature.equals(o.signature)) return false;
        }
        // if either are null, then they are equal iff both are null
        if(this.certsignmsg==null) {
            if(o.certsignmsg!=null) return false; // null   not null
        }
        else { // certsignmsg!=null
            if(!this.certsignmsg.equals(o.certsignmsg)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash = 0;
        // The hash is built in a long with multiplier 31 and cut to its low 32 bits; null fields
        // add 0.
        hash = (hash*31)+((pubkeydata==null)?0:pubkeydata.hashCode());
        hash = (hash*31)+((signature==null)?0:signature.hashCode());
        hash = (hash*31)+((certsignmsg==null)?0:certsignmsg.hashCode());
        return (int)hash;
    }

    public M_CertType_CertBody_SingleCert() {
    }

    /**
     * Reads the fields in the order marshall writes them; certsignmsg is always given a new
     * M_ByteBlock here, never null.
     */
    public M_CertType_CertBody_SingleCert(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        pubkeydata = new M_KeyData(ctx);
        signature = new M_CipherText(ctx);
        certsignmsg = new M_ByteBlock(ctx);
    }
}
