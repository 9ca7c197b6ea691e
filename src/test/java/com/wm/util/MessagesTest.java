/*
 * Covers assorted com.wm.util facilities. These are bundle-based exception messages and journal
 * logging, serialization of an exception built with a bundle class loader, and mutex ownership and
 * hand-over. They also include reply waiting on a connection, reading a trace dictionary, and
 * moving trace output between streams. Tests that redirect System.err or the Debug log stream
 * restore the originals in finally. ITransaction and ILink objects are dynamic proxies whose
 * methods all return null.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.DataException;
import com.wm.io.comm.ILink;
import com.wm.txn.ITransaction;
import com.wm.util.comm.Connection;
import com.wm.util.sync.TxnMutex;
import com.wm.util.resources.UtilExceptionBundle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesTest
{
    @Test
    void exceptionsTakeTheirTextFromBundlesAndTheLogPrints()
    {
        // The text is looked up in UtilExceptionBundle by key and prefixed with its bracketed
        // code.
        LocalizedException le = new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.BYTEOUTPUTBUFFER_IO, "");
        assertEquals("[B2BC.0077.9001] Stream is already closed", le.getMessage());
        assertEquals("[BAC.0004.0012] Cursor is not positioned on an element: no key",
            new DataException("BAC.0004.0012").getMessage());
        // The String[] argument fills the placeholder in the message text, here with
        // IDataIndexCursor.
        assertEquals("[BAC.0001.0033] IDataIndexCursor is not supported",
            new BasisRuntimeException("BAC.0001.0033", new String[] {"IDataIndexCursor"}).getMessage());

        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            System.setErr(new PrintStream(buf, true));
            // The ERROR entry reaches System.err with its bracketed code, while the VERBOSE6 debug
            // entry must not appear.
            JournalLogger.log(3, 77, Debug.ERROR, "disk full");
            JournalLogger.logDebugPlus(Debug.VERBOSE6, 4, 77, "too fine to show");
        }
        finally
        {
            System.setErr(err);
        }
        String s = buf.toString();
        assertTrue(s.contains("[B2B.0077.0003 L2] disk full"), s);
        assertFalse(s.contains("too fine"), s);
    }

    @Test
    void exceptionsWithABundleLoaderSerialize() throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The bundle is given by class name together with a class loader, and its message must
        // still resolve after deserialization.
        new ObjectOutputStream(buf).writeObject(new LocalizedException(UtilExceptionBundle.class.getName(),
            UtilExceptionBundle.BYTEOUTPUTBUFFER_IO, getClass().getClassLoader()));
        Object back = new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray())).readObject();
        assertEquals("[B2BC.0077.9001] Stream is already closed", ((Exception) back).getMessage());
    }

    @Test
    void aMutexUnlockedByAStrangerThrowsTheMonitorStateException()
    {
        assertThrows(IllegalMonitorStateException.class, () -> new com.wm.util.synch.Mutex().unlock());
    }

    static ITransaction txn()
    {
        // Each call makes a distinct proxy, so transactions are told apart by identity.
        return (ITransaction) Proxy.newProxyInstance(ITransaction.class.getClassLoader(),
            new Class[] { ITransaction.class }, (p, m, a) -> null);
    }

    @Test
    void aTxnMutexFreedWhileAnAttemptWaitsHandsItToTheBlockedLock() throws Exception
    {
        TxnMutex m = new TxnMutex();
        ITransaction owner = txn(), locker = txn();
        m.lock(owner);
        // A timed attempt by a third transaction waits while owner holds the mutex; the sleeps
        // make it start before the blocking lock call.
        Thread attempt = new Thread(() -> m.attempt(txn(), 3000));
        attempt.setDaemon(true);
        attempt.start();
        Thread.sleep(200);
        Thread lock = new Thread(() -> m.lock(locker));
        lock.setDaemon(true);
        lock.start();
        Thread.sleep(200);
        // Releasing must hand the mutex to the blocked lock call even while the attempt is still
        // waiting, so that thread ends within a second with locker as owner.
        m.unlock(owner);
        lock.join(1000);
        assertFalse(lock.isAlive());
        assertSame(locker, m.getOwner());
    }

    @Test
    void waitReplyOnAUuidGivenToAUserHandlerRaisesTheUnknownUuidError() throws Exception
    {
        ILink link = (ILink) Proxy.newProxyInstance(ILink.class.getClassLoader(),
            new Class[] { ILink.class }, (p, m, a) -> null);
        Connection c = new Connection(link);
        // Once a handler is registered for u1, waitReply on that UUID is refused with
        // BasisRuntimeException.
        c.registerUUIDHandler("u1", (l, msg) -> { });
        c.send("u1", "svc", null, null);
        assertThrows(BasisRuntimeException.class, () -> c.waitReply("u1", 100));
    }

    @Test
    void dictionaryLinesWithoutSeverityOrTextAreSkipped(@TempDir Path dir) throws Exception
    {
        File f = new File(dir.toFile(), "dict.txt");
        // Only the last line has an id, severity and text; the shorter lines must be passed over
        // without an exception.
        Files.write(f, "$ 1 FAC\n100\n101 2\n102 2 ok\n".getBytes());
        assertDoesNotThrow(() -> new Trace(f.getPath(), null));
    }

    @Test
    void aTraceLeavingTheServerStreamLeavesItOpen()
    {
        PrintStream err = System.err;
        OutputStream old = Debug.getLogStream();
        PrintStream server = new PrintStream(new ByteArrayOutputStream());
        try
        {
            Debug.setLogStream(server);
            Trace t = new Trace(null, null);
            t.setLogToServerStream();
            // Switching to the console must not close the server stream, so a later print to it
            // sets no error flag.
            t.setLogToConsole();
            server.print('x');
            assertFalse(server.checkError());
        }
        finally
        {
            Debug.setLogStream(old);
            System.setErr(err);
        }
    }
}
