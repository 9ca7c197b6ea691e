/*
 * Stand-in for the RSA public key class of the commercial IAIK toolkit, which no package registry serves.
 * Holds modulus and exponent and does the raw RSA operation with BigInteger; DER (X.509
 * SubjectPublicKeyInfo) decoding and encoding go through the JDK's KeyFactory.
 */
package iaik.security.rsa;

import iaik.asn1.ASN1Object;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

    protected BigInteger modulus, publicExponent;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public RSAPublicKey(RSAPublicKeySpec spec) {
        this(spec.getModulus(), spec.getPublicExponent());
    }

    public RSAPublicKey(java.security.interfaces.RSAPublicKey key) {
        this(key.getModulus(), key.getPublicExponent());
    }

    public RSAPublicKey(byte[] der) throws InvalidKeyException {
        decode(der);
    }

    public RSAPublicKey(ASN1Object obj) throws InvalidKeyException {
        decode(obj.toByteArray());
    }

    public RSAPublicKey(InputStream is) throws IOException, InvalidKeyException {
        decode(is.readAllBytes());
    }

    private void decode(byte[] der) throws InvalidKeyException {
        try {
            java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey)
                KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            modulus = k.getModulus();
            publicExponent = k.getPublicExponent();
        } catch (Exception e) {
            throw new InvalidKeyException("not an RSA public key: " + e.getMessage());
        }
    }

    /** The raw RSA operation m^e mod n. */
    public BigInteger crypt(BigInteger message) {
        return message.modPow(publicExponent, modulus);
    }

    public BigInteger getModulus() { return modulus; }
    public BigInteger getPublicExponent() { return publicExponent; }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, publicExponent))
                .getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
