/*
 * Opens client-side SSL connections through the IAIK library, using protocol-version bounds and a
 * cipher policy that the static initializer reads once from configuration. The static block sets
 * MinVersion and MaxVersion and, when strong-only mode is configured, a filtered cipher array that
 * all instances share. Each instance calls setup to build its client context from that shared
 * state, then newSocket to attach a trust decider and open the socket. It may call startHandshake
 * before using the stream accessors. The static helpers accept any Socket but act only on an IAIK
 * SSLSocket.
 */
package com.wm.ext.iaik;

import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;
import com.wm.net.SocketProviderIf;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.random.SecRandom;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * SecureSocket implementation with the IAIK SSL package.
 */
public class IaikSecureSocket implements SocketProviderIf {

	/**
	 * Created by setup and reused for every socket this instance opens, so setup must run before
	 * newSocket or setRandomGenerator.
	 */
	protected SSLClientContext gClientContext;
	/**
	 * Holds only the most recent socket from newSocket; the stream accessors and startHandshake
	 * act on it.
	 */
	protected SSLSocket gSocket;
	/**
	 * Kept so that a value set before newSocket is still applied to the socket created later.
	 */
	protected boolean gAutoHandshake;

	static final int SSL_SETUP_ERROR = 4;
	static final String MIN_VERSION_PROP = "watt.net.ssl.client.handshake.minVersion";
	static final String MAX_VERSION_PROP = "watt.net.ssl.client.handshake.maxVersion";
	static final int MIN_VERSION_DEFAULT = 768;
	static final int MAX_VERSION_DEFAULT = 769;

	// The strong-only cipher set is the default set less all
	// the ciphers with key lengths less than 128 bits (< 16 bytes),
	// and without IDEA.
	private static CipherSuite[] reallyStrongCiphers = null;
	/**
	 * Set together with reallyStrongCiphers in the static block; setup uses this flag to choose
	 * between that array and strongCiphers.
	 */
	private static boolean useReallyStrongCiphers = false;

	static int MinVersion, MaxVersion;

	static {
		Util.setEncoding("ISO8859_1");

		new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA/RSA");

		wmSessionManager.init();

		TrustManager.init();

		try {
			Util.setEncoding("ISO8859_1");
			// Unset or unknown values fall back to the defaults; "sslv3" maps to 768 and "tls" to
			// 769, and the maximum below uses the same mapping.
			if (Config.getProperty(MIN_VERSION_PROP) == null)
				MinVersion = MIN_VERSION_DEFAULT;
			else {
				String ver = Config.getProperty(MIN_VERSION_PROP);
				if (ver.equals("sslv3"))
					MinVersion = 768;
				else if (ver.equals("tls"))
					MinVersion = 769;
				else
					MinVersion = MIN_VERSION_DEFAULT;
			}

			if (Config.getProperty(MAX_VERSION_PROP) == null)
				MaxVersion = MAX_VERSION_DEFAULT;
			else {
				String ver = Config.getProperty(MAX_VERSION_PROP);
				if (ver.equals("sslv3"))
					MaxVersion = 768;
				else if (ver.equals("tls"))
					MaxVersion = 769;
				else
					MaxVersion = MAX_VERSION_DEFAULT;
			}

			// Keeps the range non-empty: a minimum of "tls" (769) with a maximum of "sslv3" (768)
			// raises the maximum to 769.
			if (MinVersion > MaxVersion)
				MaxVersion = MinVersion;

			// The strong-only list is built only when the property reads exactly "true".
			if (Config.getProperty("false", "watt.net.ssl.client.strongcipheronly").equals("true")) {
				CipherSuiteList allciphers = new CipherSuiteList(4);
				CipherSuiteList ciphers = new CipherSuiteList();

				for (int ci = 0; ci < allciphers.size(); ci++) {
					// Key length is in bytes, so 16 bytes means 128 bits, as the log line below
					// shows by multiplying by 8.
					if (allciphers.elementAt(ci).getKeyLength() >= 16) {
						ciphers.add(allciphers.elementAt(ci));
					}
				}

				// Removed by name, since its key length would pass the 16-byte test.
				ciphers.remove(CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA);

				allciphers = null;
				useReallyStrongCiphers = true;
				reallyStrongCiphers = ciphers.toArray();

				JournalLogger.logDebugPlus(1, 9999, Debug2.FAC_HTTPLSTN,
						"Outbound SSL restricted to 128 bit or better encryption: ");
				for (int i = 0; i < ciphers.size(); i++)
					JournalLogger.logDebugPlus(2, 9999, Debug2.FAC_HTTPLSTN, " cipher " + i + " = "
							+ ciphers.elementAt(i).toString() + " (" + (ciphers.elementAt(i).getKeyLength() * 8)
							+ " bit)");
			}

		} catch (Exception e) {
			// A failure here is only printed, so class initialization still completes with
			// whatever values were set before the failure.
			e.printStackTrace();
		}
	}

	CipherSuite[] strongCiphers = { CipherSuite.SSL_RSA_WITH_RC4_MD5, CipherSuite.SSL_RSA_WITH_RC4_SHA,
			CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA, CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
			CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA,
			CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA, CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA };

	CipherSuite[] exportCiphers = { CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
			CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5, CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA, CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA, CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5, CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 };

	public IaikSecureSocket() {
		gClientContext = null;
		gSocket = null;
		gAutoHandshake = true;
	}

	public void setup() {
		// A fresh context on every call, so calling setup again discards any random generator or
		// trust decider set on the earlier context.
		gClientContext = new SSLClientContext();
		/* Two modes of operation: one with the standard cipher suites
		   negotiated, the other with _really_ strong ciphers only. */
		if (useReallyStrongCiphers)
			((SSLContext) gClientContext).setEnabledCipherSuites(reallyStrongCiphers);
		else
			((SSLContext) gClientContext).setEnabledCipherSuites(strongCiphers);
		((SSLContext) gClientContext).setAllowedProtocolVersions(MinVersion, MaxVersion);
	}

	public Object newRandomGenerator() {
		return (SecRandom.getDefault());
	}

	public void setRandomGenerator(Object randomgenerator) {
		// Silently ignored before setup; the argument must be a SecureRandom or the cast throws
		// ClassCastException.
		if (gClientContext != null)
			((SSLContext) gClientContext).setRandomGenerator((SecureRandom) randomgenerator);
	}

	public void setAutoHandshake(boolean flag) {
		gAutoHandshake = flag;
		if (gSocket != null)
			gSocket.setAutoHandshake(gAutoHandshake);
	}

	public Socket newSocket(String host, int port) throws IOException {
		TrustDeciderManager tdm = TrustManager.getManager();
		if (tdm != null) {
			// A trust decider is attached only when both the manager and its decider exist;
			// otherwise the context keeps whatever decider it already had.
			wmTrustDecider wmtd = (wmTrustDecider) tdm.createTrustDecider();
			if (wmtd != null) {
				wmtd.init();
				((SSLContext) gClientContext).setTrustDecider(wmtd);
			}
		}
		// Replaces any earlier socket in gSocket without closing it.
		gSocket = new SSLSocket(host, port, gClientContext);
		gSocket.setAutoHandshake(gAutoHandshake);
		return (gSocket);
	}

	public boolean startHandshake() throws IOException {
		// Returns false instead of failing when newSocket has not run.
		if (gSocket != null) {
			gSocket.startHandshake();
			return (true);
		}
		return (false);
	}

	public static void startHandshake(Socket conn) throws IOException {
		// Null or non-SSL sockets are left alone, so callers can pass any connection.
		if (conn == null || !(conn instanceof SSLSocket))
			return;
		((SSLSocket) conn).startHandshake();
	}

	public boolean handleIOException(IOException e) {
		return (false);
	}

	public InputStream getSocketInputStream() throws IOException {
		// Throws NullPointerException if newSocket has not run; the output stream accessor behaves
		// the same way.
		return (gSocket.getInputStream());
	}

	public OutputStream getSocketOutputStream() throws IOException {
		return (gSocket.getOutputStream());
	}

	/**
	 * Method getClientCredentials
	 * 
	 * @param socket
	 * @return Object[] the peer's certificate chain, or null if none is available
	 */
	public static Object[] getClientCredentials(Socket socket) {
		if (socket == null || !(socket instanceof SSLSocket))
			return (null);

		X509Certificate[] chain = null;
		try {
			// Any failure while reading or converting the peer chain is treated the same as having
			// no chain.
			chain = Util.convertCertificateChain(((SSLSocket) socket).getPeerCertificateChain());
		} catch (Exception e) {
			return (null);
		}

		if (chain == null || chain.length == 0)
			return (null);

		// Wraps each certificate in order, so index 0 of the result matches index 0 of the peer
		// chain.
		X509CertIf[] certList = CertManager.newInstanceArray(chain.length);
		for (int i = 0; i < certList.length; i++) {
			certList[i].setCertificate(chain[i]);
		}
		return (certList);
	}

}
