/*
 * Stand-in for the ASN.1 object type of the commercial IAIK toolkit, which no package registry serves.
 * Holds one DER-encoded ASN.1 value; the project uses it only as a parameter type of key constructors.
 */
package iaik.asn1;

public class ASN1Object {

    protected byte[] der;

    public ASN1Object(byte[] der) {
        this.der = der;
    }

    /** The DER encoding of this value. */
    public byte[] toByteArray() {
        return der;
    }
}
