package com.wm.security.hw.solrilor;

import com.entrust.toolkit.security.provider.Entrust;

import iaik.asn1.ASN1Object;
import iaik.security.provider.IAIK;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPrivateKeySpec;

public class RSAPrivateKey extends iaik.security.rsa.RSAPrivateKey
{
	static final boolean DEBUG = false;

	static final BigInteger ZERO = BigInteger.valueOf(0);

	private int version = 0;

	protected RSAPrivateKey()
	{
	}

	/** Construct an RSAPrivateKey from modulus and private exponent.
	 *
	 * This key should only be used for decrypting, since the Chinese remainder
	 * theorem algorithm parameters are not set!
	 *
	 * @param	modulus			The modulus.
	 * @param	privateExponent		The private exponent.
	 */
	public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent)
	{
		// Every value other than the modulus and private exponent is zero. That leaves no CRT
		// parameters and a public exponent of zero.
		this(modulus,ZERO,privateExponent,ZERO,ZERO,ZERO,ZERO,ZERO);
	}

	/** Construct an RSA private key from all its values.
	 *
	 * @param	modulus					The modulus.
	 * @param	publicExponent				The public exponent.
	 * @param	privateExponent				The private exponent.
	 * @param	primeP					The prime p.
	 * @param	primeQ					The prime q.
	 * @param	primeExponentP				The exponent for CRT decryption using p.
	 * @param	primeExponentQ				The exponent for CRT decryption using q.
	 * @param	crtCoefficient				The CRT coefficient.
	 */
	public RSAPrivateKey(BigInteger modulus,BigInteger publicExponent, BigInteger privateExponent,BigInteger primeP,BigInteger primeQ,BigInteger primeExponentP,BigInteger primeExponentQ,BigInteger crtCoefficient)
	{
		super(modulus,publicExponent,privateExponent,primeP,primeQ,primeExponentP,primeExponentQ,crtCoefficient);
	}

	/** Construct an RSA private key from a RSAPrivateKeySpec object.
	 *
	 */
	public RSAPrivateKey(RSAPrivateKeySpec keySpec)
	{
		super(keySpec);
	}

	/** Contruct an RSA private key from an other RSA private key.
	 * @param	key					The other private key.
	 */
	public RSAPrivateKey(java.security.interfaces.RSAPrivateKey key)
	{
		super(key);
	}

	/** Construct an RSA private key from a DER-encoded PKCS #1 block.
	 *
	 */
	public RSAPrivateKey(byte[] pk) throws InvalidKeyException
	{
		super(pk);
	}

	/** Construct an RSA private key from a DER-encoded PKCS #1 ASN.1-Object.
	 *
	 */
	public RSAPrivateKey(ASN1Object obj) throws InvalidKeyException
	{
		super(obj);
	}

	/** Construct an RSA private key from a PKCS #1 DER-encoding provided by an InputStream.
	 */
	public RSAPrivateKey(InputStream is) throws IOException, InvalidKeyException
	{
		super(is);
	}

	/** Extract the RSA public key.<br>
	 *
	 * The private key must have a public exponent !
	 */
	public PublicKey getPublicKey()
	{
		// Uses the stored public exponent, so a key made with the two-argument constructor yields
		// a public key with exponent zero.
		return new RSAPublicKey(getModulus(),getPublicExponent());
	}

	/** Raw encryption operation with private key, falling back to the
	 * software implementation if the hardware call fails.
	 */
	public BigInteger crypt(BigInteger message)
	{
		try {
			// Any exception from Util.crypt, checked or runtime, falls back to the superclass
			// computation, so the caller never sees that failure.
			return Util.crypt(this,message);
		}
		catch (Exception e)
			{
				return super.crypt(message);
			}
	}

	public Object clone()
	{
		// Copies through the key-copy constructor, so the clone is also an instance of this class.
		return new RSAPrivateKey(this);
	}

	static void debug(String msg)
	{
		System.err.println("RSAPrivateKey> " + msg);
	}

	public static void main(String[] args) throws Exception
	{

		// Registers the Entrust and IAIK providers at positions 2 and 3 for this standalone round
		// trip.
		Security.insertProviderAt(new Entrust(),2);
		Security.insertProviderAt(new IAIK(),3);

		String keyPath = com.wm.util.Config.getProperty("d:/devel/main/product/server/config/key.der", "watt.security.hw.solrilor.keyFile");
		iaik.security.rsa.RSAPrivateKey pk = (iaik.security.rsa.RSAPrivateKey) com.wm.security.Util.loadRSAPrivateKey(keyPath);
		RSAPrivateKey privKey = new RSAPrivateKey(pk);

		pk = privKey;

		RSAPublicKey pubKey = (RSAPublicKey) privKey.getPublicKey();

		// Signum 1 reads the text bytes as a positive integer. It must be smaller than the modulus
		// for decryption to give it back.
		BigInteger plaintext  = new BigInteger(1,"WEBM is awesome".getBytes());
		BigInteger ciphertext = pubKey.crypt(plaintext);
		BigInteger immed      = privKey.crypt(ciphertext);
		byte[] message = immed.toByteArray();
		// This concatenates the array reference, not the bytes.
		debug("Plaintext: "+plaintext.toByteArray());
		debug("Decrypted: " + new String(message));

	}

}
