/*
 * Resource bundle that maps message codes 9101 to 9147 to English text for job-manager and
 * transaction errors. Each public constant holds a code as a decimal string equal to a key in
 * contents, so callers can refer to a message by constant. getContents hands the table to the
 * B2BListResourceBundle base, and getProdComponent and getFacility supply fixed identifiers
 * alongside it. Some messages contain a {0} placeholder for one argument.
 */
package com.wm.app.b2b.util.tx.resources;

import com.wm.util.B2BListResourceBundle;

public class TXJobExceptionBundle extends B2BListResourceBundle {

	/**
	 * String.valueOf(9101) yields "9101", matching the first key in contents. A new constant needs
	 * a row with the same key, or lookups by that constant will not find text.
	 */
	public static final String TXJOB_SERVER_UNREACHABLE = String.valueOf(9101);

	public static final String TXJOB_TXMGR_SERVER_UNREACHABLE = String.valueOf(9102);

	public static final String TXJOB_TXMGR_INVOKE_ERROR = String.valueOf(9103);

	public static final String TXJOB_TXMGR_INVALID_TRANSID = String.valueOf(9104);

	public static final String TXJOB_TXMGR_UNABLE_RESTART = String.valueOf(9105);

	public static final String TXJOB_TXMGR_UNABLE_START = String.valueOf(9106);

	public static final String TXJOB_TXMGR_SVC_DISABLED = String.valueOf(9107);

	public static final String TXJOB_TXMGR_CREATE = String.valueOf(9108);

	public static final String TXJOB_TXMGR_RESET = String.valueOf(9109);

	public static final String TXJOB_TXMGR_USER_STREAM = String.valueOf(9110);

	public static final String TXJOB_TXMGR_RESET_LOGFILE = String.valueOf(9111);

	public static final String TXJOB_TXMGR_NOT_CUSTOM_STREAM = String.valueOf(9112);

	public static final String TXJOB_TXMGR_NOT_CUSTOM_WRITER = String.valueOf(9113);

	public static final String TXJOB_TXMGR_WRITE = String.valueOf(9114);

	/**
	 * The message for this code puts the duplicated transaction id into {0}.
	 */
	public static final String TXJOB_TXMGR_CREATE_DUPTRANSID = String.valueOf(9115);

	public static final String TXJOB_TXMGR_DUP_REQ = String.valueOf(9116);

	public static final String TXJOB_TXMGR_RESTART_ACTIVEJOB = String.valueOf(9117);

	public static final String TXJOB_TXMGR_CLEANUP = String.valueOf(9118);

	public static final String TXJOB_TXMGR_CLEAN_RESTART = String.valueOf(9119);

	/**
	 * Codes 9120 through 9123 each place the offending path in {0}.
	 */
	public static final String TXJOB_TXMGR_DIR_NOT_EXIST = String.valueOf(9120);

	public static final String TXJOB_TXMGR_NO_READ_ACCESS = String.valueOf(9121);

	public static final String TXJOB_TXMGR_NO_WRITE_ACCESS = String.valueOf(9122);

	public static final String TXJOB_TXMGR_NOT_DIR = String.valueOf(9123);

	public static final String TXJOB_TXMGR_OPEN_JOBSTORE = String.valueOf(9124);

	public static final String TXJOB_TXMGR_LOAD_NULL_DATA = String.valueOf(9125);

	public static final String TXJOB_TXMGR_LOAD_DATA = String.valueOf(9126);

	public static final String TXJOB_TXMGR_UPDATE = String.valueOf(9127);

	public static final String TXJOB_TXMGR_REMOVE_JOB = String.valueOf(9128);

	public static final String TXJOB_TXMGR_JOB_NOT_LOCKED = String.valueOf(9129);

	public static final String TXJOB_UNABLE_REMOVE_LOCK = String.valueOf(9130);

	/**
	 * Here {0} takes the tid whose lock could not be removed.
	 */
	public static final String TXJOB_UNABLE_REMOVE_LOCKTID = String.valueOf(9131);

	public static final String TXJOB_OUT_MGR_DISABLE = String.valueOf(9132);

	public static final String TXJOB_ALREADY_INITED = String.valueOf(9133);

	public static final String TXJOB_TXMGR_JOBS_SHUTDOWN = String.valueOf(9134);

	/**
	 * Codes from 9135 on are prefixed [Tx], while most earlier ones are prefixed [TxMgr] or
	 * [TXMgr].
	 */
	public static final String TXJOB_TX_FAILED_TRANS = String.valueOf(9135);

	public static final String TXJOB_TX_EXPIRED_TRANS = String.valueOf(9136);

	public static final String TXJOB_TX_EXPIRED_RETR = String.valueOf(9137);

	public static final String TXJOB_TX_NO_STREAM_SPECIFIED = String.valueOf(9138);

	public static final String TXJOB_TX_NO_OUTPUT_WRITER = String.valueOf(9139);
	
	public static final String TXJOB_TX_NO_PATH_SPECIFIED = String.valueOf(9140);

	public static final String TXJOB_TX_UNKNOWN_TRANSACTION = String.valueOf(9141);

	public static final String TXJOB_TX_EXPIRED_TRANSACTION = String.valueOf(9142);

	public static final String TXJOB_TX_DUPLICATE_TRANSACTION = String.valueOf(9143);

	public static final String TXJOB_TX_ENDED_TRANSACTION = String.valueOf(9144);

	public static final String TXJOB_TX_NEW_TRANSACTION = String.valueOf(9145);

	public static final String TXJOB_TX_ACTIVE_TRANSACTION = String.valueOf(9146);

	public static final String TXJOB_TX_NON_PENDING_TRANSACTION = String.valueOf(9147);

	/**
	 * Returns a fixed component string that the base bundle pairs with the facility number below.
	 */
	public String getProdComponent() {
		return "C";
	}

	/**
	 * Returns a fixed facility number.
	 */
	public int getFacility() {
		return 63;
	}

	/**
	 * Returns the shared static array itself, so any change a caller makes to it affects every
	 * later lookup.
	 */
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row is a {key, message} pair, and lookup goes by key rather than by position in the
	 * array.
	 */
	static final Object[][] contents = { { "9101", "Server Unreachable" }, { "9102", "[TXMgr] Server Unreachable" },
			{ "9103", "[TXMgr] Invoke Error" }, { "9104", "[TxMgr] Invalid Transaction Id" },
			{ "9105", "[TxMgr] Unable to restart transaction" }, { "9106", "[TxMgr] Unable to start transaction" },
			{ "9107", "[TxMgr] Service Disabled" }, { "9108", "[TxMgr] Create" },
			{ "9109", "[TxMgr] Reset - use file" }, { "9110", "[TxMgr] User stream" },
			{ "9111", "[TxMgr] Reset log file" }, { "9112", "[TxMgr] Not a custom stream" },
			{ "9113", "[TxMgr] Not a custom Output Writer" }, { "9114", "[TxMgr] Write" },
			{ "9115", "[TxMgr] Created duplicate transaction id={0}" },
			{ "9116", "[TxMgr] Duplicate request" }, { "9117", "[TxMgr] Restart active job" },
			{ "9118", "[TxMgr] Cleanup" }, { "9119", "[TxMgr] CleanRestart" },
			{ "9120", "[TxMgr] No such directory: {0}" }, { "9121", "[TxMgr] No read access to: {0}" },
			{ "9122", "[TxMgr] No write access to: {0}" }, { "9123", "[TxMgr] Not a directory: {0}" },
			{ "9124", "[TxMgr] Open/Load JobStore" }, { "9125", "[TxMgr] load null data" },
			{ "9126", "[TxMgr] loadData" }, { "9127", "[TxMgr] Update" }, { "9128", "[TxMgr] RemoveJob" },
			{ "9129", "[TxMgr] Job not locked on sweep" }, { "9130", "Unable to remove sweeper lock" },
			{ "9131", "Unable to remove lock tid={0}" }, { "9132", "Outbound job manager is disabled" },
			{ "9133", "Already initialized" }, { "9134", "[TxMgr] Active jobs on shutdown" },
			{ "9135", "[Tx] Failed transaction (heuristic)" }, { "9136", "[Tx] Expired transaction" },
			{ "9137", "[Tx] Expired retrieval" }, { "9138", "[TxMgr] No stream specified" },
			{ "9139", "[TxMgr] No Output Writer specified" }, { "9140", "[TxMgr] No path specified" },
			{ "9141", "[Tx] Unknown transaction" }, { "9142", "[Tx] Expired transaction" },
			{ "9143", "[Tx] Duplicate transaction" }, { "9144", "[Tx] Ended transaction" },
			{ "9145", "[Tx] New transaction" }, { "9146", "[Tx] Active transaction" },
			{ "9147", "[Tx] Non-pending transaction" } };
}
