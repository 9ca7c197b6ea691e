/*
 * Generates a pair with the Entrust RSA generator and rewraps both halves in this package's key
 * classes; a non-IAIK key fails the casts with ClassCastException.
 */
package com.wm.security.hw.solrilor;

import java.security.KeyPair;

/** Key Pair generator
 *
 *
 */

public class RSAKeyPairGenerator extends com.entrust.toolkit.security.provider.RSAKeyPairGenerator
{

	public KeyPair generateKeyPair()
	{
		KeyPair keyPair = super.generateKeyPair();
		iaik.security.rsa.RSAPrivateKey privKey = (iaik.security.rsa.RSAPrivateKey) keyPair.getPrivate();
		iaik.security.rsa.RSAPublicKey pubKey = (iaik.security.rsa.RSAPublicKey) keyPair.getPublic();
		return new java.security.KeyPair(new RSAPublicKey(pubKey),new RSAPrivateKey(privKey));
	}

}
