/*
 * Tests a file-backed queue in a temporary directory: items are enqueued, dequeued under a lease
 * and then either committed, which removes them, or released, which puts them back. Most tests
 * close and reopen the queue to check what persists: leased items return, committed ones do not,
 * and counts stay right. One test runs the QueueTest main in a child JVM with that directory as
 * its working directory.
 */
package com.wm.util.queue;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FSQueueTest
{
    @TempDir File dir;

    /**
     * Wraps one string under key n, the field take reads back.
     */
    static Values vals(String v)
    {
        Values ret = new Values();
        ret.put("n", v);
        return ret;
    }

    static String take(Queue q) throws Exception
    {
        // Waits up to 200 ms and yields null when nothing arrives.
        QueueItem item = q.dequeue(200);
        return item == null ? null : item.getValues().getString("n");
    }

    @Test
    void queueTestMainRunsInItsOwnDirectory() throws Exception
    {
        // Starts a child java from the running java.home with QueueTest's code location ahead of
        // the current class path; its files land in the temp directory and stderr is merged into
        // the output.
        ProcessBuilder pb = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", new File(QueueTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + System.getProperty("java.class.path"),
            QueueTest.class.getName(), "-t", "1", "100")
            .directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes());
        // The output serves as the failure message; a clean run exits 0 and reports an empty hash.
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("HASH: (entries=0"), out);
    }

    @Test
    void committedItemsStayGoneAndRolledBackOnesComeAgainAfterReopen() throws Exception
    {
        FSQueue q = new FSQueue(dir);
        q.enqueue(vals("a"));
        q.enqueue(vals("b"));
        q.enqueue(vals("c"));
        QueueItem a = q.dequeue(200);
        assertEquals("a", a.getValues().getString("n"));
        // Committing removes a for good.
        a.commit();
        QueueItem b = q.dequeue(200);
        // Releasing b returns it to the front, so the next dequeue yields b again.
        b.release();
        QueueItem b2 = q.dequeue(200);
        assertEquals("b", b2.getValues().getString("n"));
        // b2 stays leased when the queue is closed: it comes back on reopen
        q.close();

        // Two rounds: items taken in the first round are still leased at close, so the second
        // reopen must again yield b then c, with a never returning.
        for (int round = 0; round < 2; round++) {
            q = new FSQueue(dir);
            List<String> order = new ArrayList<>();
            order.add(take(q));
            order.add(take(q));
            assertEquals(List.of("b", "c"), order);
            q.close();
        }
    }

    @Test
    void itemLeasedAtCloseIsCountedRightAfterTwoReopens() throws Exception
    {
        FSQueue q = new FSQueue(dir);
        q.enqueue(vals("a"));
        // The item stays leased at close; the middle open and close does nothing, and the third
        // open must count it once as queued and not as leased.
        q.dequeue(200);
        q.close();
        new FSQueue(dir).close();
        q = new FSQueue(dir);
        assertEquals("Q[in=1,lease=0]", q.toString());
        q.close();
    }

    @Test
    void itemEnqueuedAfterDrainAndRollbackIsReachable() throws Exception
    {
        FSQueue q = new FSQueue(dir);
        q.enqueue(vals("a"));
        q.enqueue(vals("b"));
        QueueItem a = q.dequeue(200);
        QueueItem b = q.dequeue(200);
        // b is committed while a is still leased; after a is released, c enqueued later must
        // follow a, and then the queue is empty.
        b.commit();
        a.release();
        q.enqueue(vals("c"));
        assertEquals("a", take(q));
        assertEquals("c", take(q));
        assertNull(take(q));
        q.close();
    }
}
