package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A provider of client SSL sockets, named by the property watt.net.socketProvider. Implementations
 * also have the static methods getClientCredentials(Socket) and startHandshake(Socket), which
 * SocketProvider finds by reflection.
 */
public interface SocketProviderIf {

    /** Makes a new client context; called before each connection. */
    void setup();

    /**
     * Typed Object, so the provider's own generator class stays out of this interface.
     * setRandomGenerator takes back such a value.
     */
    Object newRandomGenerator();

    void setRandomGenerator(Object randomGenerator);

    /** With false, the socket's streams stay plain until startHandshake() (for a proxy CONNECT). */
    void setAutoHandshake(boolean flag);

    /**
     * With auto-handshake off, the returned socket is left for startHandshake() to secure.
     */
    Socket newSocket(String host, int port) throws IOException;

    boolean startHandshake() throws IOException;

    /** True when the failed connection should be tried once more. */
    boolean handleIOException(IOException e);

    InputStream getSocketInputStream() throws IOException;

    OutputStream getSocketOutputStream() throws IOException;
}
