/*
 * Stand-in for the RSA private key class of the commercial IAIK toolkit, which no package registry serves.
 * Holds the key values itself and does the raw RSA operation with BigInteger; DER decoding goes through
 * the JDK's KeyFactory (PKCS #8, or PKCS #1 wrapped into PKCS #8).
 */
package iaik.security.rsa;

import iaik.asn1.ASN1Object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;

public class RSAPrivateKey implements RSAPrivateCrtKey {

    private static final BigInteger ZERO = BigInteger.ZERO;

    protected BigInteger modulus = ZERO, publicExponent = ZERO, privateExponent = ZERO, primeP = ZERO,
            primeQ = ZERO, primeExponentP = ZERO, primeExponentQ = ZERO, crtCoefficient = ZERO;

    protected RSAPrivateKey() {
    }

    public RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
            BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ,
            BigInteger crtCoefficient) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    public RSAPrivateKey(RSAPrivateKeySpec spec) {
        if (spec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec c = (RSAPrivateCrtKeySpec) spec;
            set(c.getModulus(), c.getPublicExponent(), c.getPrivateExponent(), c.getPrimeP(), c.getPrimeQ(),
                    c.getPrimeExponentP(), c.getPrimeExponentQ(), c.getCrtCoefficient());
        } else {
            modulus = spec.getModulus();
            privateExponent = spec.getPrivateExponent();
        }
    }

    public RSAPrivateKey(java.security.interfaces.RSAPrivateKey key) {
        copy(key);
    }

    public RSAPrivateKey(byte[] der) throws InvalidKeyException {
        decode(der);
    }

    public RSAPrivateKey(ASN1Object obj) throws InvalidKeyException {
        decode(obj.toByteArray());
    }

    public RSAPrivateKey(InputStream is) throws IOException, InvalidKeyException {
        decode(is.readAllBytes());
    }

    private void set(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q, BigInteger dp,
            BigInteger dq, BigInteger qinv) {
        modulus = n; publicExponent = e; privateExponent = d; primeP = p; primeQ = q;
        primeExponentP = dp; primeExponentQ = dq; crtCoefficient = qinv;
    }

    private void copy(java.security.interfaces.RSAPrivateKey key) {
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey c = (RSAPrivateCrtKey) key;
            set(c.getModulus(), c.getPublicExponent(), c.getPrivateExponent(), c.getPrimeP(), c.getPrimeQ(),
                    c.getPrimeExponentP(), c.getPrimeExponentQ(), c.getCrtCoefficient());
        } else {
            modulus = key.getModulus();
            privateExponent = key.getPrivateExponent();
        }
    }

    /** Decodes a PKCS #8 key, or a bare PKCS #1 RSAPrivateKey, which is wrapped into PKCS #8 first. */
    private void decode(byte[] der) throws InvalidKeyException {
        KeyFactory kf;
        try {
            kf = KeyFactory.getInstance("RSA");
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
        try {
            copy((java.security.interfaces.RSAPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(der)));
            return;
        } catch (Exception e) {
            // not PKCS #8: try PKCS #1
        }
        try {
            byte[] algId = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01,
                0x01, 0x01, 0x05, 0x00};
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(new byte[] {0x02, 0x01, 0x00});
            body.write(algId);
            body.write(tlv(0x04, der));
            copy((java.security.interfaces.RSAPrivateKey) kf.generatePrivate(
                    new PKCS8EncodedKeySpec(tlv(0x30, body.toByteArray()))));
        } catch (Exception e) {
            throw new InvalidKeyException("not an RSA private key: " + e.getMessage());
        }
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = value.length;
        if (len < 128) {
            out.write(len);
        } else {
            byte[] l = BigInteger.valueOf(len).toByteArray();
            int off = l[0] == 0 ? 1 : 0;
            out.write(0x80 | (l.length - off));
            out.write(l, off, l.length - off);
        }
        out.write(value, 0, len);
        return out.toByteArray();
    }

    /** The public key; needs the public exponent. */
    public PublicKey getPublicKey() {
        return new RSAPublicKey(modulus, publicExponent);
    }

    /** The raw RSA operation m^d mod n, through the CRT values when they are set. */
    public BigInteger crypt(BigInteger message) {
        if (primeP == null || primeP.signum() == 0 || crtCoefficient == null || crtCoefficient.signum() == 0)
            return message.modPow(privateExponent, modulus);
        BigInteger m1 = message.modPow(primeExponentP, primeP);
        BigInteger m2 = message.modPow(primeExponentQ, primeQ);
        BigInteger h = crtCoefficient.multiply(m1.subtract(m2)).mod(primeP);
        return m2.add(h.multiply(primeQ));
    }

    public BigInteger getModulus() { return modulus; }
    public BigInteger getPublicExponent() { return publicExponent; }
    public BigInteger getPrivateExponent() { return privateExponent; }
    public BigInteger getPrimeP() { return primeP; }
    public BigInteger getPrimeQ() { return primeQ; }
    public BigInteger getPrimeExponentP() { return primeExponentP; }
    public BigInteger getPrimeExponentQ() { return primeExponentQ; }
    public BigInteger getCrtCoefficient() { return crtCoefficient; }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    /** The PKCS #8 encoding, made by the JDK's KeyFactory. */
    public byte[] getEncoded() {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            java.security.Key k = (primeP != null && primeP.signum() != 0)
                ? kf.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP,
                        primeQ, primeExponentP, primeExponentQ, crtCoefficient))
                : kf.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
            return k.getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
