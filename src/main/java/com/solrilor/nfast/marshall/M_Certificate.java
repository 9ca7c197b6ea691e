/*
 * Holds a certificate as a key hash, a numeric type word and a body whose class depends on that
 * word, and marshalls, decodes, prints and compares it. On the wire keyhash comes first, then the
 * type word, then the body, which is absent when type is 0. The decoding constructor picks
 * SigningKey, SingleCert or SEECert bodies for types 1, 2 and 3. marshall instead passes type to
 * the body and leaves the body to reject a tag it does not match.
 */
package com.solrilor.nfast.marshall;

public class M_Certificate implements Marshallable {
    public M_KeyHash keyhash; 
    public long type; 
    public M_CertType_CertBody body; 
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError {
        if(keyhash==null)    throw new MarshallTypeError("Field keyhash of M_Certificate may not be null");
        keyhash.marshall(ctx);
        ctx.stuffWord(type);
        // Type 0 means no body, so a set body is refused rather than dropped; this keeps the
        // output in line with the decoder, which reads no body for 0.
        if(type==0) {
            if(body!=null) throw new MarshallTypeError("non null body while marshalling varadic type"); // null case
        }
        else {
            if(body==null)   throw new MarshallTypeError("Field body of M_Certificate may not be null");
            // The int cast keeps only the low 32 bits of type, and the body's marshall checks it;
            // for example, a SingleCert body accepts only 2.
            body.marshall(ctx,(int)type);
        }
    }

    public void printout(PrintoutContext ctx) {
        ctx.pushIndent(".keyhash");
        keyhash.printout(ctx);
        ctx.popIndent();
        ctx.println(".type= "+M_CertType.toString(type)+" "+type);
        ctx.pushIndent(".body");
        switch((int)type) {
        case 1:
            ctx.pushIndent(".signingkey");
            body.printout(ctx);
            ctx.popIndent();
            break;
        case 2:
            ctx.pushIndent(".singlecert");
            body.printout(ctx);
            ctx.popIndent();
            break;
        case 3:
            ctx.pushIndent(".seecert");
            body.printout(ctx);
            ctx.popIndent();
            break;
        case 0: ctx.println(" empty");
            break;
        }
        ctx.popIndent();
    }

    public boolean equals(Object other) {
        if(!(other instanceof M_Certificate)) return false;
        M_Certificate o = (M_Certificate)other;
        // if either are null, then they are equal iff both are null
        if(this.keyhash==null) {
            if(o.keyhash!=null) return false; // null   not null
        }
        else { // keyhash!=null
            if(!this.keyhash.equals(o.keyhash)) return false;
        }
        if(type != o.type) return false;
        // if either are null, then they are equal iff both are null
        if(this.body==null) {
            if(o.body!=null) return false; // null   not null
        }
        else { // body!=null
            if(!this.body.equals(o.body)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash = 0;
        hash = (hash*31)+((keyhash==null)?0:keyhash.hashCode());
        hash = (hash*31)+type;
        hash = (hash*31)+((body==null)?0:body.hashCode());
        return (int)hash;
    }

    public M_Certificate() {
    }

    public M_Certificate(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        keyhash = new M_KeyHash(ctx);
        // Any type word outside 0 to 3 throws before a body is read; for 0, body stays null.
        type = ctx.pullWord();
        switch((int)type) {
        default: throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        case 1:
            body = new M_CertType_CertBody_SigningKey(ctx);
            break;
        case 2:
            body = new M_CertType_CertBody_SingleCert(ctx);
            break;
        case 3:
            body = new M_CertType_CertBody_SEECert(ctx);
            break;
        case 0: break;
        }
    }
}
