package com.wm.app.b2b.util.tx;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.Codable;

/**
 * Base class for transactional jobs.
 */
public class TXJob implements Codable, IDataPortable {

	/**
	 * Message ids passed to the journal logger, one for each lifecycle change: create, start,
	 * reset, done and fail.
	 */
	public static final int	TRXJOB0001	= 1;
	public static final int	TRXJOB0002	= 2;
	public static final int	TRXJOB0003	= 3;
	public static final int	TRXJOB0004	= 4;
	public static final int	TRXJOB0005	= 5;

        private static String self = "TXJob";

	/**
	 * Job has not been started and does not currently have an owner.
	 */
	public static final int NEW = 0;

	/**
	 * Job is in progress.  It either has an owner or there is an exception
	 * with the owner.
	 */
	public static final int PENDING = 1;

	/**
	 * Job has been completed
	 */
	public static final int DONE = 2;

	/**
	 * Job failed
	 */
	public static final int FAILED = 3;

	/**
	 * Status strings
	 */
	protected static final String[] statusMsg = {
					"NEW", "PENDING", "DONE", "FAILED" };

	/**
	 * Unknown state.
	 */
	public static final int UNKNOWN = -1;
	public static final String UNKNOWN_STR = "UNKNOWN";

	protected String	tid;		// transaction id
	protected long		ttl;		// life in milliseconds
	protected long		timeCreated;	// tx creation time
	protected int		status; 	// NEW,PENDING,DONE,FAILED,UNKNOWN
	protected long		timeUpdated;	// last tx update time
	protected IData		data;		// optional result data
	protected String	owner;		// task executing the job
	/**
	 * Set by setFileMode, or by setValue when non-null data arrives. It controls whether getValue
	 * exposes "data".
	 */
	protected boolean	fileMode;	// returning data in tx file results

	/**
	 * Invoking server
	 */
	protected String gInvokedServer;

	/**
	 * Port invoking server is using
	 */
	protected String gInvokedPort;

	/**
	 * Empty constructor.
	 */
	public TXJob () {
	}

	/**
	 * Creates a new transactional job.
	 *
	 * @param tid is the transactional id.
	 * @param ttl is the job time to live in millis.
	 */
	public TXJob (String tid, long ttl) {
		this.tid = tid;
		this.ttl = ttl;
		status = NEW;
		// ttl is measured from this time. Both reset and the constructor restart the clock
		// together with timeUpdated.
		timeCreated = System.currentTimeMillis();
		timeUpdated = timeCreated;
                JournalLogger.logDebugPlus(3, TRXJOB0001, 
                    Debug2.FAC_TRXJOB, getStatusMsg()); 
	}

	/**
	 * Indicates the 'data' field should be enclosed within a separate
	 * (i.e. file version of data) object for return purposes.
	 */
	public void setFileMode() {
		fileMode = true;
	}

	/**
	 * Get the transaction id.
	 *
	 * @return the transaction id.
	 */
	public String getTid() {
		return tid;
	}

	/**
	 * Get the status (an int).
	 *
	 * @return the status as an int.
	 */
	public int getStatusVal() {
		return status;
	}
	/**
	 * Get the status (a string).
	 *
	 * @return the status as a String.
	 */
	public String getStatus() {
		// Only valid for status values 0 to 3, since it indexes statusMsg directly.
		return statusMsg[status];
	}
	/**
	 * Get the status msg.
	 *
	 * @return " tid=&lt;tid&gt; (NEW)"
	 */
	public String getStatusMsg() {
                StringBuffer b = new StringBuffer(" tid=").append(tid);
                b.append(" (").append(statusMsg[status]).append(")");
		return b.toString();
	}

	/**
	 * Get the job's ttl.
	 *
	 * @return the ttl in milliseconds.
	 */
	public long getTtl() {
		return ttl;
	}

	/**
	 * Get the result data if applicable.
	 *
	 * @return the data object if applicable; null otherwise.
	 */
	public IData getData() {
		return data;
	}

	/**
	 * Use this method blow away the transactional jobs data
	 * members
	 */
	public void resetData() {
		data = null;
	}

	/**
	 * Get the job's creation time.
	 *
	 * @return the creation time in millis since midnight, January 1, 1970 UTC.
	 */
	public long getTimeCreated() {
		return timeCreated;
	}

	/**
	 * Get the job's udpated time.
	 *
	 * @return the update time in millis since midnight, January 1, 1970 UTC.
	 */
	public long getTimeUpdated() {
		return timeUpdated;
	}

	/**
	 * Set the invoking server.
	 */
	public void setInvokedServer(String server) {
		gInvokedServer = server;
	}

	/**
	 * Get the invoking server
	 *
	 * @return the invoking server.
	 */
	public String getInvokedServer() {
		return gInvokedServer;
	}

	/**
	 * Set the invoking port.
	 */
	public void setInvokedPort(String port) {
		gInvokedPort = port;
	}

	/**
	 * Get the invoking port value.
	 *
	 * @return the invoking port value
	 */
	public String getInvokedPort() {
		return gInvokedPort;
	}

	/**
	 * Returns true if status is NEW; false otherwise.
	 */
	public boolean isNew() {
		return isStatus(NEW);
	}

	/**
	 * Returns true if status is pending; false otherwise.
	 */
	public boolean isPending() {
		return isStatus(PENDING);
	}

	/**
	 * Returns true if job belongs to owner; false otherwise.
	 *
	 * Only non-done transactional jobs have owners.
	 *
	 * @param owner is the transactional manager id.
	 */
	public boolean isMine(String owner) {
		// A job has no owner after done, fail or reset, and also when started through start(),
		// which passes null.
		if (this.owner == null)
			return false;

		return  this.owner.equals(owner);
	}

	/**
	 * Returns true if status is done; false otherwise.
	 */
	public boolean isDone() {
		return isStatus(DONE);
	}

	/**
	 * Returns true if status is failed; false otherwise.
	 */
	public boolean isFailed() {
		return isStatus(FAILED);
	}

	/**
	 * Returns true if status is failed or done; false otherwise.
	 */
	public boolean isComplete() {
		// Complete means a terminal state. PENDING and NEW both return false.
		if ((status == FAILED) || (status == DONE))
			return true;

		return false;
	}

	/**
	 * Returns true if status matches given status; false otherwise.
	 */
	private boolean isStatus(int match) {
		if (status == match)
			return true;

		return false;
	}

	/**
	 * Returns true if job time to live has expired.
	 */
	public boolean isExpired() {
		// Expiry counts from timeCreated, not timeUpdated, so restarting a job does not extend its
		// life; only reset does. For example, with ttl 60000 and creation at time T, the job is
		// expired at T+60001.
		if (System.currentTimeMillis() - timeCreated > ttl)
			return true;

		return false;
	}

	/**
	 * Starts the job.
	 */
	public void start() {
		start(null);
	}

	/**
	 * Starts the job.
	 *
	 * @param owner is the transactional manager.
	 */
	public void start(String owner) {
		status = PENDING;
		this.owner = owner;
		timeUpdated = System.currentTimeMillis();
		JournalLogger.logDebugPlus(3, TRXJOB0002, 
                        Debug2.FAC_TRXJOB, getStatusMsg()); 
	}

	/**
	 * Resets the job so that it can be restarted.
	 */
	public void reset() {
		status = NEW;
		// Clearing the owner makes isMine false for every caller until the next start.
		owner = null;
		timeCreated = System.currentTimeMillis();
		timeUpdated = timeCreated;
		JournalLogger.logDebugPlus(3, TRXJOB0003, 
                    Debug2.FAC_TRXJOB, getStatusMsg()); 
	}

	/**
	 * Fulfilled (done) the job with result data.
	 *
	 * @param data is the result data.
	 */
	public void done(IData data) {
		// done stores the data, but getValue still returns it only when fileMode is set.
		this.data = data;
		status = DONE;
		owner = null;
		timeUpdated = System.currentTimeMillis();
		JournalLogger.logDebugPlus(3, TRXJOB0004, 
                    Debug2.FAC_TRXJOB, getStatusMsg()); 
	}

	/**
	 * Failed the job.
	 */
	public void fail() {
		status = FAILED;
		owner = null;
		timeUpdated = System.currentTimeMillis();
		JournalLogger.logDebugPlus(3, TRXJOB0005, 
                    Debug2.FAC_TRXJOB, getStatusMsg()); 
	}

	/**
	 * Returns the job as a string.
	 *
	 * @return the job as a string.
	 */
	public String toString() {
		StringBuffer	s = new StringBuffer("{ TXJob ");
		s.append(getStatusMsg()).append(" }");

		return s.toString();
	}

	/**
	 * Lists the value object property keys.
	 *
	 * @return the keys.
	 */
	public String[] getValueKeys() {
		// The order and names here drive both getValues and setValues, so any key added must be
		// handled in getValue and setValue too.
		String[] s = new String[9];
		s[0] = "tid";
		s[1] = "ttl";
		s[2] = "status";
		s[3] = "timeCreated";
		s[4] = "timeUpdated";
		s[5] = "data";
		s[6] = "owner";
		s[7] = "server";
		s[8] = "port"; 

		return s;
	}

	/**
	 * Returns the value of the specified key.
	 *
	 * @param key is the job property key. Possible keys are "tid",
	 *	"ttl" "status", "timeCreated", "timeUpdated", "data",
	 *	"owner", "server", and "port".
	 *
	 * @return the value of the given key.
	 */
	public Object getValue(String key) {
		if (key.equals("tid"))
			return tid;
		else
		if (key.equals("ttl"))
			return new Long(ttl);
		else
		if (key.equals("status"))
			return getStatus();
		else
		if (key.equals("timeCreated"))
			return new Long(timeCreated);
		else
		if (key.equals("timeUpdated"))
			return new Long(timeUpdated);
		else
		if (key.equals("data") && fileMode)
			return data;
		else
		if (key.equals("owner"))
			return owner;
		else
		if (key.equals("server"))
			return gInvokedServer;
		else
		if (key.equals("port"))
			return gInvokedPort;

		// Unknown keys read as null.
		return null;
	}

	/**
	 * Sets the value of the specified key.
	 *
	 * @param key is the job property key. Possible keys are "tid",
	 *	"ttl" "status", "timeCreated", "timeUpdated", "data",
	 *	"owner", "server", and "port".
	 * @param value is the job property value.
	 */
	public void setValue(String key, Object value) {
		if (key.equals("tid"))
			tid = (String)value;
		else
		if (key.equals("ttl"))
			ttl = (Long)value;
		else
		if (key.equals("status")) {
			// A status string matching no statusMsg entry, including "UNKNOWN", is read back as
			// NEW. The loop compares value itself, so a null value throws.
			String stat = (String) value;
			status = NEW;
			for (int i=0; i < statusMsg.length; i++) {
				if (value.equals(statusMsg[i])) {
					status = i;
				}
			}
			return;
		}
		else
		if (key.equals("timeCreated"))
			timeCreated = (Long)value;
		else
		if (key.equals("timeUpdated"))
			timeUpdated = (Long)value;
		else
		if (key.equals("data")) {
			data = (IData)value;
			if (data != null)
				fileMode = true;
		}
		else
		if (key.equals("owner"))
			owner = (String)value;
		else
		if (key.equals("server"))
			gInvokedServer = (String)value;
		else
		if (key.equals("port"))
			gInvokedPort = (String)value;
	}

	/**
	 * Sets the job from the given values.
	 *
	 * @param values contains the value properties that should not be null.
	 */
	protected void setValues(Values values) {
		// Every key is set, so a missing entry in values overwrites the current field with null,
		// or throws for the numeric keys.
		String[] keys = getValueKeys();

		for (int i = 0; i < keys.length; i++)
			setValue(keys[i], values.get(keys[i]));
	}

	/**
	 * Gets a value object equivalent to the internal job.
	 *
	 * @return the values.
	 */
	protected Values getValues() {
		Values	val = new Values();
		String[] keys = getValueKeys();

		for (int i = 0; i < keys.length; i++)
			val.put(keys[i], getValue(keys[i]));

		return val;
	}

	/**
	 * Gets a Data mapping of the transactional job.
	 *
	 * @return the data.
	 */
	public IData getAsData() {
		// Round trip: setFromData on this result rebuilds the job, except that data is lost unless
		// fileMode was set.
		return getValues().getIData();
	}

	/**
	 * Sets the transactional job from Data mapping.
	 *
	 * @param data is a the data mapping of the job; must not be null.
	 */
	public void setFromData(IData data) {
		setValues(Values.use(data));
	}
}
