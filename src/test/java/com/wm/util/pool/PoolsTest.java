/*
 * Tests the pooling utilities: a bounded object pool, a thread pool with a task queue, a thread
 * group that caps how many threads run at once, and a JDBC connection pool manager. Each test
 * builds its own pool and checks how it lends objects, waits when it is empty, takes objects back
 * and retires or expires them. Latches and atomic counters shared with the worker lambdas record
 * completion and peak concurrency. The JDBC test runs only when a database URL is found through
 * setting.
 */
package com.wm.util.pool;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PoolsTest
{
    /** MariaDB settings given by .ci/run: system property or environment variable. */
    static String setting(String name)
    {
        // A system property wins over an environment variable of the same name; the result is null
        // when neither is set.
        String v = System.getProperty(name);
        return v != null ? v : System.getenv(name);
    }

    /**
     * Minimal pooled object with empty init and free hooks, so the pool tests look only at
     * counting and reuse.
     */
    static class Item extends PooledObject
    {
        Item(ObjectPool pool) { super(pool); }
        public void poolInit() { }
        public void poolFree() { }
    }

    @Test
    void objectPoolLendsWithinItsBounds()
    {
        // With bounds 1 and 2, two allocations succeed and a third gets null.
        ObjectPool pool = new ObjectPool(1, 2) {
            public PooledObject createObject() { return new Item(this); }
        };
        // Passing false makes allocate return at once; the third call below shows it returns null
        // when every object is lent.
        PooledObject a = pool.allocate(false);
        PooledObject b = pool.allocate(false);
        assertNotNull(a);
        assertNotNull(b);
        assertNull(pool.allocate(false));
        // allocate(200) waits for a return before giving up with null; the 150 ms floor leaves
        // slack for timer granularity.
        long t0 = System.currentTimeMillis();
        assertNull(pool.allocate(200));
        assertTrue(System.currentTimeMillis() - t0 >= 150);
        // A returned object is lent again as the same instance rather than a newly created one.
        a.poolReturn();
        assertSame(a, pool.allocate(false));
        // used counts lent objects: a again plus b gives 2.
        assertEquals(2, pool.used());
        // A minimum of 3 above a maximum of 2 is rejected.
        assertThrows(RuntimeException.class, () -> pool.setBounds(3, 2));
    }

    @Test
    void threadPoolAndTaskQueueRunTasks() throws Exception
    {
        ThreadPool tp = new ThreadPool(1, 2, "tp");
        CountDownLatch ran = new CountDownLatch(1);
        // getThread hands out a pooled thread and runTarget runs the Runnable on it; the latch
        // shows it really ran.
        tp.getThread().runTarget(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // Ten tasks of 20 ms each; the queue's second argument caps how many run at once, which
        // the peak check below measures.
        TaskQueue tq = new TaskQueue("tq", 2);
        AtomicInteger done = new AtomicInteger(), running = new AtomicInteger(), peak = new AtomicInteger();
        CountDownLatch all = new CountDownLatch(10);
        for (int i = 0; i < 10; i++)
            tq.addTask(() -> {
                // Keeps the highest running count any task has seen, updated atomically across
                // workers.
                peak.accumulateAndGet(running.incrementAndGet(), Math::max);
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                running.decrementAndGet();
                done.incrementAndGet();
                all.countDown();
            });
        assertTrue(all.await(10, TimeUnit.SECONDS));
        assertEquals(10, done.get());
        assertTrue(peak.get() <= 2, "peak " + peak.get());
    }

    @Test
    void taskQueueWaitAllWaitsForQueuedTasks()
    {
        // With one worker, the three 50 ms tasks run one after another, so waitAll must block
        // about 150 ms; the preemptive timeout fails the test if it hangs.
        TaskQueue tq = new TaskQueue("wait", 1);
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < 3; i++)
            tq.addTask(() -> {
                try { Thread.sleep(50); } catch (InterruptedException e) { }
                done.incrementAndGet();
            });
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), tq::waitAll);
        // All three tasks have finished, so waitAll returned only after the queue drained.
        assertEquals(3, done.get());
    }

    @Test
    void interruptedPooledThreadIsRetired() throws Exception
    {
        // A maximum of one thread means a later getThread can only succeed once pt has left the
        // pool.
        ThreadPool tp = new ThreadPool(0, 1, "retire");
        PooledThread pt = tp.getThread();
        CountDownLatch ran = new CountDownLatch(1);
        // The target sets the interrupt flag on the pooled thread itself.
        pt.runTarget(() -> { Thread.currentThread().interrupt(); ran.countDown(); });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Waits up to 2 s; a non-null thread different from pt shows the interrupted thread was
        // retired and replaced, not lent again.
        PooledThread next = tp.getThread(2000);
        assertNotNull(next);
        assertNotSame(pt, next);
    }

    @Test
    void meteredThreadGroupBoundsConcurrency() throws Exception
    {
        // Twelve threads of 30 ms each, of which the group lets at most three run meteredRun at
        // once.
        MeteredThreadGroup mtg = new MeteredThreadGroup(3);
        AtomicInteger running = new AtomicInteger(), peak = new AtomicInteger(), done = new AtomicInteger();
        java.util.List<Thread> threads = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++)
            threads.add(new MeteredThread(mtg) {
                public void meteredRun() {
                    peak.accumulateAndGet(running.incrementAndGet(), Math::max);
                    try { Thread.sleep(30); } catch (InterruptedException e) { }
                    running.decrementAndGet();
                    done.incrementAndGet();
                }
            });
        threads.forEach(Thread::start);
        // completeAll is called before the joins; each join is also capped at 5 s.
        mtg.completeAll();
        for (Thread t : threads)
            t.join(5000);
        assertEquals(12, done.get());
        // peak > 0 guards against passing when no thread ran at all.
        assertTrue(peak.get() <= 3 && peak.get() > 0, "peak " + peak.get());
    }

    @Test
    void jdbcPoolLendsTakesBackAndExpiresConnections() throws Exception
    {
        String url = setting("WM_TEST_DB_URL");
        assumeTrue(url != null, "WM_TEST_DB_URL not set");
        // a URL of its own, so no pool of another test is shared
        url += (url.contains("?") ? "&" : "?") + "connectTimeout=9000";
        JDBCConnectionPoolMgr mgr = JDBCConnectionPoolMgr.create();
        // The returned handle names the pool in every later call; 1 and 2 bound the pool's
        // connection count.
        int h = mgr.createConnectionPool("org.mariadb.jdbc.Driver", url, setting("WM_TEST_DB_USER"),
            setting("WM_TEST_DB_PASSWORD"), 1, 2, 300);
        Connection a = mgr.getConnection(h);
        Connection b = mgr.getConnection(h);
        try (ResultSet rs = a.createStatement().executeQuery("SELECT 1")) {
            assertTrue(rs.next());
        }
        // Both connections are lent, so this request on another thread blocks; 200 ms later it
        // must still be waiting.
        CompletableFuture<Connection> third = CompletableFuture.supplyAsync(() -> {
            try { return mgr.getConnection(h); } catch (Exception e) { throw new RuntimeException(e); }
        });
        Thread.sleep(200);
        assertFalse(third.isDone());
        mgr.releaseConnection(h, a);
        // Releasing a hands that same connection to the waiting request.
        assertSame(a, third.get(5, TimeUnit.SECONDS));
        // Removing b closes it and drops it from the pool, so the next request gets a new
        // connection.
        mgr.removeConnection(h, b);
        assertTrue(b.isClosed());
        Connection c = mgr.getConnection(h);
        assertNotSame(b, c);
        // a goes back a second time because the asynchronous request borrowed it.
        mgr.releaseConnection(h, a);
        mgr.releaseConnection(h, c);
        // idle connections expire, down to the pool's minimum of one
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms, for up to 5 s, until either connection is closed by expiry.
        while (!(a.isClosed() || c.isClosed()) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // The extra 800 ms would let the other connection expire too if expiry went below the
        // minimum; the XOR then requires exactly one to be closed.
        Thread.sleep(800);
        assertTrue(a.isClosed() ^ c.isClosed(), "one idle connection must stay open");
        // Drops the pool so nothing outlives the test.
        mgr.removeConnPool(h);
    }
}
