/*
 * Tracks one transaction job that runs on a remote server. It adds to TXJob a remote transaction
 * id, a follow-on id, the target interface and service, an opaque context, and a count of retries
 * checked against an optional limit. A job is built with a tid, context and ttl. start(ifc, svc,
 * data) records the target and then runs the base start(). Each failed attempt goes through
 * retryFailed(), which exceedsRetries() and isHeuristicFailure() later read, and restart() puts
 * the job back to PENDING. getValueKeys, getValue and setValue expose the persistent fields by
 * string key, appended to the base keys.
 */
package com.wm.app.b2b.util.tx;

import com.wm.data.IData;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.coder.Codable;

public class TXRmtJob extends TXJob {

	/**
	 * Journal codes logged here: 33 on construction, 34 in setRetryLimit, 35 or 36 from
	 * exceedsRetries, 37 on restart and 38 in retryFailed.
	 */
	public static final int TRXJOB0033 = 33;

	public static final int TRXJOB0034 = 34;

	public static final int TRXJOB0035 = 35;

	public static final int TRXJOB0036 = 36;

	public static final int TRXJOB0037 = 37;

	public static final int TRXJOB0038 = 38;

	private static String self = "TXRmtJob";

	/**
	 * needsRmtTid() treats null and "" alike as missing, and restart() sets this back to null.
	 */
	private String rmtTid;

	private String followTid;

	/**
	 * A limit of zero or less disables the check in exceedsRetries(), and toString() then leaves
	 * it out.
	 */
	private int retryLimit;

	/**
	 * Goes up by one only in retryFailed() and is reset to 0 by restart(); isRetry() is true once
	 * it is above zero.
	 */
	private int retries;

	private String ifc;

	private String svc;

	private boolean oneWay;

	private Codable context;

	/**
	 * Declared transient and left out of getValueKeys, so it is not among the values this class
	 * exposes for saving.
	 */
	private transient boolean active;

	private boolean isInvoked = false;

	/**
	 * This per-instance lock object is handed out to callers; no method in this class synchronizes
	 * on it.
	 */
	private Object syncObject = new Object();

	public Object getObjectToSync() {
		return syncObject;
	}

	public boolean isInvoked() {
		return isInvoked;
	}

	public void setInvoked(boolean flag) {
		isInvoked = flag;
	}

	/**
	 * Leaves every field at its default; setValue can fill them in one key at a time.
	 */
	public TXRmtJob() {
	}

	public TXRmtJob(String tid, Codable context, long ttl) {
		super(tid, ttl);
		this.context = context;
		JournalLogger.logDebugPlus(3, TRXJOB0033, Debug2.FAC_TRXJOB, getStatusMsg());
	}

	public void setRetryLimit(int limit) {
		retryLimit = limit;
		JournalLogger.log(TRXJOB0034, Debug2.FAC_TRXJOB, self + " " + getStatusMsg());
	}

	public void setRmtTid(String tid) {
		rmtTid = tid;
	}

	public String getRmtTid() {
		return rmtTid;
	}

	public boolean needsRmtTid() {
		if ((rmtTid != null) && !rmtTid.equals(""))
			return false;
		return true;
	}

	public void setFollowTid(String tid) {
		followTid = tid;
	}

	public String getFollowTid() {
		return followTid;
	}

	public String getIfc() {
		return ifc;
	}

	public String getSvc() {
		return svc;
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public void setOneWay(boolean oneWay) {
		this.oneWay = oneWay;
	}

	public Codable getContext() {
		return context;
	}

	public boolean isRetry() {
		if (retries > 0)
			return true;
		return false;
	}

	/**
	 * The comparison is strict. With retryLimit 3, retries 3 gives false and retries 4 gives true.
	 * Every call writes a journal entry.
	 */
	public boolean exceedsRetries() {
		if ((retryLimit > 0) && (retries > retryLimit)) {
			JournalLogger.logDebugPlus(3, TRXJOB0035, Debug2.FAC_TRXJOB, getStatusMsg());
			return true;
		}
		JournalLogger.logDebugPlus(3, TRXJOB0036, Debug2.FAC_TRXJOB, getStatusMsg());
		return false;
	}

	public boolean isHeuristicFailure() {
		if (!(isFailed())) {
			return false;
		}

		// Both times come from currentTimeMillis, so this is elapsed milliseconds. For example,
		// created 1000, updated 5000 and ttl 10000 gives 4000 <= 10000, so a failed job that is
		// under its retry limit counts as heuristic.
		if (!(exceedsRetries()) && ((timeUpdated - timeCreated <= ttl))) {
			return true;
		}
		return false;
	}

	public void start(String ifc, String svc, IData data) {
		this.ifc = ifc;
		this.svc = svc;
		// The target and payload are set before start() runs, so they are in place when the base
		// start logic sees the job.
		this.data = data;
		start();
	}

	public void restart() {
		status = PENDING;

		// Clearing the remote id makes needsRmtTid() true again, and both timestamps restart the
		// ttl window from now.
		rmtTid = null;
		retries = 0;
		timeCreated = System.currentTimeMillis();
		timeUpdated = timeCreated;
		JournalLogger.logDebugPlus(3, TRXJOB0037, Debug2.FAC_TRXJOB, getStatusMsg());
	}

	public void retryFailed() {
		retries += 1;
		timeUpdated = System.currentTimeMillis();
		JournalLogger.logDebugPlus(3, TRXJOB0038, Debug2.FAC_TRXJOB, getStatusMsg());
	}

	public String toString() {
		StringBuffer s = new StringBuffer("{ TXRmtJob ").append(getStatusMsg());
		s.append(" rmtTid=").append(rmtTid);
		s.append(" followTid=").append(followTid);
		if (retryLimit > 0) {
			s.append(" retryLimit=").append(retryLimit);
		}
		s.append(" ").append(ifc).append('/').append(svc).append(" }");
		return s.toString();
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String[] getValueKeys() {
		String[] s1, s;

		s1 = super.getValueKeys();
		String[] s2 = { "retryLimit", "retries", "ifc", "svc", "context", "rmtTid", "followTid", "oneWay" };

		// Base keys come first and the eight own keys follow, so the result length is s1.length +
		// 8.
		s = new String[s1.length + s2.length];
		System.arraycopy(s1, 0, s, 0, s1.length);
		System.arraycopy(s2, 0, s, s1.length, s2.length);

		return s;
	}

	public Object getValue(String key) {
		if (key.equals("retryLimit"))
			return new Integer(retryLimit);
		if (key.equals("retries"))
			return new Integer(retries);
		if (key.equals("ifc"))
			return ifc;
		if (key.equals("svc"))
			return svc;
		if (key.equals("context"))
			return context;
		if (key.equals("rmtTid"))
			return rmtTid;
		if (key.equals("followTid"))
			return followTid;
		if (key.equals("oneWay")) {
			// Unlike the other scalar values, oneWay is exposed as the string "true" or "false"
			// rather than a Boolean.
			return oneWay ? "true" : "false";
		}
		return super.getValue(key);
	}

	public void setValue(String key, Object value) {
		// The casts need Integer, String or Codable values. A wrong type throws
		// ClassCastException, and null for retryLimit or retries throws NullPointerException.
		if (key.equals("retryLimit"))
			retryLimit = ((Integer) value).intValue();
		else if (key.equals("retries"))
			retries = ((Integer) value).intValue();
		else if (key.equals("ifc"))
			ifc = ((String) value);
		else if (key.equals("svc"))
			svc = ((String) value);
		else if (key.equals("context"))
			context = ((Codable) value);
		else if (key.equals("rmtTid"))
			rmtTid = ((String) value);
		else if (key.equals("followTid"))
			followTid = ((String) value);
		else if (key.equals("oneWay")) {
			String tmp = (String) value;
			// Reads the string form written by getValue case-insensitively; null or any other text
			// gives false.
			oneWay = (tmp != null && tmp.equalsIgnoreCase("true"));
		} else
			super.setValue(key, value);
	}
}
