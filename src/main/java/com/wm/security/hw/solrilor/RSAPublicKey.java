/*
 * Extends the IAIK RSA public key so raw crypt calls are first tried through Util.crypt, falling
 * back to the inherited computation on any exception. The constructors only forward to the
 * superclass. main is a manual timing check: it loads a private key, derives the public key
 * through RSAPrivateKey.getPublicKey, and compares this class's round trip against the plain IAIK
 * keys.
 */
package com.wm.security.hw.solrilor;

import com.entrust.toolkit.security.provider.Entrust;

import iaik.asn1.ASN1Object;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;

public class RSAPublicKey extends iaik.security.rsa.RSAPublicKey
{
	static final boolean DEBUG = false;

	public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
	{
		super(modulus,publicExponent);
	}

	public RSAPublicKey(RSAPublicKeySpec keySpec)
	{
		super(keySpec);
	}

	public RSAPublicKey(java.security.interfaces.RSAPublicKey key)
	{
		super(key);
	}

	public RSAPublicKey(byte[] pk) throws InvalidKeyException
	{
		super(pk);
	}

	public RSAPublicKey(ASN1Object obj) throws InvalidKeyException
	{
		super(obj);
	}

	public RSAPublicKey(InputStream is) throws IOException, InvalidKeyException
	{
		super(is);
	}

	public BigInteger crypt(BigInteger message)
	{
		try {
			// Any exception from Util.crypt, runtime ones included, is swallowed, so callers
			// cannot tell which path produced the result.
			return Util.crypt(this,message);
		}
		catch (Exception e)
			{
				return super.crypt(message);
			}
	}

	static void debug(String msg)
	{
		System.err.println("RSAPublicKey> " + msg);
	}

	public static void main(String[] args) throws Exception
	{

		Security.insertProviderAt(new Entrust(),2);
		Security.insertProviderAt(new IAIK(),3);

		String keyPath = com.wm.util.Config.getProperty("d:/devel/main/product/server/config/key.der", "watt.security.hw.solrilor.keyFile");

		// args[0], when given, replaces the path read through Config.
		if (args.length > 0)
			{
				keyPath = args[0];
			}

		iaik.security.rsa.RSAPrivateKey pk = (iaik.security.rsa.RSAPrivateKey) com.wm.security.Util.loadRSAPrivateKey(keyPath);
		RSAPrivateKey privKey = new RSAPrivateKey(pk);

		// The cast holds because RSAPrivateKey.getPublicKey constructs this class.
		RSAPublicKey pubKey = (RSAPublicKey) privKey.getPublicKey();

		BigInteger plaintext  = new BigInteger(1,"WEBM is awesome".getBytes());
		BigInteger ciphertext = pubKey.crypt(plaintext);
		// This round trip runs before the timer starts, so the timed pair below is a second call.
		BigInteger immed      = privKey.crypt(ciphertext);

		long start = System.currentTimeMillis();

		ciphertext = pubKey.crypt(plaintext);
		immed      = privKey.crypt(ciphertext);
		long hwTime = System.currentTimeMillis();
		hwTime -= start;

		// pk is the plain IAIK key, so this pair uses only the inherited crypt and gives the
		// comparison time.
		iaik.security.rsa.RSAPublicKey pubK = (iaik.security.rsa.RSAPublicKey) pk.getPublicKey();
		start = System.currentTimeMillis();
		ciphertext = pubK.crypt(plaintext);
		immed      = pk.crypt(ciphertext);
		long javaTime = System.currentTimeMillis();
		javaTime -= start;

		debug("Encrypt/Decrypt (java) :" + Long.toString(javaTime));
		debug("Encrypt/Decrypt (hw)   :" + Long.toString(hwTime));

		byte[] message = immed.toByteArray();
		debug("Plaintext: "+plaintext.toByteArray());
		debug("Decrypted: " + new String(message));

	}

}
