/*
 * Stand-in for the RSA key pair generator of the commercial Entrust toolkit, which no package
 * registry serves. The JDK's "RSA" generator makes the keys; they are handed out as the IAIK key
 * classes (stubs/iaik/security/rsa), as the toolkit's callers expect.
 */
package com.entrust.toolkit.security.provider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

public class RSAKeyPairGenerator extends KeyPairGeneratorSpi {

    private final KeyPairGenerator generator;

    public RSAKeyPairGenerator() {
        try {
            generator = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void initialize(int keysize, SecureRandom random) {
        generator.initialize(keysize, random);
    }

    public KeyPair generateKeyPair() {
        KeyPair kp = generator.generateKeyPair();
        return new KeyPair(new iaik.security.rsa.RSAPublicKey((RSAPublicKey) kp.getPublic()),
            new iaik.security.rsa.RSAPrivateKey((RSAPrivateCrtKey) kp.getPrivate()));
    }
}
