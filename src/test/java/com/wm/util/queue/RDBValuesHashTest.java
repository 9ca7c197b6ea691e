/*
 * Tests the database-backed stores: RDBValuesHash, the transactional RDBMTValuesHash with
 * per-context locks, and the directory store RDBMTDirValuesHash. config writes the connection pool
 * settings into a temporary home and points watt.server.homeDir at it before any store is opened;
 * if the URL is missing, assumeTrue there skips every test. Each test uses a table name from table
 * so runs do not collide.
 */
package com.wm.util.queue;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.wm.util.Password;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database stores on MariaDB. .ci/run gives WM_TEST_DB_URL (with sessionVariables=sql_mode=ANSI_QUOTES),
 * WM_TEST_DB_USER and WM_TEST_DB_PASSWORD; without them these tests are skipped.
 */
class RDBValuesHashTest
{
    @TempDir static File home;

    /**
     * A system property wins over an environment variable of the same name; the result is null
     * when neither is set.
     */
    static String setting(String name)
    {
        String v = System.getProperty(name);
        return v != null ? v : System.getenv(name);
    }

    /** Writes config/repository2.cnf for the store's connection pool under watt.server.homeDir. */
    @BeforeAll
    static void config() throws Exception
    {
        String url = setting("WM_TEST_DB_URL");
        assumeTrue(url != null, "WM_TEST_DB_URL not set");
        Values cfg = new Values();
        cfg.put("driver", "org.mariadb.jdbc.Driver");
        cfg.put("dburl", url);
        cfg.put("user", setting("WM_TEST_DB_USER"));
        // The password is stored as Password.getPasswd gives it, not as the raw setting.
        cfg.put("password", new Password(setting("WM_TEST_DB_PASSWORD")).getPasswd());
        cfg.put("minconns", "1");
        cfg.put("maxconns", "5");
        // The config directory must exist before the file can be written.
        new File(home, "config").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(home, "config/repository2.cnf"))) {
            new XMLCoder().encode(out, cfg);
        }
        // Set only after the file is written, so a store created later finds a complete config.
        System.setProperty("watt.server.homeDir", home.getPath());
    }

    static Values vals(String v)
    {
        Values ret = new Values();
        ret.put("x", v);
        return ret;
    }

    static String table(String prefix)
    {
        // Base-36 nanoTime, upper-cased; for example prefix T with nanoTime 1000 gives TRS.
        return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
    }

    static Set keys(java.util.Enumeration e)
    {
        return new HashSet(Collections.list(e));
    }

    @Test
    void storeCreatesPutsGetsRemovesListsAndDrops() throws Exception
    {
        String name = table("T");
        RDBValuesHash h = (RDBValuesHash) RDBValuesHash.create(name);
        h.put("a", vals("1"));
        assertTrue(h.add("b", vals("2")));
        assertFalse(h.add("b", vals("3")));
        h.put("a", vals("one"));
        assertEquals("one", h.get("a").getString("x"));
        assertEquals(Set.of("a", "b"), keys(h.keys()));
        assertTrue(h.remove("b"));
        assertNull(h.get("b"));
        // a second store object on the same table sees the same rows
        assertEquals(Set.of("a"), keys(((RDBValuesHash) RDBValuesHash.create(name)).keys()));
        // Drops the table so the test leaves no rows behind.
        h.deleteTable();
    }

    @Test
    void aLastingRetryableErrorEndsAfterTheRetryCount() throws Exception
    {
        // Marks SQLSTATE 42S02 retryable with two retries one unit apart; initRetryableErrorMsgs
        // rereads these properties.
        System.setProperty("watt.repo.sqlstate.retryable", "42S02");
        System.setProperty("watt.repo.retryCount", "2");
        System.setProperty("watt.repo.retryWait", "1");
        try {
            RDBValuesHash.initRetryableErrorMsgs();
            RDBValuesHash r = (RDBValuesHash) RDBValuesHash.create(table("R"));
            r.deleteTable();
            // Deleting the already-dropped table fails the same way on every retry, so the call
            // must stop after the retry count with ValuesHashException within 10 s.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(ValuesHashException.class, r::deleteTable));
        } finally {
            // Clears the properties and reloads the defaults so later tests do not retry on this
            // state.
            System.clearProperty("watt.repo.sqlstate.retryable");
            System.clearProperty("watt.repo.retryCount");
            System.clearProperty("watt.repo.retryWait");
            RDBValuesHash.initRetryableErrorMsgs();
        }
    }

    @Test
    void updatesUnderAStaleLockStampFail() throws Exception
    {
        String name = table("M");
        RDBMTValuesHash h = new RDBMTValuesHash(name);
        MTTxContext a = new MTStringTxContext(), b = new MTStringTxContext();
        assertTrue(h.add(a, "e", vals("0")));
        assertEquals("0", h.get(a, "e", MTValuesHash.EXCLUSIVE, 0).getString("x"));
        // While a holds the exclusive read, b's exclusive read of the same entry returns a record
        // with no VALUELOCK value.
        assertNull(h.get(b, "e", MTValuesHash.EXCLUSIVE, 0).get("VALUELOCK"));
        h.put(a, "e", vals("1"));
        // b's stamp was taken before a's write
        assertTrue(assertThrows(ValuesHashNoLockException.class, () -> h.update(b, "e", vals("2"))).isStaleData());
        assertEquals("1", h.get(a, "e").getString("x"));
        // After rereading, b's stamp is current, so the next update succeeds.
        assertEquals("1", h.get(b, "e", MTValuesHash.EXCLUSIVE, 0).getString("x"));
        h.update(b, "e", vals("2"));
        // b keeps its lock after an update and may write again
        h.put(b, "e", vals("3"));
        assertEquals("3", h.get(a, "e").getString("x"));
        assertTrue(h.remove(a, "e"));
        assertNull(h.get(a, "e"));
    }

    @Test
    void dirStoreMakesOneStorePerKey() throws Exception
    {
        String name = table("D");
        RDBMTDirValuesHash d = RDBMTDirValuesHash.create(name);
        MTValuesHash one = d.createValuesHash("one");
        MTTxContext a = new MTStringTxContext();
        one.add(a, "k", vals("1"));
        // An empty name is rejected.
        assertThrows(ValuesHashException.class, () -> d.get(""));
        // A second directory object on the same name lists one and reads k through it.
        RDBMTDirValuesHash again = RDBMTDirValuesHash.create(name);
        assertEquals(Set.of("one"), keys(again.keys()));
        assertEquals("1", again.get("one").get(a, "k").getString("x"));
        d.delete("one");
        // After delete, a fresh directory object finds no store named one.
        assertNull(RDBMTDirValuesHash.create(name).get("one"));
    }
}
