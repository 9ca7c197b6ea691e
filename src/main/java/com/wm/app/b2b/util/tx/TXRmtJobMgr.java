package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.client.TContext;
import com.wm.app.b2b.util.tx.resources.TXJobExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.coder.Codable;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The client's outbound (guaranteed delivery) job manager. Jobs live in a TXJobStore under the
 * job directory named by watt.tx.jobdir, their steps are written to a TXJobLog, and each job is
 * delivered on a JobMgrThread through the TContext stored with it. A delivery that finds the
 * server unreachable is retried every RETRY_INTERVAL ms until it succeeds, its retry limit is
 * passed or its time to live runs out. Pending jobs found in the store at start are delivered
 * again. One manager serves the whole VM.
 */
public class TXRmtJobMgr {

    /** Pause between two deliveries of a job whose server was unreachable. */
    static final long RETRY_INTERVAL = 2000L;

    private static final Class BUNDLE = TXJobExceptionBundle.class;
    private static final String SELF = "TXRmtJobMgr";

    /**
     * The one manager of the VM; it is set and cleared only under the class lock.
     */
    private static TXRmtJobMgr mgr;

    private final TXJobStore store;
    private TXJobLog log;
    /**
     * Volatile: shutdown clears it from another thread, and the delivery loops and retrieveJob
     * waiters read it without a lock.
     */
    private volatile boolean enabled = true;
    private int users;
    /**
     * Maps a tid to the JobMgrThread delivering it. While a job has an entry, endJob and
     * restartJob refuse it.
     */
    private final Hashtable threads = new Hashtable();

    private TXRmtJobMgr(TXJobLog log) throws TXJobException {
        this.log = log;
        store = new TXJobStore(Config.getProperty("watt.tx.jobdir"));
        Hashtable loaded = store.loadJobs();
        for (Enumeration e = loaded.elements(); e.hasMoreElements();) {
            TXRmtJob job = (TXRmtJob) e.nextElement();
            // Only jobs still pending are picked up again; done and failed jobs stay in the store
            // for retrieval.
            if (job.isPending()) {
                write("RESTART", job);
                startThread(job);
            }
        }
    }

    /** Starts the manager; with audit set the job steps go to the server log only. */
    public static synchronized TXRmtJobMgr init(boolean audit) throws TXJobException {
        // With audit set the log is null, so write() records nothing until a reset method gives it
        // one.
        return init(audit ? null : new TXJobLog(Config.getProperty("watt.tx.logfile")));
    }

    /** Starts the manager logging to the stream, or to the file watt.tx.logfile when it is null. */
    public static synchronized TXRmtJobMgr init(OutputStream os) throws TXJobException {
        return init(os == null ? new TXJobLog(Config.getProperty("watt.tx.logfile")) : new TXJobLog(os));
    }

    public static synchronized TXRmtJobMgr init(Writer writer) throws TXJobException {
        return init(new TXJobLog(writer));
    }

    private static TXRmtJobMgr init(TXJobLog log) throws TXJobException {
        // A second init throws rather than replace the running manager and its threads.
        if (mgr != null) {
            throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_ALREADY_INITED, SELF);
        }
        mgr = new TXRmtJobMgr(log);
        return mgr;
    }

    /** The running manager, or null before init. */
    public static synchronized TXRmtJobMgr get() throws TXJobException {
        return mgr;
    }

    /**
     * Stops the manager. Unless forced, it first waits for the jobs being delivered now; forced,
     * it leaves them pending in the store for the next start.
     */
    public static void shutdown(boolean force) throws TXJobException {
        TXRmtJobMgr m;
        // The field is cleared under the lock before any waiting, so get() returns null at once
        // and a new init can run while this one stops.
        synchronized (TXRmtJobMgr.class) {
            m = mgr;
            mgr = null;
        }
        if (m == null) {
            return;
        }
        // Disabling first makes each delivery loop end after its current step, and each blocked
        // retrieveJob end at its next wake.
        m.enabled = false;
        // A clone is walked because delivering threads remove their own entries while this loop
        // runs.
        for (Enumeration e = ((Hashtable) m.threads.clone()).elements(); e.hasMoreElements();) {
            Thread t = (Thread) e.nextElement();
            if (force) {
                t.interrupt();
            } else {
                try {
                    t.join();
                } catch (InterruptedException ie) {
                    // If interrupted, it stops waiting for the rest but still shuts the store and
                    // closes the log.
                    break;
                }
            }
        }
        m.store.shutdown();
        if (m.log != null) {
            m.log.close();
        }
    }

    public synchronized void access() {
        users++;
    }

    public synchronized void release() {
        // An unmatched release never takes the count below zero.
        if (users > 0) {
            users--;
        }
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Creates a new job for the context and returns its transaction id. The time to live is in
     * minutes (TCTest's reading), 0 or less for none; retries 0 or less means no limit.
     */
    public String startJob(Codable context, String followTid, long ttl, int retries) throws TXJobException {
        String tid = TXJobId.get();
        // Minutes to ms, e.g. a ttl of 5 gives 300000. A ttl of 0 or less gives Long.MAX_VALUE,
        // which never runs out.
        TXRmtJob job = new TXRmtJob(tid, context, ttl > 0 ? ttl * 60000L : Long.MAX_VALUE);
        job.setFollowTid(followTid);
        job.setRetryLimit(retries);
        // False when the tid is already in the store.
        if (!store.addJob(tid, job)) {
            throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TXMGR_CREATE_DUPTRANSID, SELF, tid);
        }
        write("START", job);
        return tid;
    }

    /** Delivers the job's service call; the result is kept for retrieveJob. */
    public void executeJob(String tid, String ifc, String svc, IData data) throws TXJobException {
        submit(tid, ifc, svc, data, false);
    }

    /** Delivers the job's service call one way: no result is kept. */
    public void sendJob(String tid, String ifc, String svc, IData data) throws TXJobException {
        submit(tid, ifc, svc, data, true);
    }

    private void submit(String tid, String ifc, String svc, IData data, boolean oneWay) throws TXJobException {
        TXRmtJob job = job(tid);
        // The job's lock makes the new-to-started step happen once; a second submit of the same
        // tid gets DUP_REQ.
        synchronized (job.getObjectToSync()) {
            if (!job.isNew()) {
                throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TXMGR_DUP_REQ, SELF);
            }
            if (job.isExpired()) {
                throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TX_EXPIRED_TRANSACTION, SELF);
            }
            job.setOneWay(oneWay);
            job.start(ifc, svc, data);
            // The started state is stored before the thread runs, so a restart of the manager
            // finds the job pending.
            store.updateJob(job);
        }
        // Logging and the thread start happen outside the lock.
        write(oneWay ? "SEND" : "SUBMIT", job);
        startThread(job);
    }

    /**
     * The result of a job: waits for it with block set, else null while it is pending. A failed
     * or expired job throws.
     */
    public IData retrieveJob(String tid, boolean block) throws TXJobException {
        TXRmtJob job = job(tid);
        synchronized (job) {
            // It waits in RETRY_INTERVAL slices, so expiry and shutdown are seen even when no
            // notify comes. An interrupt ends the wait.
            while (block && !job.isComplete() && enabled) {
                if (job.isExpired()) {
                    throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TX_EXPIRED_RETR, SELF);
                }
                try {
                    job.wait(RETRY_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // A job that is neither failed nor done gets null here: not blocking, interrupted, or the
        // manager disabled.
        if (job.isFailed()) {
            throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TX_FAILED_TRANS, SELF);
        }
        if (!job.isDone()) {
            return null;
        }
        return store.getJobData(job);
    }

    /** Forgets the job; its stored data goes with it. */
    public void endJob(String tid) throws TXJobException {
        TXRmtJob job = job(tid);
        // A job with a delivering thread cannot be ended; it must finish or fail first.
        if (threads.containsKey(tid)) {
            throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TX_ACTIVE_TRANSACTION, SELF);
        }
        store.removeJob(tid);
        write("END", job);
    }

    /** Delivers a failed or stalled job again from the start. */
    public void restartJob(String tid) throws TXJobException {
        TXRmtJob job = job(tid);
        if (threads.containsKey(tid)) {
            throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TXMGR_RESTART_ACTIVEJOB, SELF);
        }
        // A null ifc means the job was never submitted, so there is no call to deliver again.
        if (job.getIfc() == null) {
            throw new TXJobException(BUNDLE, TXJobExceptionBundle.TXJOB_TXMGR_UNABLE_RESTART, SELF);
        }
        job.restart();
        store.updateJob(job);
        write("RESTART", job);
        startThread(job);
    }

    public Enumeration getJobIds() {
        return store.jobKeys();
    }

    public String getJobStatus(String tid) {
        // Unlike job(), an unknown tid gives UNKNOWN instead of throwing.
        TXJob job = (TXJob) store.viewJob(tid);
        return job == null ? TXJob.UNKNOWN_STR : job.getStatus();
    }

    public int getJobStatusVal(String tid) {
        TXJob job = (TXJob) store.viewJob(tid);
        return job == null ? TXJob.UNKNOWN : job.getStatusVal();
    }

    /** The data the job holds now: its input while pending, its result once done. */
    public IData getJobData(String tid) {
        TXJob job = (TXJob) store.viewJob(tid);
        try {
            return job == null ? null : store.getJobData(job);
        } catch (TXJobException e) {
            // A failed read gives null, the same as an unknown tid.
            return null;
        }
    }

    public String getRmtTid(String tid) {
        TXRmtJob job = (TXRmtJob) store.viewJob(tid);
        return job == null ? null : job.getRmtTid();
    }

    /** The transaction this one waits for, or null. */
    public String getChainedWait(String tid) {
        TXRmtJob job = (TXRmtJob) store.viewJob(tid);
        return job == null ? null : job.getFollowTid();
    }

    public synchronized void resetLogFile(String file) throws TXJobException {
        // The log is null when init ran with audit set; a reset then creates one.
        if (log == null) {
            log = new TXJobLog(file);
        } else {
            log.resetFile(file);
        }
    }

    public synchronized void resetLogStream(OutputStream os) throws TXJobException {
        if (log == null) {
            log = new TXJobLog(os);
        } else {
            log.reset(os);
        }
    }

    public synchronized void resetLogWriter(Writer writer) throws TXJobException {
        if (log == null) {
            log = new TXJobLog(writer);
        } else {
            log.reset(writer);
        }
    }

    private TXRmtJob job(String tid) {
        TXRmtJob job = (TXRmtJob) store.viewJob(tid);
        if (job == null) {
            // An unknown tid throws the unchecked TXJobIllegalArgumentException.
            throw new TXJobIllegalArgumentException(BUNDLE, TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, SELF, tid);
        }
        return job;
    }

    private void startThread(TXRmtJob job) {
        JobMgrThread t = new JobMgrThread(this, job);
        // The entry goes in before start(). Otherwise a fast thread could finish and remove its
        // entry before it was put, leaving a stale entry that blocks endJob and restartJob.
        threads.put(job.getTid(), t);
        t.start();
    }

    /**
     * Runs on the job's JobMgrThread: waits for the job it follows, then calls the service until
     * it answers or the job runs out of retries or time.
     */
    void deliver(TXRmtJob job) {
        try {
            job.setActive(true);
            IData input = store.getJobData(job);
            while (enabled && job.isPending()) {
                // A chained job waits until the job it follows is done. Each pause also checks its
                // own expiry.
                if (!followedDone(job)) {
                    pause(job);
                    continue;
                }
                try {
                    IData out = ((TContext) job.getContext()).clusterInvokeJob(job.getIfc(), job.getSvc(), input);
                    // A one-way call's result is dropped; finish then stores an empty IData.
                    finish(job, job.isOneWay() ? null : out, "DONE");
                    return;
                } catch (ServiceException e) {
                    // The service ran and failed: its error is the job's result.
                    IData err = IDataFactory.create(new Object[][] {
                        {"$errorType", e.getErrorType() == null ? e.getClass().getName() : e.getErrorType()},
                        {"$error", e.getMessage()}});
                    finish(job, err, "DONE");
                    return;
                } catch (TXJobException e) {
                    // The attempt is counted before the limit is checked.
                    job.retryFailed();
                    // A non-transient error fails the job at once. A transient one is retried
                    // until the retry limit or the time to live is passed.
                    if (!e.isTransient() || job.exceedsRetries() || job.isExpired()) {
                        job.fail();
                        store.updateJob(job);
                        write("FAILED", job);
                        notifyJob(job);
                        return;
                    } else {
                        store.updateJob(job);
                        write("RETRY", job);
                        pause(job);
                    }
                }
            }
        } catch (TXJobException e) {
            JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
        } finally {
            // a restart may already have handed the job to a new thread
            if (threads.remove(job.getTid(), Thread.currentThread())) {
                job.setActive(false);
            }
        }
    }

    private void finish(TXRmtJob job, IData out, String step) throws TXJobException {
        // A null result is stored as an empty IData, so a done job always has data.
        job.done(out == null ? IDataFactory.create() : out);
        store.updateJob(job);
        write(step, job);
        notifyJob(job);
    }

    /** True when the job follows none, or the one it follows is done. */
    private boolean followedDone(TXRmtJob job) {
        String follow = job.getFollowTid();
        // An empty follow tid counts as none.
        if (follow == null || follow.length() == 0) {
            return true;
        }
        TXJob prior = (TXJob) store.viewJob(follow);
        // A followed job missing from the store, for example one already ended, counts as done.
        return prior == null || prior.isDone();
    }

    /** Wakes the retrieveJob callers of a job that has ended; it no longer counts as being delivered. */
    private void notifyJob(TXRmtJob job) {
        // The entry is removed before waiters wake, so they can end or restart the job at once.
        job.setActive(false);
        threads.remove(job.getTid());
        synchronized (job) {
            job.notifyAll();
        }
    }

    private void pause(TXRmtJob job) {
        // Expiry is checked at every pause, so a chained or retrying job ends as EXPIRED rather
        // than waiting past its time to live.
        if (job.isExpired()) {
            job.fail();
            try {
                store.updateJob(job);
                write("EXPIRED", job);
            } catch (TXJobException e) {
                JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
            }
            notifyJob(job);
            return;
        }
        try {
            Thread.sleep(RETRY_INTERVAL);
        } catch (InterruptedException e) {
            // A forced shutdown: the loop ends, as the manager is disabled.
        }
    }

    private void write(String step, TXRmtJob job) {
        // No log is set when init ran with audit.
        if (log == null) {
            return;
        }
        try {
            log.write(step + " " + job);
        } catch (TXJobException e) {
            JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
        }
    }
}
