package com.wm.app.repo;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * Socket factory for the repository's RMI server and client sockets.
 */
public class RMIRepositorySocketFactory extends RMISocketFactory implements Serializable {

	InetAddress gBindTo;
	int gPort;

	RMIRepositorySocketFactory(InetAddress aBindTo, int aPort) {
		gBindTo = aBindTo;
		gPort = aPort;
	}
	
	/**
	 * Return a server socket bound to the configured address, on the given port, or on the
	 * configured port when the given port is 0.
	 */
	public ServerSocket createServerSocket(int port) throws IOException {
		// For example, with port 0 and gPort 5000 the socket listens on 5000; the backlog is fixed
		// at 50.
		return new ServerSocket((port == 0) ? gPort : port, 50, gBindTo);
	}

	/**
	 * return a socket to connect to host:port
	 */
	public Socket createSocket(String host, int port) throws IOException {
		// Client sockets are not bound to gBindTo.
		return new Socket(host, port);
	}
}
