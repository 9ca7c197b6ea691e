/*
 * Runs one lock scenario, lockModes, against two multi-transaction Values stores in a JUnit temp
 * directory: an FSMTValuesHash file store and a hash created through an FSMTDirValuesHash. Two
 * MTStringTxContext owners contend for one entry, and the scenario checks timeouts, a blocked
 * waiter that is handed the lock by put, and removal. Two more tests check that an owner that does
 * not hold a lock cannot free it, and that the store lock is taken again by its owner without
 * waiting.
 */
package com.wm.util.queue;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FSMTValuesHashTest
{
    /**
     * JUnit supplies a fresh directory for each test, so "mt.dat" never carries entries left by
     * another test.
     */
    @TempDir File dir;

    static Values vals(String v)
    {
        Values ret = new Values();
        ret.put("x", v);
        return ret;
    }

    /** The first owner holds an exclusive lock; a second owner times out, then waits and gets it. */
    static void lockModes(MTValuesHash h) throws Exception
    {
        MTTxContext a = new MTStringTxContext();
        MTTxContext b = new MTStringTxContext();
        assertTrue(h.add(a, "e", vals("0")));
        assertEquals("0", h.get(a, "e", MTValuesHash.EXCLUSIVE, 1000).getString("x"));
        assertTrue(h.isEntryLocked(a, "e"));
        // b's 300 ms attempt must fail only after at least 250 ms, so get waits out roughly its
        // timeout before it throws.
        long t0 = System.currentTimeMillis();
        assertThrows(ValuesHashNoLockException.class, () -> h.get(b, "e", MTValuesHash.EXCLUSIVE, 300));
        assertTrue(System.currentTimeMillis() - t0 >= 250);
        // the exclusive lock blocks a shared lock too
        assertThrows(ValuesHashNoLockException.class, () -> h.get(b, "e", MTValuesHash.SHARE, 100));

        // b asks for the lock for up to 10 s on another thread; 200 ms later it must still be
        // waiting.
        CompletableFuture<Values> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return h.get(b, "e", MTValuesHash.EXCLUSIVE, 10000);
            } catch (ValuesHashException e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(200);
        assertFalse(waiting.isDone());
        // put stores and frees the lock, so the waiting owner gets it
        h.put(a, "e", vals("1"));
        assertEquals("1", waiting.get(5, TimeUnit.SECONDS).getString("x"));
        h.update(b, "e", vals("2"));
        h.unlockEntry(b, "e");
        assertEquals("2", h.get(a, "e").getString("x"));
        assertTrue(h.remove(a, "e"));
        assertFalse(h.containsKey(a, "e"));
    }

    @Test
    void unlockEntryByAnotherTransactionKeepsTheExclusiveLock() throws Exception
    {
        FSMTValuesHash h = FSMTValuesHash.create(dir, "mt.dat", "mt");
        MTTxContext a = new MTStringTxContext();
        MTTxContext b = new MTStringTxContext();
        assertTrue(h.add(a, "e", vals("0")));
        h.get(a, "e", MTValuesHash.EXCLUSIVE, 1000);
        // b's unlockEntry must leave a's lock in place; a's put then stores "1" and frees the
        // lock, so b can read the value.
        h.unlockEntry(b, "e");
        assertTrue(h.isEntryLocked(a, "e"));
        h.put(a, "e", vals("1"));
        assertEquals("1", h.get(b, "e").getString("x"));
    }

    @Test
    void ownerLocksTheWholeStoreTwice() throws Exception
    {
        FSMTValuesHash h = FSMTValuesHash.create(dir, "mt.dat", "mt");
        MTTxContext a = new MTStringTxContext();
        assertTrue(h.lockValuesHash(a));
        // A second lockValuesHash by the same owner must return true; the 5 s preemptive timeout
        // turns a wait on itself into a failure.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> h.lockValuesHash(a)));
    }

    @Test
    void lockingFileStore() throws Exception
    {
        lockModes(FSMTValuesHash.create(dir, "mt.dat", "mt"));
    }

    @Test
    void lockingDirStore() throws Exception
    {
        FSMTDirValuesHash d = FSMTDirValuesHash.create(new File(dir, "mtd").getPath(), 60000, 10000);
        lockModes(d.createValuesHash("ctx"));
        // A second FSMTDirValuesHash opened over the same path must find "ctx", so the created
        // hash is kept in the directory.
        assertNotNull(FSMTDirValuesHash.create(new File(dir, "mtd").getPath(), 60000, 10000).get("ctx"));
    }
}
