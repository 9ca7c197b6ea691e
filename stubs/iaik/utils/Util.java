/*
 * Stand-in for the utility class of the commercial IAIK toolkit, which no package registry serves.
 * Only the members that the project calls.
 */
package iaik.utils;

import iaik.x509.X509Certificate;

public class Util {

    private static String encoding = "ISO8859_1";

    /** Sets the character encoding the toolkit uses to turn strings into bytes. */
    public static void setEncoding(String enc) {
        encoding = enc;
    }

    /** Turns JDK certificates into the toolkit's X509Certificate class; null stays null. */
    public static X509Certificate[] convertCertificateChain(java.security.cert.Certificate[] chain) {
        if (chain == null)
            return null;
        X509Certificate[] out = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            out[i] = chain[i] instanceof X509Certificate ? (X509Certificate) chain[i]
                : new X509Certificate((java.security.cert.X509Certificate) chain[i]);
        return out;
    }

    /** Bytes as text, one char for each byte (ISO 8859-1). */
    public static String toASCIIString(byte[] b, int off, int len) {
        // Always ISO 8859-1; the encoding set through setEncoding is not used here.
        return new String(b, off, len, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
