package com.wm.security;

import iaik.security.rsa.RSAPrivateKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Security helpers: certificates from a folder, a digest, an RSA private key from a file.
 */
public class Util {

    /**
     * Reads every file of the folder that holds an X.509 certificate (DER or PEM); other files are
     * skipped. An empty array when the folder is missing or unreadable.
     */
    public static X509Certificate[] loadCertificatesFromDir(String dirName) {
        Vector certs = new Vector();
        // listFiles gives null for a missing or unreadable folder. Its order is not defined, so
        // neither is the order of the result.
        File[] files = dirName == null ? null : new File(dirName).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Subfolders are skipped, not searched.
                if (!files[i].isFile())
                    continue;
                // Any failure is caught per file, so one bad file does not stop the rest.
                try (InputStream in = new FileInputStream(files[i])) {
                    certs.addElement(CertificateFactory.getInstance("X.509").generateCertificate(in));
                } catch (Exception e) {
                    // not a certificate
                }
            }
        }
        X509Certificate[] out = new X509Certificate[certs.size()];
        certs.copyInto(out);
        return out;
    }

    /** The SHA-1 digest of the data. */
    public static byte[] getDigest(byte[] data) {
        try {
            // The digest is 20 bytes. Every Java platform must support SHA-1, so the exception is
            // not expected.
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Reads a DER-encoded RSA private key (PKCS #8 or PKCS #1); the result is an RSAPrivateKey. */
    public static Object loadRSAPrivateKey(String path) throws IOException, InvalidKeyException {
        // The file is closed even when the key cannot be parsed.
        try (InputStream in = new FileInputStream(path)) {
            return new RSAPrivateKey(in);
        }
    }
}
