/*
 * Stand-in for the SSL socket of the commercial IAIK SSL toolkit, which no package registry serves.
 * Connects a plain TCP socket and lays the JDK's SSL engine over it (through SSLContext). With the
 * automatic handshake off, the streams stay plain (for a proxy CONNECT) until startHandshake().
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class SSLSocket extends Socket implements SSLTransport {

    protected Socket plain;
    protected javax.net.ssl.SSLSocket ssl;
    protected SSLContext context;
    protected String host;
    protected int port;
    protected boolean autoHandshake = true;

    public SSLSocket(String host, int port, SSLContext context) throws IOException {
        this.host = host;
        this.port = port;
        this.context = context;
        plain = new Socket(host, port);
    }

    public void setAutoHandshake(boolean auto) {
        autoHandshake = auto;
    }

    private synchronized Socket current() throws IOException {
        if (ssl == null && autoHandshake)
            ssl = context.layer(plain, host, port);
        return ssl != null ? ssl : plain;
    }

    public synchronized void startHandshake() throws IOException {
        if (ssl == null)
            ssl = context.layer(plain, host, port);
        ssl.startHandshake();
    }

    /** The peer's certificate chain, the peer's own certificate first; null before a handshake. */
    public X509Certificate[] getPeerCertificateChain() throws IOException {
        if (ssl == null)
            return null;
        // Once the layer exists without a handshake, JSSE's getSession() runs one here, and
        // getPeerCertificates() throws SSLPeerUnverifiedException if it fails, instead of giving
        // null.
        Certificate[] certs = ssl.getSession().getPeerCertificates();
        X509Certificate[] chain = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++)
            chain[i] = (X509Certificate) certs[i];
        return chain;
    }

    public boolean getUseClientMode() {
        return true;
    }

    public InputStream getInputStream() throws IOException { return current().getInputStream(); }
    public OutputStream getOutputStream() throws IOException { return current().getOutputStream(); }
    public synchronized void close() throws IOException { if (ssl != null) ssl.close(); plain.close(); }
    public InetAddress getInetAddress() { return plain.getInetAddress(); }
    public InetAddress getLocalAddress() { return plain.getLocalAddress(); }
    public int getPort() { return plain.getPort(); }
    public int getLocalPort() { return plain.getLocalPort(); }
    public boolean isConnected() { return plain.isConnected(); }
    public boolean isClosed() { return plain.isClosed(); }
    public void setSoTimeout(int t) throws SocketException { plain.setSoTimeout(t); }
    public int getSoTimeout() throws SocketException { return plain.getSoTimeout(); }
    public void setTcpNoDelay(boolean on) throws SocketException { plain.setTcpNoDelay(on); }
    public boolean getTcpNoDelay() throws SocketException { return plain.getTcpNoDelay(); }
    public void setKeepAlive(boolean on) throws SocketException { plain.setKeepAlive(on); }
    public void shutdownOutput() throws IOException { current().shutdownOutput(); }
    public void shutdownInput() throws IOException { current().shutdownInput(); }

    public String toString() {
        return "SSLSocket[" + host + ":" + port + "]";
    }
}
