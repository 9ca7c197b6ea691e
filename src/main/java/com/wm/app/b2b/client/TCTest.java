/*
 * Drives a transaction context from the command line: main connects a TContext to a server, then
 * runs either one command taken from the arguments or a loop of commands read from stdin, handing
 * each to perform. perform maps a command word onto one TContext call, such as starting, chaining,
 * invoking, submitting, retrieving or ending a transaction. Invoke, send and submit use the shared
 * static service name and input values that the set and data commands change. The auto command
 * runs the scripted doWork sequence on the calling thread and in three more threads, all against
 * the same context. lastTid remembers the tid last started or typed, so that in stdin mode the
 * word "tid" can stand for it.
 */
package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Debug;
import com.wm.util.Values;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class TCTest extends Thread {
	/**
	 * The same context instance is shared by every worker that threadTest creates.
	 */
	TContext tc;
	
	public TCTest(TContext tc) {
		this.tc = tc;
	}
	
	public void run() {
		try {
			doWork(tc);
		}
		catch (Exception ex) {
			// Redirecting stderr is process-wide, so the trace and any later error output of every
			// thread go to stdout; exiting with -1 also ends the other workers.
			System.setErr(System.out);
			ex.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * The literal word that main's stdin loop replaces with lastTid.
	 */
	static final String TID = "tid";

	/**
	 * Written by start and chain in perform and by main's stdin loop, and read only by that loop.
	 */
	static String lastTid;
	
	/**
	 * Default interface and service for invoke, send and submit until a set command replaces them.
	 */
	static String ifc = "pub.web";
	static String svc = "documentToRecord";
	
	/**
	 * Default inputs for invoke, send and submit; a data command with no key replaces them with an
	 * empty set.
	 */
	static Values data = new Values();
	static {
		data.put("msg", "howdy");
		data.put("talisman", "666");
		data.put("$xmldata", "<invoice><item>tutu</item><user>sampleuser</user></invoice>");
	}
	
	/**
	 * main sets this to null unless the first argument is exactly "-i", which suppresses both the
	 * prompt and the usage listing.
	 */
	public static String PS1 = "> ";
		
	public static void printUsage() {
		System.out.println("usage: TCTest [-[i]] | [ start | chain <tid> | end <tid> | ");
	    System.out.println("\tinvoke <tid> | submit <tid> | send <tid> |");
	    System.out.println("\tretrieve <tid> [block] | restart <tid> | dump | data | ");
	    System.out.println("\tstatus <tid> | rmtid <tid> | followid <tid> | ");
	    System.out.println("\tresetLog <logfile> | resetMgr <joblog> <logfile> | ");
	    System.out.println("\tset <ifc> <svc> | data <key> <val> | auto ]");
	    System.out.println("\t[ -debug <level> ]");
	    System.out.println();
	    System.out.println("In interactive mode, 'tid' uses last entered tid value");
	    System.out.println();
	    System.out.println("       -\t\t\tTake input from stdin");
	    System.out.println("       -i\t\t\tInteractive mode");
	    System.out.println();
	    System.out.println("       set\t<ifc> <svc>\tset service to invoke");
	    System.out.println("       data\t<key> <val>\tadd data to inputs; no args reset inputs");
	    System.out.println("       start\t<ttl>\t\tcreate a transaction with optional time-to-live");
	    System.out.println("\t\t\t\tand return a new tid");
	    System.out.println("       chain\t<tid> <ttl>\tcreate a chained transaction with a");
	    System.out.println("\t\t\t\ttime-to-live and return a new tid");
	    System.out.println("       end\t<tid>\t\tcleanup/delete transaction");
	    System.out.println("       invoke\t<tid>\t\tperform synchronous service invocation");
	    System.out.println("       submit\t<tid>\t\tperform asynchronous service invocation");
	    System.out.println("       retrieve\t<tid> <block>\tperform asynchronous data retrieval,");
	    System.out.println("\t\t\t\toptionally block");
	    System.out.println("       send\t<tid>\t\tperform asynchronous one-way service invocation");
	    System.out.println("       restart\t<tid>\t\trestart an expired/failed transaction");
	    System.out.println("       rmtid\t<tid>\t\tget remote transaction id");
	    System.out.println("       followid\t<tid>\t\tget follow transaction id");
	    System.out.println("       dump\t\t\tlist all existing transactions");
	    System.out.println("       status\t<tid>\t\tdisplay transaction status");
	    System.out.println("       resetLog\t< file>\t\treset log file");
	    System.out.println("       resetMgr\t<jobdir><logfile>\treset job mgr");
	    System.out.println();
	    System.out.println("       auto\t\t\tautomatic threaded test");
	    System.out.println();
	    System.out.println("       -debug\t<level>\t\tSpecify debug level");
	}

	/**
	 * Four copies of doWork run at once against one context; the joins make this return only after
	 * the three started threads have finished.
	 */
	public static void threadTest(TContext tc) throws Exception {
		TCTest w = new TCTest(tc);
		TCTest w1 = new TCTest(tc);
		TCTest w2 = new TCTest(tc);
		w.start();
		w1.start();
		w2.start();
		doWork(tc);
		w.join();
		w1.join();
		w2.join();
	}

	public static void doWork(TContext tc) throws Exception {
		String tid = null;
		Values in = null;
		Values out = null;

		// Scripted sequence: synchronous invokes, a one-way send, four asynchronous submits
		// retrieved out of order, then a three-link chain, with job dumps between the stages.
		tc.dumpJobs();
		tid = tc.startTx(3L);
		out = tc.invokeTx(tid, "wm.server", "ping", new Values());
		System.out.println("out=" + out.toString());
		tc.endTx(tid);
		tid = tc.startTx(3L);
		in = new Values();
		in.put("nsName", "pub.remote:invokeTX");
		out = tc.invokeTx(tid, "wm.server.ns", "isNameValid", in);
		System.out.println("OUT======" + out.toString());
		tc.endTx(tid);

      // The cursor is destroyed before the document is passed to invokeTx.
      IData id = IDataFactory.create();
      IDataCursor idc = id.getCursor();
      idc.insertAfter("key", "v1");
      idc.insertAfter("other", "vo");
      idc.insertAfter("key", "v2");
      idc.insertAfter("$xmldata", "<invoice><item>tutu</item><user>sampleuser</user></invoice>");
      idc.destroy();
      tid = tc.startTx(3L);
      IData od = tc.invokeTx(tid, "pub.web", "documentToRecord", id);
      System.out.println("Result IData=> "+od);
		tc.endTx(tid);

		// This one-way transaction is never ended here.
		tid = tc.startTx(3L);
		System.out.println("Fire-and-forget tid=" + tid);
		tc.sendTx(tid, "wm.server", "ping", new Values());

		// Each of the four transactions is started with a different ttl, from 3 to 6.
		String tid1 = tc.startTx(3L);
		String tid2 = tc.startTx(4L);
		String tid3 = tc.startTx(5L);
		String tid4 = tc.startTx(6L);

		System.out.println("Started 4 jobs");
		tc.dumpJobs();

		tc.submitTx(tid1, "wm.server", "ping", new Values());
		tc.submitTx(tid2, "wm.server", "ping", new Values());
		tc.submitTx(tid3, "wm.server", "ping", new Values());
		tc.submitTx(tid4, "wm.server", "ping", new Values());

		System.out.println("Submitted 4 jobs");
		tc.dumpJobs();

		// Blocking retrieves in the order 2, 4, 1, which differs from submit order; tid3 is
		// collected later by polling.
		out = tc.retrieveTx(tid2, true);
		System.out.println("out=" + out.toString());
		out = tc.retrieveTx(tid4, true);
		System.out.println("out=" + out.toString());
		out = tc.retrieveTx(tid1, true);
		System.out.println("out=" + out.toString());

		tc.endTx(tid2);
		tc.endTx(tid4);
		tc.endTx(tid1);

		System.out.println("Retrieved/Ended 3 jobs");
		tc.dumpJobs();

		// A non-blocking retrieve returns null until a result is ready, so this loops without
		// pause until it is.
		do {
			out = tc.retrieveTx(tid3, false);
		}
		while (out == null);
		System.out.println("out=" + out.toString());
		tc.endTx(tid3);

		System.out.println("Retrieved/Ended 1 job");
		tc.dumpJobs();

		String[] tids = new String[3];
		// Each later tid is chained to the one before it, so tids[2] follows tids[1], which
		// follows tids[0].
		tids[0] = tc.startTx(3L);
		tids[1] = tc.startTx(tids[0], 4L);
		tids[2] = tc.startTx(tids[1], 5L);

		System.out.println("Started 3 chained jobs:");
		System.out.println(tids[0] + ": chained wait (" + tc.getChainedTxId(tids[0]) + ")");
		System.out.println(tids[1] + ": chained wait (" + tc.getChainedTxId(tids[1]) + ")");
		System.out.println(tids[2] + ": chained wait (" + tc.getChainedTxId(tids[2]) + ")");

		System.out.println("Submit third job");
		// The last link of the chain is submitted first, and the chained ids are printed before
		// and after each step.
		tc.submitTx(tids[2], "wm.server", "ping", new Values());

		System.out.println(tids[0] + ": chained wait (" + tc.getChainedTxId(tids[0]) + ")");
		System.out.println(tids[1] + ": chained wait (" + tc.getChainedTxId(tids[1]) + ")");
		System.out.println(tids[2] + ": chained wait (" + tc.getChainedTxId(tids[2]) + ")");

		System.out.println("Invoke first job: " + tc.invokeTx(tids[0], "wm.server", "ping", new Values()));

		System.out.println(tids[0] + ": chained wait (" + tc.getChainedTxId(tids[0]) + ")");
		System.out.println(tids[1] + ": chained wait (" + tc.getChainedTxId(tids[1]) + ")");
		System.out.println(tids[2] + ": chained wait (" + tc.getChainedTxId(tids[2]) + ")");

		// Non-blocking, so the printed result may be null while the earlier link is unfinished.
		System.out.println("Try to retrieve third job:" + tc.retrieveTx(tids[2], false));

		System.out.println("Invoke second job:" + tc.invokeTx(tids[1], "wm.server", "ping", new Values()));

		System.out.println(tids[0] + ": chained wait (" + tc.getChainedTxId(tids[0]) + ")");
		System.out.println(tids[1] + ": chained wait (" + tc.getChainedTxId(tids[1]) + ")");
		System.out.println(tids[2] + ": chained wait (" + tc.getChainedTxId(tids[2]) + ")");

		System.out.println("Retrieve third job:" + tc.retrieveTx(tids[2]));

		tc.endTx(tids[0]);
		tc.endTx(tids[1]);
		tc.endTx(tids[2]);
	}

	/**
	 * Runs a single command from the arguments, or reads commands from stdin
	 * when the first argument starts with '-'.
	 */
	public static void main(String[] args) throws Exception {
		// With no arguments, print usage and exit with -1.
		if (args.length < 1) {
			printUsage();
			System.exit(-1);
		}

		// Any first argument beginning with '-', including "-debug", selects stdin mode.
		boolean useStdin = args[0].startsWith("-");

		if (!args[0].equals("-i")) {
			PS1 = null;
		}

		Debug.setLevel(0);

		// Every "-debug" pair is applied in turn, so the last one sets the level.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-debug")) {
				Debug.setLevel(Integer.parseInt(args[i + 1]));
			}
		}

		// In stdin mode these positional values are overwritten by each line read.
		String command = args[0];
		String arg1 = null;
		if (args.length > 1) {
			arg1 = args[1];
		}
		String arg2 = null;
		if (args.length > 2) {
			arg2 = args[2];
		}

		TContext tc = null;

		try {
			// Job directory and log file are relative to the working directory; any failure here
			// prints the message and exits with -1.
			TContext.init("./jobs", "./tx.log");
			tc = new TContext();
			tc.connect("localhost:5555", "Administrator", "manage");
		}
		catch (Exception ex) {
			System.out.println("Error: " + ex.getMessage());
			System.exit(-1);
		}
		if (useStdin) {
			String cmd = null;
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			if (PS1 != null) {
				printUsage();
				System.out.print(PS1);
			}
			cmd = in.readLine();
			// Reads until end of input or a line equal to "quit" in any case.
			while (cmd != null && !cmd.equalsIgnoreCase("quit")) {
				// Tokens after the third are ignored; a blank line leaves command null, so nothing
				// runs, but the prompt is printed again.
				StringTokenizer st = new StringTokenizer(cmd);
				if (st.hasMoreTokens()) {
					command = st.nextToken();
				}
				else {
					command = null;
				}
				if (st.hasMoreTokens()) {
					arg1 = st.nextToken();
				}
				else {
					arg1 = null;
				}
				if (st.hasMoreTokens()) {
					arg2 = st.nextToken();
				}
				else {
					arg2 = null;
				}

				if (command != null) {
					// For every command except start, an arg1 of "tid" becomes lastTid if one is
					// known, and any other arg1 becomes the new lastTid. Example: "submit 42"
					// stores 42, then "retrieve tid block" runs a blocking retrieve on 42.
					if (!command.equals("start") && arg1 != null) {
						if (arg1.equals(TID) && lastTid != null) {
							arg1 = lastTid;
						}
						else {
							lastTid = arg1;
						}
					}
					perform(tc, command, arg1, arg2);
				}
				if (PS1 != null) {
					System.out.print(PS1);
				}
				cmd = in.readLine();
			}
		}
		else {
			// Single-command mode runs the command once, then falls through to disconnect.
			TCTest.perform(tc, command, arg1, arg2);
		}
		try {
			// Disconnect the session before shutting the context down.
			tc.disconnect();
			TContext.shutdown();
		}
		catch (Exception ex) {
			System.out.println("Error: " + ex.getMessage());
			System.exit(-1);
		}
	}

	/**
	 * Executes one command against the transaction context.
	 */
	public static void perform(TContext tc, String command, String arg1, String arg2) {
		String tid = null;
		Values in = null;
		Values out = null;

		try {
			// command is never null here: main checks it before calling, and a single argument always
			// supplies one.
			if (command.equals("invoke")) {
				// arg1 is the tid; the service and inputs come from the shared static fields.
				out = tc.invokeTx(arg1, ifc, svc, data);
				System.out.println("out=" + out.toString());
			}
			else if (command.equals("start")) {
				// The ttl defaults to "5"; a non-numeric value throws NumberFormatException, which
				// the catch below prints.
				if(arg1 == null) {
					arg1 = "5";
				}
				tid = tc.startTx(new Integer(arg1).intValue(), 2);
				lastTid = tid;
				System.out.println("Started tid=" + tid + " with ttl of " + arg1 +
						" minutes");
			}
			else if (command.equals("chain")) {
				// chain needs the tid of the transaction the new one will follow, with an optional
				// ttl as arg2.
				if(arg1 == null) {
					System.out.println("Must supply a tid");
				}
				else {
					if(arg2 == null) {
						arg2 = "5";
					}
					tid = tc.startTx(arg1, new Integer(arg2).intValue(), 2);
					lastTid = tid;
					System.out.println("Started chained tid=" + tid + " with ttl of " + arg2 +
							" minutes to follow tid=" + arg1);
				}
			}
			else if (command.equals("set")) {
				// A set with missing arguments leaves ifc or svc null.
				ifc = arg1;
				svc = arg2;
			}
			else if (command.equals("data")) {
				if(arg1 == null) {
					data = new Values();
				}
				else {
					data.put(arg1, arg2);
				}
			}
			else if (command.equals("end")) {
				tc.endTx(arg1);
			}
			else if (command.equals("restart")) {
				tc.restartTx(arg1);
			}
			else if (command.equals("dump")) {
				tc.dumpJobs();
			}
			else if (command.equals("send")) {
				tc.sendTx(arg1, ifc, svc, data);
			}
			else if (command.equals("submit")) {
				tc.submitTx(arg1, ifc, svc, data);
			}
			else if (command.equals("retrieve")) {
				// Any second token makes the retrieve blocking; for example, "retrieve 42 no"
				// still blocks.
				boolean block = arg2 != null;
				out = tc.retrieveTx(arg1, block);
				if (out == null) {
					System.out.println("No data returned");
				}
				else {
					System.out.println("out=" + out.toString());
				}
			}
			else if (command.equals("status")) {
				// Prints the status text followed by its value in parentheses.
				System.out.println(tc.getTxStatus(arg1) + " (" + tc.getTxStatusVal(arg1) + ")");
			}
			else if (command.equals("data")) {
				System.out.println(tc.getTxData(arg1));
			}
			else if (command.equals("rmtid")) {
				String id = tc.getRemoteTxId(arg1);
				if (id == null) {
					System.out.println("No rmt id");
				}
				else {
					System.out.println("Rmt tid=" + id);
				}
			}
			else if (command.equals("followid")) {
				String id = tc.getChainedTxId(arg1);
				if (id == null) {
					System.out.println("No follow id");
				}
				else {
					System.out.println("Follow tid=" + id);
				}
			}
			else if (command.equals("resetLog")) {
				TContext.resetLogFile(arg1);
			}
			else if (command.equals("resetMgr")) {
				// Shuts the context down with true before re-creating the job manager from the
				// given job directory and log file.
				TContext.shutdown(true);
				TContext.resetJobMgr(arg1, arg2);
			}
			else if (command.equals("auto")) {
				threadTest(tc);
			}
			else {
				// Any unrecognised command only prints the usage text.
				printUsage();
			}
		}
		catch (Exception ex) {
			System.out.println("Error: " + ex.getMessage());
		}
	}
}
