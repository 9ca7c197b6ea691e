package com.wm.app.b2b.util.tx;

import com.wm.security.TrustManager;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.coder.Codable;

/**
 * The thread on which the outbound job manager delivers one job. While it runs, the SSL client
 * credentials are those of the job's own context (its "key" and "certChain" values), which
 * TxJobMgrTrustDecider reads from here.
 */
public class JobMgrThread extends Thread {

    private final TXRmtJobMgr mgr;
    private final TXRmtJob job;

    /**
     * The thread carries the job's tid in its name. It is a daemon, so a delivery that is still
     * retrying never keeps the VM alive; the job stays pending in the store.
     */
    JobMgrThread(TXRmtJobMgr mgr, TXRmtJob job) {
        super("TXJob " + job.getTid());
        this.mgr = mgr;
        this.job = job;
        setDaemon(true);
    }

    /** The job context's key and certificate chain, or null when it has none. */
    public Object getKeyAndChain() {
        Codable ctx = job.getContext();
        String key = ctx == null ? null : (String) ctx.getValue("key");
        // With no context or no key there is nothing to load, and null is returned.
        if (key == null) {
            return null;
        }
        try {
            return TrustManager.loadKeyAndChain(key, (String[]) ctx.getValue("certChain"));
        } catch (Exception e) {
            // A key or chain that fails to load is logged and gives null, as if there were none.
            JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
            return null;
        }
    }

    public void run() {
        mgr.deliver(job);
    }
}
