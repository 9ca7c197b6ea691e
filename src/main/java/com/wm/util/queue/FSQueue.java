/*
 * Keeps a persistent FIFO queue of Values in a directory: each item's data sits in a file-backed
 * hash under a generated id, while order and lease state exist only in an append-only text log
 * that is replayed at startup. Every state change is paired with a flushed log line and done under
 * the queue's monitor. A dequeue leases the head item, and the caller then calls commitDequeue,
 * which moves the data into the current archive hash, or rollbackDequeue, which puts the item back
 * at the head. checkpoint archives the log from time to time and starts a fresh one that re-adds
 * each waiting item.
 */
package com.wm.util.queue;

import com.wm.util.EncUtil;
import com.wm.util.Strings;
import com.wm.util.UUID;
import com.wm.util.Values;
import com.wm.util.queue.resources.QueueExceptionBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.StringTokenizer;

public class FSQueue implements Queue {

    /**
     * Action codes written as the first token of each log line and dispatched on in processLog;
     * Q_START_TIME carries the log's start millis where an item id would go.
     */
    static final int Q_ADD_ITEM = 0;
    static final int Q_LEASE_ITEM = 1;
    static final int Q_DELETE_ITEM = 2;
    static final int Q_RETURN_ITEM = 3;
    static final int Q_START_TIME = 4;

    File queueDir;
    File doneDir;
    FSValuesHash curQueue;
    FSValuesHash doneQueue;
    /**
     * Head and tail of the singly linked list of waiting items; leased items are unlinked, and
     * lastItem can go stale once the list empties, which q_add_item tolerates by testing firstItem
     * instead.
     */
    FSQueueItem firstItem;
    FSQueueItem lastItem;
    File queueLogFile;
    Writer queueLog;
    /**
     * inQueue counts items added and not yet committed, waiting or leased; leasedItems counts
     * those leased and neither committed nor returned.
     */
    int inQueue;
    int leasedItems;
    int dirLimit;
    /**
     * Commits since the current log began; together with queueStart it decides when checkpoint
     * rotates the log.
     */
    int txCompleted;
    long checkPointInterval;
    long queueStart;
    
    /** Create a file system queue in the specified directory.  If the
     *  directory does not exist, it will be created.
     */
    public FSQueue(File queueDir) throws IOException {
        // Defaults: rotate after 1800000 ms (30 minutes) or after more than 1000 commits.
        this(queueDir, 1800000, 1000);
    }

    /** Create a file system queue in the specified directory.  If the
     *  directory does not exist, it will be created.
     */
    public FSQueue(
        File queueDir,
        long checkPointInterval,
        int dirLimit
    ) throws IOException {
        this.queueDir = queueDir;
        this.checkPointInterval = checkPointInterval;
        this.dirLimit = dirLimit;
        if (queueDir == null) throw new IOException("null Queue Directory");
        if (!queueDir.exists() && !queueDir.mkdirs()) {
            throw new IOException(
                "Unable to create Queue Directory '" 
                + queueDir 
                + "'"
            );
        }
        if (!queueDir.isDirectory()) {
            throw new IOException(
                "Queue Directory is not a directory '" 
                + queueDir 
                + "'"
            );
        }
        // Rebuilds the in-memory queue from any existing log, then starts a new log.
        processLog();
    }
    
    /** Adds an element to queue.  Synchronous
     */
    public QueueItem enqueue(Values data) throws QueueException {
        synchronized (this) {
            String qid = UUID.generate();
            try {
                // Data is stored before the ADD line is logged, so a logged ADD has stored values
                // behind it; if either step fails the item is never linked and the caller gets a
                // QueueException.
                writeItem(data, qid);
                writeLog(Q_ADD_ITEM, qid);
            } catch (Exception e) {
                Object[] args = {e};
                throw new QueueException(
                    QueueExceptionBundle.class, 
                    QueueExceptionBundle.QUEUE_FAILED_TRANS, 
                    "", 
                    args
                );
            }
            FSQueueItem qv = new FSQueueItem(this, qid);
            q_add_item(qv);
            return qv;
        }

    }

    /** Thread will block until an element becomes available.
     */
    public QueueItem dequeue() throws QueueException {
        return dequeue(0);
    }

    /**
     * Blocks until an element becomes available or the specified timeout in
     * milliseconds has expired.
     */
    public QueueItem dequeue(long timeout) throws QueueException {
        synchronized (this) {
            // The item is unlinked before logging; if the LEASE line cannot be written it goes
            // back to the head so memory still matches the log.
            FSQueueItem item = q_lease_item(timeout);
            if (item == null) return null;
            try {
                writeLog(Q_LEASE_ITEM, item.getQueueID());
            } catch (Exception e) {
                q_return_item(item);
                Object[] args = {e};
                throw new QueueException(
                    QueueExceptionBundle.class, 
                    QueueExceptionBundle.QUEUE_FAILED_TRANS, 
                    "", 
                    args
                );
            }
            return item;
        }

    }

    public void commitDequeue(QueueItem item) throws QueueException {
        String id = item.getQueueID();
        synchronized (this) {
            try {
                // The DELETE line comes first; the values then move from the live hash to the
                // current period's archive hash.
                writeLog(Q_DELETE_ITEM, id);
                q_delete_item((FSQueueItem)item);
                doneQueue.put(id, item.getValues());
                curQueue.remove(id);
                txCompleted++;
            } catch (Exception e) {
                Object[] args = {e};
                throw new QueueException(
                    QueueExceptionBundle.class, 
                    QueueExceptionBundle.QUEUE_FAILED_TRANS, 
                    "", 
                    args
                );
            }
        }
        // Called outside the synchronized block; checkpoint takes the monitor itself.
        checkpoint();
    }

    public void rollbackDequeue(QueueItem item) throws QueueException {
        synchronized (this) {
            try {
                // Logs RETURN, then relinks the item at the head and wakes one waiting dequeue.
                writeLog(Q_RETURN_ITEM, item.getQueueID());
                q_return_item((FSQueueItem)item);
            } catch (Exception e) {
                Object[] args = {e};
                throw new QueueException(
                    QueueExceptionBundle.class, 
                    QueueExceptionBundle.QUEUE_FAILED_TRANS, 
                    "", 
                    args
                );
            }
        }
        checkpoint();
    }

    public Values getItemValues(QueueItem item) throws QueueException {
        try {
            return readItem(item.getQueueID());
        } catch (Exception e) {
            Object[] args = {e};
            throw new QueueException(
                QueueExceptionBundle.class, 
                QueueExceptionBundle.QUEUE_UNABLE_TO_READ, 
                "", 
                args
            );
        }
    }
    
    public FSValuesHash getFSValuesHash() {
        return curQueue;
    }

    public void close() throws IOException {
        curQueue.close();
        doneQueue.close();
    }
    
    /**
     * Counts only waiting items, so a queue whose items are all leased reports empty.
     */
    public boolean isEmpty() {
        return firstItem == null;
    }

    public String toString() {
        return "Q[in="+inQueue+",lease="+leasedItems+"]";
    }    

    private File getQFile(String queueId) {
        return new File(queueDir, getQFileName(queueId));
    }
    
    private String getQFileName(String queueId) {
        return Strings.cat("tx_", queueId);
    }

    /**
     * enqueue and getItemValues reach the live hash only through these two protected methods.
     */
    protected Values readItem(String queueId) throws ValuesHashException {
        return curQueue.get(queueId);
    }

    protected void writeItem(Values data, String queueId) throws ValuesHashException {
        curQueue.put(queueId, data);
    }

    private void q_add_item(FSQueueItem item) {
        if (firstItem == null) { // first item
            firstItem = item;
        } else { // subsequent item
            lastItem.setNext(item);
        }
        lastItem = item;
        inQueue++;
        // Wakes one thread waiting in q_lease_item; every caller already holds the monitor.
        notify();
    }

    private FSQueueItem q_lease_item(long timeout) {
        if (firstItem == null) {
            try {
                // Waits at most once: a timeout of 0 waits until notified, and if the head is
                // still null after waking or on interruption the result is null rather than
                // another wait.
                wait(timeout);
            } catch (Exception e) {
                return null;
            }
        }
        if (firstItem == null) return null;
        FSQueueItem lease = firstItem;
        firstItem = firstItem.getNext();
        leasedItems++;
        return lease;
    }

    private void q_delete_item(FSQueueItem item) {
        // The item was unlinked when it was leased, so only the counters change.
        inQueue--;
        leasedItems--;
    }

    private void q_return_item(FSQueueItem item) {
        // A returned item goes to the front, ahead of older waiting items; into an empty queue
        // it is also the last item.
        if (firstItem == null) lastItem = item;
        item.setNext(firstItem);
        firstItem = item;
        leasedItems--;
        notify();
    }

    /**
     * Opens queue.log afresh (FileOutputStream truncates it) and a per-period directory
     * archive/<start millis> with its own done hash; the live hash is opened once and kept across
     * periods.
     */
    private void startLog(long queueStart) throws IOException {
        this.queueStart = queueStart;
        queueLogFile = new File(queueDir, "queue.log");
        queueLog = new OutputStreamWriter(new FileOutputStream(queueLogFile), 
            EncUtil.getLogEncoding());
        doneDir = new File(queueDir, 
                           "archive"+File.separator+Long.toString(queueStart));
        if (!doneDir.exists() && !doneDir.mkdirs())
            throw new IOException("Unable to create 'archive' directory");
        if (curQueue == null) curQueue = FSValuesHash.create(queueDir, "queue.dat");
        if (doneQueue != null) doneQueue.close();
        doneQueue = FSValuesHash.create(doneDir, "queue.dat");
        writeLog(Q_START_TIME, Long.toString(queueStart));
    }

    /**
     * Each line is action, id and current millis separated by spaces, e.g. "2 <id> <millis>" for a
     * commit; flushing per line keeps the file current for replay.
     */
    private void writeLog(int action, String queueId) throws IOException {
        queueLog.write(
            Strings.cat(
                Integer.toString(action), 
                " ", 
                queueId, 
                " ", 
                Long.toString(System.currentTimeMillis()), 
                "\r\n"
            )
        );
        queueLog.flush();
    }

    protected void checkpoint() throws QueueException {
		synchronized (this) {
			long now = System.currentTimeMillis();
			// Rotation needs zero leased items because the new log only re-adds waiting items;
			// with the defaults it fires once more than 30 minutes have passed since the log began
			// or at the 1001st commit.
			if (leasedItems == 0
				&& ((now - queueStart) > checkPointInterval
					|| txCompleted > dirLimit)) {
				try {
					queueLog.flush();
					queueLog.close();
					queueLog = null;
					// The finished log joins its own period's archive directory before startLog
					// switches doneDir to the new one.
					queueLogFile.renameTo(new File(doneDir, "queue.log"));
					startLog(now);
					txCompleted = 0;
					FSQueueItem item = firstItem;
					while (item != null) {
						writeLog(Q_ADD_ITEM, item.getQueueID());
						item = item.getNext();
					}
				} catch (Exception e) {
					Object[] args = { e };
					throw new QueueException(
						QueueExceptionBundle.class,
						QueueExceptionBundle.QUEUE_CHECK_POINT,
						"",
						args);
				}
			}
		}

    }
    
    private void showQueue() {
        int idx=0;
        FSQueueItem item = firstItem;
        while (item != null) {
            System.out.println(idx+") "+item.getQueueID());
            item = item.getNext();
            idx++;
        }
    }
    
    private synchronized void processLog() throws IOException {
        long start = 0;
        // This local stack of ids still leased at the end of the log shadows the leasedItems
        // counter, which the q_ helpers called below still update.
        Stack leasedItems = new Stack();
        File log = new File(queueDir, "queue.log");
        if (log.exists()) {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(log), 
                EncUtil.getLogEncoding());
            BufferedReader reader = new BufferedReader(isr);
            String s;
            while ((s=reader.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(s);
                // Lines with fewer than two tokens, such as empty lines, are skipped.
                if (st.countTokens() < 2) continue;
                int action = Integer.parseInt(st.nextToken());
                String queueId = st.nextToken();
                FSQueueItem qv = new FSQueueItem(this, queueId);
                switch (action) {
                    case Q_ADD_ITEM :
                        q_add_item(qv); 
                        break;
                    case Q_LEASE_ITEM :
                        // Replay relies on leases always taking the head, so the leased id must
                        // match the current head item.
                        QueueItem qvc = q_lease_item(0); 
                        if (!qvc.equals(qv)) 
                            throw new IOException("queue log currupt at: "+queueId);
                        leasedItems.push(queueId);
                        break;
                    case Q_DELETE_ITEM :
                        q_delete_item(qv); 
                        leasedItems.removeElement(queueId);
                        break;
                    case Q_RETURN_ITEM :
                        q_return_item(qv); 
                        leasedItems.removeElement(queueId);
                        break;
                    case Q_START_TIME :
                        start = Long.parseLong(queueId); 
                }
            }
            reader.close();
            // A log with no START line falls back to the file's last-modified time.
            if (start == 0) start = log.lastModified();
        } else {
            start = System.currentTimeMillis();
        }
        startLog(start);
        // items still leased are logged as added and leased, so their returns below replay cleanly
        for (int i = 0; i < leasedItems.size(); i++) {
            String id = (String)leasedItems.get(i);
            writeLog(Q_ADD_ITEM, id);
            writeLog(Q_LEASE_ITEM, id);
        }
        // startLog began a fresh log: the items still waiting are logged again, as checkpoint does
        for (FSQueueItem item = firstItem; item != null; item = item.getNext())
            writeLog(Q_ADD_ITEM, item.getQueueID());
        // Popping restores the original order: if A then B were leased, B goes back to the head
        // first, then A, leaving A, B ahead of the waiting items; each return logs a RETURN
        // matching the ADD and LEASE lines above, and rollbackDequeue may checkpoint once no
        // leases remain.
        try {
            // return the items that were leased when the log ended
            while (!leasedItems.empty()) {
                String id = (String)leasedItems.pop();
                rollbackDequeue(new FSQueueItem(this, id));
            }
        } catch (QueueException e) {
            throw new IOException("Queue Exception during rollback: "+e);
        }
    }

}
