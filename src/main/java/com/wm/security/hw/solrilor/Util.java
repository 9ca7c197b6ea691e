package com.wm.security.hw.solrilor;

import com.solrilor.nfast.connect.ClientException;
import com.solrilor.nfast.connect.CommandTooBig;
import com.solrilor.nfast.connect.NFConnection;
import com.solrilor.nfast.marshall.M_Bignum;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Cmd_Args_RSAImmedVerifyEncrypt;
import com.solrilor.nfast.marshall.M_Cmd_Reply_RSAImmedSignDecrypt;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.M_Status;
import com.solrilor.nfast.marshall.MarshallTypeError;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Internal utilities for access to and manupulation of solriLor
 * crypto accellerator devices.
 * 
 * Warning: No class names, package names, or APIs within
 *          this source file should be considered final.
 *
 */
public class Util {
	
	// Flags used when opening the connection
	final static int CONN_FLAGS = NFConnection.flags_ForceClientID;
	
	// Trying to keep exception messages in one spot
	final static String COMMANDS_DONT_MATCH = "Reply received does not match submitted command";
	/**
	 * The 5 minute delay below is 1000 * 60 * 5 = 300000 ms.
	 */
	final static String NOT_CONNECTED = "No connection to accelerator";
	
	// The host name of the scs server at solriLor is constant
	// All we need to know is the port to connect to
	final static String HARDSERVER_PORT_PROPERTY = "watt.security.hw.solrilor.standardPort";
	
	// Delay at least this long between reconnect attempts
	final static long DELAY_CHECK = 1000l * 60l * 5l; 
	
	/** Set when the initial connection attempt failed */
	static boolean FailedInit;
	
	/** Is the connection functioning at the moment */
	static boolean IsConnected;
	
	/** Delay at least the end of this interval between checks */
	static long NextCheck;
	
	/** One connection instance used by the entire VM */
	static NFConnection Connection;
	
	/** 
	 * Initial the connection as needed.
	 */
	static void init() {
		// Always mark us as not connected
		IsConnected = false;
		// Resets both flags, so FailedInit reflects only the most recent init attempt.
		FailedInit = false;
		
		// Initial the connection
		openConnection();
		if (!IsConnected) FailedInit = true;
	}

	
	/**
	 * Open the connection if needed.
	 */
	static void openConnection() {
		// See if we have a setting for the scs server port.
		String port = Config.getProperty(HARDSERVER_PORT_PROPERTY);
		
		// Try to parse the port setting
		int scsPort = -1;
		// A missing, empty or unparseable port leaves scsPort at -1, which selects the default
		// constructor below; a configured value of "-1" does the same.
		if (port != null && port.length() > 0) {
			try {
				scsPort = Integer.parseInt(port);
			} catch (NumberFormatException nfe) {
				// The setting is ignored and the default port is used
				JournalLogger.logDebugPlus(2, 3, Debug2.FAC_SERVERCONFIG);
			}
		}
		
		// Connect to the scs server
		IsConnected = false;
		try {
			if (scsPort == -1) {
				// Provide default port 
				Connection = new NFConnection(CONN_FLAGS);
			} else {
				// Provide user specified port
				Connection = new NFConnection(
					CONN_FLAGS, 
					InetAddress.getByName("localhost"), 
					scsPort
				);
			}
			
			// All done
			IsConnected = true;
			// NextCheck is not reset on success; it only matters while IsConnected is false.
			JournalLogger.logDebugPlus(4, 5, Debug2.FAC_SERVERCONFIG);
		} catch(Exception e) {
			IsConnected = false;
			// Stops transact from retrying for the next 5 minutes after a failed connect.
			NextCheck = System.currentTimeMillis() + DELAY_CHECK;
			JournalLogger.logWarning(1, Debug2.FAC_SERVERCONFIG);
			JournalLogger.logDebugPlus(2, 2, Debug2.FAC_SERVERCONFIG, e.getMessage());
		}
	}
	
	/**
	 * Send a job to the accelerator for processing.
	 *
	 * @param command
	 *   solrilor command to transact
	 *
	 * @return
	 *   The result of the hsm command
	 *
	 * @exception ClientException
	 * @exception CommandTooBig
	 * @exception IOException
	 * @exception MarshallTypeError
	 */
	static M_Reply transact(M_Command command)
	throws ClientException, CommandTooBig, IOException, MarshallTypeError {
		// Before NextCheck, no connect is tried and callers get the same IOException type as a
		// transport failure.
		if(!IsConnected) {
			// Try to reconnect once the reconnect delay has passed
			if(System.currentTimeMillis() >= NextCheck) {
				openConnection();
			}
			
			// Simulate the failure from transact
			if(!IsConnected) {
				throw new IOException(NOT_CONNECTED);
			}
		}
		
		// Send a command to the card and wait for a reply
		M_Reply reply = null;
		try {
			// Only an IOException marks the connection down; ClientException, CommandTooBig and
			// MarshallTypeError leave it marked connected.
			reply = Connection.transact(command);
		} catch(IOException ioe) {
			IsConnected = false;
			try {
				// Errors while closing are ignored so the original IOException is the one
				// rethrown.
				Connection.close(true);
			} catch(Throwable t) {}
			
			// Delay at least this long till next connect attempt
			NextCheck = System.currentTimeMillis() + DELAY_CHECK;
			
			// Log an error
			JournalLogger.logDebugPlus(2, 4, Debug2.FAC_SERVERCONFIG, ioe.getMessage());
			throw ioe;
		}
		
		// Check that command is equal to reply
		if (reply.cmd != command.cmd) {
			// A reply for a different command is rejected before its status is read.
			throw new ClientException(COMMANDS_DONT_MATCH);
		}
	
		// If the status is not what we expect, throw an exception
		if (reply.status != M_Status.OK) {
			// Any non-OK status becomes a ClientException naming the command and the status.
			StringBuffer msg = new StringBuffer();
			msg.append(M_Cmd.toString(reply.cmd));
			msg.append(" returned status ");
			msg.append(M_Status.toString(reply.status));
			throw new ClientException(msg.toString());
		}
	
		// If no conditions apply, return the result
		return reply;
	}
	
	/**
	 * Process a RSA decrypt job on the accelerator.
	 * 
	 * @param key
	 *   An RSA private key.
	 *
	 * @param message
	 *   The BigInteger input
	 *
	 * @return
	 *   The result
	 *
	 * @exception ClientException
	 *   A problem has been encountered with the command indicated by the
	 *   attached client status.
	 *
	 * @exception IOException
	 *   A low level communications failure occurred.
	 */
	public final static BigInteger crypt(RSAPrivateCrtKey key, BigInteger message)
	throws ClientException, CommandTooBig, IOException, MarshallTypeError {
		// Sends only the CRT components (p, q, dmp1, dmq1, iqmp); the modulus and private exponent
		// are never passed to the device.
		M_Command command;
		command = new M_Command();
		command.cmd = M_Cmd.RSAImmedSignDecrypt;
		M_Cmd_Args_RSAImmedSignDecrypt args;
		command.args = args = new M_Cmd_Args_RSAImmedSignDecrypt();
		args.k_dmp1 = new M_Bignum(key.getPrimeExponentP());
		args.k_dmq1 = new M_Bignum(key.getPrimeExponentQ());
		args.k_iqmp = new M_Bignum(key.getCrtCoefficient());
		args.k_p = new M_Bignum(key.getPrimeP());
		args.k_q = new M_Bignum(key.getPrimeQ());
		args.m = new M_Bignum(message);
		M_Reply rep;
		M_Cmd_Reply_RSAImmedSignDecrypt reply;
		rep = transact(command);
		reply = (M_Cmd_Reply_RSAImmedSignDecrypt)rep.reply;
		// The accelerator's result is returned as a plain BigInteger.
		return reply.r.value;
	}

	/**
	 * Process a RSA encrypt job on the accelerator.
	 *
	 * @param key
	 *   An RSA public key.
	 *
	 * @param message
	 *   The BigInteger input
	 *
	 * @return
	 *   The result
	 *
	 * @exception ClientException
	 *   A problem has been encountered with the command indicated by the
	 *   attached client status.
	 *
	 * @exception IOException
	 *   A low level communications failure occurred.
	 */
	public final static BigInteger crypt(RSAPublicKey key, BigInteger message)
	throws ClientException, CommandTooBig, IOException, MarshallTypeError {
		M_Command command;
		command = new M_Command();
		command.cmd = M_Cmd.RSAImmedVerifyEncrypt;
		M_Cmd_Args_RSAImmedVerifyEncrypt args;
		command.args = args = new M_Cmd_Args_RSAImmedVerifyEncrypt();
		// The key must be an iaik.security.rsa.RSAPublicKey instance, or this cast throws
		// ClassCastException.
		args.k_e = new M_Bignum(((iaik.security.rsa.RSAPublicKey)key).getPublicExponent());
		args.k_n = new M_Bignum(((iaik.security.rsa.RSAPublicKey)key).getModulus());
		args.m = new M_Bignum(message);
		M_Reply rep;
		M_Cmd_Reply_RSAImmedSignDecrypt reply;
		rep = transact(command);
		reply = (M_Cmd_Reply_RSAImmedSignDecrypt)rep.reply;
		return reply.r.value;
	}
	
}
