package com.wm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Utilities to start an app uniquely.
 */
public class UniqueApp {
	public class DeniedException extends Exception {}

	public static final String OK = "OK";
	public static final String DENIED = "DENIED";
	public static final String INIT = "init";
	public static final String UPDATE = "update";
	public static final String QUIT = "quit";
	public static final int PORT = 4321;
	public static final int MAX_PORTS = 100;
	public static boolean DEBUG = false;

	// update interval in ms
	public static final int UPDATE_INTERVAL = 1000;

	class AppHeartbeat implements Runnable {

		private volatile Thread thread_ = new Thread(this,"webM AppHeartbeat");

		public AppHeartbeat(){
			thread_.start();
		}


		public void run() {
			// Clearing thread_ in stop ends the loop; stop also interrupts a pending sleep.
			while (thread_ != null) {
				try {
					debugPrint("HBT  " + iden_ + " running");
					Thread.currentThread().sleep(UPDATE_INTERVAL);
					if (thread_ == null) {
						break;
					}
					send(UPDATE);
					debugPrint("HBT  sent update");
				}
				catch (IOException se) {
					debugPrint("HBT  I/O exception");
					if (DEBUG) {
						se.printStackTrace(System.out);
					}
					// A failed update means the registry on this port is gone, so this instance
					// takes the port over by starting its own registry.
					if (thread_ != null) {
						runRegistry();
					}
					return;
				}
				catch (InterruptedException ie) {
					debugPrint("HBT  thread interrupted");
					break;
				}
			}
		}
		public void stop() {
			Thread t = thread_;
			thread_ = null;
			if (t != null) {
				t.interrupt();
			}
		}
	}


	// heartbeat of this instance
	private AppHeartbeat heartbeat_ = null;
	private String iden_;
	// single instance of AppRegistry for each running application
	AppRegistry registry_ = null;
	private int port_ = PORT;
	private int lastPort_ = PORT;

	// constructor that is used by the other constructors
	// port is a value of the number of the port to try
	// lastPort is the last port to try
	public UniqueApp(String iden, int port, int lastPort) {
		// Use the user dir if no identifier is given.
		iden_ = iden == null ? System.getProperty("user.dir") : iden;
		port_ = port;
		lastPort_ = lastPort;
	}
	// start up the check. this function needs a port, a range of valid
	// ports, and an identifier. These are set in the constructor.
	public void start() throws DeniedException {
		if ( port_ > lastPort_) {
			debugPrint("UNQ  ERROR: port_ (" + port_ + ") > lastPort_ ("
				+ lastPort_ + ")");
		}

		// A port that answers with null or an unknown reply is skipped. The default range is PORT
		// through PORT+MAX_PORTS inclusive, so 101 ports.
		while (port_ <= lastPort_) {
			debugPrint("UNQ  attempting connection on port " + port_);
			try {
				// send an initialization msg to the port
				debugPrint("UNQ  " + iden_ +" sending initial message");
				String response = send(INIT);
				debugPrint("UNQ  " + iden_ +" got response " + response);

				// if there is a response, then react accordingly
				// if there is no response, then we have a problem
				if ( response == null ) {
					// if we get no response, then log it and go to next port
					debugPrint("UNQ  connected on port " + port_
						+ ", but no response");
				}
				else if (response.equals(DENIED) == true) {
					// if access denied, then quit nicely
					// kindly allow the caller to clean up
					throw new DeniedException();
				}
				else if (response.equals(OK) == true) {
					// if okay, then start sending msgs to port
					runHeartbeat();
					return;
				}
				// if it gets here, then the port isn't responding correctly
				else {
					// if we have an odd response, then log it and go to
					// next port
					debugPrint("UNQ  connected on port " + port_
						+ ", but incomprehensible response");
				}
			}
			catch( IOException ioe ) {
				if(DEBUG) {
					ioe.printStackTrace(System.out);
				}
				// no registry is reachable on this port, so start one
				runRegistry();
				return;
			}
			// increment port counter
			port_++;
		}
	}



	public UniqueApp() {
		this(null);
	}

	public UniqueApp(String iden) {
		this(iden,PORT,PORT+MAX_PORTS);
	}

	public UniqueApp(String iden, int port) {
		this(iden,port,port);
	}

	// port is the only port to try
	public UniqueApp(int port) {
		this(null,port,port);
	}

	public String send(String type) throws IOException {
		Socket sock = new Socket("localhost", port_);
		try {
			BufferedReader in = new BufferedReader(
								new InputStreamReader(sock.getInputStream()));
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);

			// write message to port
			// format is: "msgType: iden" where msgType is INIT UPDATE QUIT
			String msg = type + ": " + iden_;

			out.println(msg);
			out.flush();


			// get response from port
			String response;
			response = in.readLine();

			return response;
		}
		finally {
			sock.close();
		}
	}

	public void runHeartbeat() {
		debugPrint("UNQ  " + iden_ + " running heartbeat");
		heartbeat_ = new AppHeartbeat();
	}

	public void runRegistry() {
		debugPrint("UNQ  " + iden_ + " starting registry on port " + port_);
		registry_ = new AppRegistry(iden_,port_);
	}

	public int port() { return port_; }

	public void quit() {
		debugPrint("UNQ  " + iden_ + " quitting");
		// Only a client sends QUIT; the instance that owns the registry stops it instead.
		if (registry_ == null) {
			if (heartbeat_ != null) {
				heartbeat_.stop();
			}
			debugPrint("UNQ  " + iden_ + " sending quit message");
			try {
				send(QUIT);
			}
			catch (IOException se) {
				debugPrint("UNQ  I/O exception");
				if (DEBUG) {
					se.printStackTrace(System.out);
				}
			}
		}
		else {
			debugPrint("UNQ  " + iden_ + " stopping registry");
			registry_.stop();
		}
	}

	protected static void debugPrint(String msg) {
		if (DEBUG) {
			System.out.println(msg);
		}
	}

	public static void main( String[] args ) {
		// Constructing does not run the check; only start() contacts or starts a registry.
		new UniqueApp(3333);
		while(true) {
			try {
			    //code to run the "application" goes here...
			    Thread.currentThread().sleep(3000);
			}
			catch (InterruptedException ie) {
			    ie.printStackTrace(System.out);
			    // else keep going
			}
		}
	}
}
