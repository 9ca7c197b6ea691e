/*
 * Tests TxnData transactions through shared cursors: commit and abort, inserts deleted in the same
 * transaction, keyed searches after a delete, inserts into a large indexed list, and deadlock
 * handling between two threads. Each test starts a transaction on a cursor, changes data through
 * that cursor and then commits or aborts it. In the deadlock test, two transactions each join
 * cursors on two child IData objects and then lock them in opposite order from separate threads.
 * Exactly one of the two must end with DataDeadlockException.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.DataDeadlockException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataUtil;
import com.wm.txn.ITransaction;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class TxnDataTest
{
    @Test
    void commitKeepsAbortUndoes() throws Exception
    {
        IData td = TxnData.create().getData();
        IDataSharedCursor c = td.getSharedCursor();
        ITransaction t = c.startTXN();
        c.insertAfter("a", "1");
        assertTrue(t.commitTXN());
        t = c.startTXN();
        assertTrue(c.first("a"));
        // The value change and the insert of b are both rolled back by the abort below.
        c.setValue("2");
        c.insertAfter("b", "x");
        t.abortTXN();
        t = c.startTXN();
        assertTrue(c.first("a"));
        assertEquals("1", c.getValue());
        // After the abort, a holds its committed "1" and no b follows it.
        assertFalse(c.next());
        t.commitTXN();
        c.destroy();
    }

    @Test
    void insertDeletedInSameTransactionCommitsToStore() throws Exception
    {
        IData store = IDataFactory.create();
        IDataSharedCursor c = TxnData.create(store).getData().getSharedCursor();
        ITransaction t = c.startTXN();
        c.insertAfter("a", "1");
        t.commitTXN();
        t = c.startTXN();
        c.insertAfter("b", "2");
        // b is inserted and deleted within one transaction, so the backing store must end with
        // only a.
        c.delete();
        assertTrue(t.commitTXN());
        assertEquals(1, IDataUtil.size(store.getCursor()));
    }

    @Test
    void lastKeySkipsNodeDeletedInOwnTransaction() throws Exception
    {
        IDataSharedCursor c = TxnData.create().getData().getSharedCursor();
        ITransaction t = c.startTXN();
        c.insertAfter("a", "1");
        c.insertAfter("a", "2");
        t.commitTXN();
        t = c.startTXN();
        c.last("a");
        // The second "a" is deleted but not yet committed.
        c.delete();
        // last must skip the node deleted in this transaction and find "1". The timeout catches a
        // search that loops instead of returning.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> c.last("a")));
        assertEquals("1", c.getValue());
    }

    @Test
    void insertBeforeFirstOfIndexedList() throws Exception
    {
        IDataSharedCursor c = TxnData.create().getData().getSharedCursor();
        ITransaction t = c.startTXN();
        for (int i = 0; i <= 10000; i++)
            c.insertAfter("k" + i % 2, "" + i);
        c.first();
        c.next("k1");
        c.first();
        // Inserted before the first entry, so the new k1 becomes the earliest one.
        c.insertBefore("k1", "new");
        assertTrue(c.first("k1"));
        assertEquals("new", c.getValue());
        t.commitTXN();
    }

    @Test
    void deadlockBetweenTwoThreadsAbortsOneTransaction() throws Exception
    {
        TxnData txnData = TxnData.create();
        // Keeps the logical unit of work short so the deadlock is broken well inside the wait
        // below.
        txnData.setMaxLUWDuration(100);
        IData td = txnData.getData();
        IDataSharedCursor c = td.getSharedCursor();
        ITransaction t = c.startTXN();
        IData a = c.insertDataAfter("A");
        IData b = c.insertDataAfter("B");
        t.commitTXN();
        c.destroy();

        IDataSharedCursor xa = a.getSharedCursor(), xb = b.getSharedCursor();
        IDataSharedCursor ya = a.getSharedCursor(), yb = b.getSharedCursor();
        ITransaction tx = xa.startTXN();
        tx.joinTXN(xb);
        ITransaction ty = yb.startTXN();
        ty.joinTXN(ya);
        // tx now holds A and ty holds B, so each thread below waits for the lock the other
        // transaction holds.
        xa.insertAfter("k", "x");
        yb.insertAfter("k", "y");
        Exception[] errors = new Exception[2];
        Thread t1 = new Thread(() -> { try { xb.insertAfter("k2", "x"); } catch (Exception e) { errors[0] = e; } });
        Thread t2 = new Thread(() -> { try { ya.insertAfter("k2", "y"); } catch (Exception e) { errors[1] = e; } });
        t1.start();
        t2.start();
        // Polls for up to 90 seconds until one thread has finished.
        long end = System.currentTimeMillis() + 90000;
        while (t1.isAlive() && t2.isAlive() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertFalse(t1.isAlive() && t2.isAlive(), "deadlock not broken");
        // The survivor commits; the aborted one then wakes with the deadlock error.
        if (!t1.isAlive())
            tx.commitTXN();
        else
            ty.commitTXN();
        // The joins bound the wait for the thread that is still blocked until the commit above
        // releases its locks.
        t1.join(10000);
        t2.join(10000);
        // Exactly one thread got the deadlock error, and the other finished without any error.
        assertTrue(errors[0] instanceof DataDeadlockException ^ errors[1] instanceof DataDeadlockException);
        assertTrue(errors[0] == null || errors[1] == null);
    }
}
