package com.wm.app.b2b.util.tx;

import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.net.UnknownHostException;

/**
 * Generates transaction ids from host, VM id, time and a counter, as laid out below.
 */
public class TXJobId {

	public static final int	TRXJOB0001	= 1;
	public static final int	TRXJOB0006	= 6;

        private static String self = "TXJobId";

	// The tid is built from:
	//
	//   host id    8 hex chars of the local host's hashCode()
	//   VM id      2 hex chars of watt.tx.vm.id (empty if not numeric)
	//   time stamp 4 hex chars of (millis >> 12) when a VM id is set,
	//              otherwise 8 hex chars of the low 31 bits of millis
	//   counter    at least 8 hex chars of a running sequence number
	//

	private static int nextId;
	private static String host;
	private static String port;

	static {
		try {
			// The hash is printed as hex; a negative hash already gives 8 characters, and pad
			// leaves those untouched.
			host = pad(4,Integer.toHexString(Config.getLocalHost().hashCode())).toString();
		} catch (UnknownHostException e) {
			JournalLogger.logError(TRXJOB0006, Debug2.FAC_TRXJOB, e); 
			host = "ABABABAB";
		}
		try {
			String pStr = Config.getProperty("63245", "watt.tx.vm.id");
			// A missing or non-numeric property throws NumberFormatException, which leaves the VM
			// id part empty and switches get to the longer time format.
			Integer pInt = new Integer(pStr);
			port  = pad(2,Integer.toHexString(pInt)).toString();
		} catch (NumberFormatException e) {
			JournalLogger.log(9998, Debug2.FAC_TRXJOB, e);
			port = new String();
		}
	}

	public static synchronized String get() {

		StringBuffer time = null;

		if (port.length() == 0) {
			// Without a VM id: the low 31 bits of millis, padded to 8 hex characters.
			time = pad(4,Long.toHexString((System.currentTimeMillis()&0x7fffffffL)));
		} else {
			// With a VM id: millis divided by 4096, keeping 16 bits, which gives 4 hex characters.
			// That value repeats every 65536 * 4096 ms, about 74.6 hours.
			time = pad(2,Long.toHexString((System.currentTimeMillis()>>12)&0xffffL));
		}

		StringBuffer tid = new StringBuffer(host).append(port);
		tid.append(time).append(pad(4,Integer.toHexString(nextId++)));

		// The counter never issues Integer.MAX_VALUE. After MAX_VALUE - 1 it wraps to 0, so ids
		// rely on the time part to stay distinct across wraps.
		if (nextId == Integer.MAX_VALUE) nextId = 0;

		return tid.toString();
	}

	/**
	 * Left-pads s with zeros to 2 * bytes characters. For example, pad(4, "1a") gives "0000001a".
	 * A longer s is returned unchanged, never truncated.
	 */
	private static StringBuffer pad(int bytes,String s) {
		int len = (bytes*2);
		int strlen = (s).length();

		if (strlen >= len) {
			return new StringBuffer(s);
		}

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < (len-strlen); i++) {
			sb.append("0");
		}
		sb.append(s);
		return sb;
	}



	public static void main(String[] args) {

		System.out.println(new StringBuffer().append("Host=").append(host).toString());
		System.out.println(new StringBuffer().append("Port=").append(port).toString());

		// Starts near the wrap point so the printed ids show the counter returning to 0.
		nextId = 0x7ffffffb;

		for (int i =0; i < 20; i++) {
			System.out.println(TXJobId.get());
		}

	}
}
