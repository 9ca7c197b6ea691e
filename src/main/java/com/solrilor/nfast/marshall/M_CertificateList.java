/*
 * Encodes a list of certificates as a count word followed by each M_Certificate in array order,
 * and decodes the same layout back into an array. printout, equals and hashCode iterate the array
 * in that same order.
 */
package com.solrilor.nfast.marshall;

public class M_CertificateList implements Marshallable {
    public M_Certificate[] certs; 
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError {
        // A null array is written as count 0, the same bytes as an empty array, whereas a null
        // element throws.
        int n_certs = ((certs==null) ? 0 : certs.length);
        ctx.stuffWord(n_certs); 
        for(int j1=0;j1<n_certs;j1++) {
            if(certs[j1]==null) throw new MarshallTypeError("Member "+j1+" of field certs of M_CertificateList may not be null");
            else certs[j1].marshall(ctx);
        }
    }

    public void printout(PrintoutContext ctx) {
        int n_certs = ((certs==null) ? 0 : certs.length);
        ctx.println(".n_certs= "+n_certs);
        for(int j1=0;j1<n_certs;j1++) {
            ctx.pushIndent(".certs"+"["+j1+"]");
            certs[j1].printout(ctx);
            ctx.popIndent();
        }
    }

    public boolean equals(Object other) {
        if(!(other instanceof M_CertificateList)) return false;
        M_CertificateList o = (M_CertificateList)other;
        // if both null, they are equal; if either are null, they are unequal
        if(this.certs==null) {
            if(o.certs!=null) return false;
        }
        else if(o.certs==null) return false;
        else { // both non-null
            if(this.certs.length!=o.certs.length) return false; // unequal lengths
            for(int i=0;i<this.certs.length;i++) {
                if(!this.certs[i].equals(o.certs[i])) return false;
            }
        }
        return true;
    }

    public int hashCode() {
        long hash = 0;
        if(certs!=null) for(int i=0;i<certs.length;i++) {
            hash = (hash*31)+certs[i].hashCode();
        }
        return (int)hash;
    }

    public M_CertificateList() {
    }

    public M_CertificateList(UnmarshallContext ctx) throws UnmarshallNoDataLeft , MarshallTypeError {
        // Decoding always yields a non-null array; a count whose int cast is negative makes the
        // allocation throw NegativeArraySizeException.
        int n_certs = (int)ctx.pullWord();
        certs = new M_Certificate[n_certs];
        for(int j=0;j<n_certs;j++) {
            certs[j] = new M_Certificate(ctx);
        }
    }
}
