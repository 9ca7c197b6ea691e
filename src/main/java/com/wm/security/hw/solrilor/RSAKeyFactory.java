/*
 * Serves RSA key requests by delegating to an RSA KeyFactory obtained from
 * SecurityUtil.getFipsProvider(). Any resulting IAIK RSA key is then wrapped in this package's
 * RSAPrivateKey or RSAPublicKey, so later crypt calls try Util.crypt first. Key specs pass
 * straight through to the delegate.
 */
package com.wm.security.hw.solrilor;

import com.wm.util.SecurityUtil;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 *
 * This class is basically used to manage IAIK RSA key
 *
 */

public final class RSAKeyFactory extends KeyFactorySpi
{

	static final String INVALID_KEYSPEC	= "Invalid KeySpec";
	static final String ONLY_RSA_KEYSPEC	= "Only RSA key specs allowed";
	static final String ONLY_RSA_KEYS_TRANSLATED = "Only keys of type RSAPrivate or RSAPublic can be translated";

	KeyFactory _iaikFactory = null;

	public RSAKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException
	{
		super();
		// If that provider lacks RSA, the constructor throws NoSuchAlgorithmException or
		// NoSuchProviderException; every engine method relies on this field being set.
		_iaikFactory = KeyFactory.getInstance("RSA",SecurityUtil.getFipsProvider());
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
	{
		PrivateKey key = _iaikFactory.generatePrivate(keySpec);
		// Keys of any other type are returned unwrapped rather than rejected.
		if (key instanceof iaik.security.rsa.RSAPrivateKey)
			{
				return new RSAPrivateKey((iaik.security.rsa.RSAPrivateKey)key);
			}
		else
			{
				return key;
			}
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
	{
		PublicKey key =  _iaikFactory.generatePublic(keySpec);
		if (key instanceof iaik.security.rsa.RSAPublicKey)
			{
				return new RSAPublicKey((iaik.security.rsa.RSAPublicKey)key);
			}
		else
			{
				return key;
			}
	}

	protected KeySpec engineGetKeySpec(Key key,Class keySpec) throws InvalidKeySpecException
	{
		return _iaikFactory.getKeySpec(key,keySpec);
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException
	{
		// Unlike generation, translation rejects with InvalidKeyException anything the delegate
		// does not return as an IAIK RSA private or public key.
		Key k = _iaikFactory.translateKey(key);
		if (k instanceof iaik.security.rsa.RSAPrivateKey)
			{
				return new RSAPrivateKey((iaik.security.rsa.RSAPrivateKey)k);
			}
		else if (k instanceof iaik.security.rsa.RSAPublicKey)
			{
				return new RSAPublicKey((iaik.security.rsa.RSAPublicKey)k);
			}
		else
			{
				throw new InvalidKeyException(ONLY_RSA_KEYS_TRANSLATED);
			}

	}

}
