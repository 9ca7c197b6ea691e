/*
 * Appends timestamped lines to one log target: a file opened in append mode, or an OutputStream or
 * Writer handed in by the caller. The current target sits behind the private TXLogType interface,
 * and TXLogStream and TXLogWriter wrap the two kinds. The reset and set methods close the old
 * target through close() before they install a new one. The stream and writer constructors set
 * customStream when the Config property watt.server.key is absent. That flag decides whether
 * setCustomStream and setCustomWriter are allowed, and whether close() leaves a caller's target
 * open. Failures are logged through JournalLogger and rethrown as TXJobException or
 * TXJobIllegalArgumentException.
 */
package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.util.tx.resources.TXJobExceptionBundle;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Trace;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class TXJobLog {
    /**
     * Message numbers passed to JournalLogger under Debug2.FAC_TRXJOB. Some are shared by several
     * call sites; TRXJOB0094, for example, is used for file reset, write and close failures.
     */
    public static final int TRXJOB0007 = 7;
    public static final int TRXJOB0008 = 8;
    public static final int TRXJOB0009 = 9;
    public static final int TRXJOB0089 = 89;
    public static final int TRXJOB0090 = 90;
    public static final int TRXJOB0091 = 91;
    public static final int TRXJOB0092 = 92;
    public static final int TRXJOB0093 = 93;
    public static final int TRXJOB0094 = 94;
    public static final int TRXJOB0095 = 95;
    public static final int TRXJOB0096 = 96;
    public static final int TRXJOB0097 = 97;
    public static final int TRXJOB0098 = 98;
    public static final int TRXJOB0099 = 99;
    public static final int TRXJOB0100 = 100;
    public static final int TRXJOB0101 = 101;
    public static final int TRXJOB0102 = 102;
    private static final String self = "TXJobLog";
    /**
     * Set only by the path constructor and resetFile. It stays null for a log built on a stream or
     * writer.
     */
    private String logPath;
    private TXLogType logType;
    /**
     * userStream and userWriter record that the caller supplied the target to a constructor.
     * Together with customStream they stop close() from closing that target. The reset and set
     * methods never change them.
     */
    private boolean userStream;
    private boolean userWriter;
    private boolean customStream;
    /**
     * Timestamp pattern used by write(), read through Config from watt.server.dateStampFmt. If it
     * is null, write() stamps epoch milliseconds instead.
     */
    private String gDateFormat;
    private static final String nl = System.getProperty("line.separator");

    /**
     * A null path becomes the class name plus ".log", i.e. "com.wm.app.b2b.util.tx.TXJobLog.log",
     * resolved against the working directory. Any failure to open the file is logged and rethrown
     * as TXJobException with the cause attached.
     */
    public TXJobLog(String logPath) throws TXJobException {
        this.gDateFormat = Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt");
        this.logPath = logPath;
        if (logPath == null) {
            this.logPath = new StringBuffer().append(this.getClass().getName()).append(".log").toString();
        }

        try {
            this.setFile();
        } catch (Throwable e) {
            JournalLogger.logError(TRXJOB0007, Debug2.FAC_TRXJOB, e);
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_CREATE, "", e);
        }
    }

    public TXJobLog(OutputStream os) {
        if (os == null) {
            JournalLogger.logError(TRXJOB0089, Debug2.FAC_TRXJOB);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TX_NO_STREAM_SPECIFIED, "");
        } else {
            this.gDateFormat = Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt");
            // Whether watt.server.key is present is read only here, at construction. Setting the
            // property later does not change an existing log.
            this.customStream = Config.getProperty("watt.server.key") == null;
            if (this.customStream) {
                JournalLogger.logDebugPlus(3, TRXJOB0008, Debug2.FAC_TRXJOB);
            } else {
                JournalLogger.logDebugPlus(3, TRXJOB0009, Debug2.FAC_TRXJOB);
            }

            this.logType = new TXJobLog.TXLogStream(os);
            this.userStream = true;
        }
    }

    public TXJobLog(Writer writer) {
        this.gDateFormat = Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt");
        if (writer == null) {
            JournalLogger.logError(TRXJOB0090, Debug2.FAC_TRXJOB);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TX_NO_OUTPUT_WRITER, "");
        } else {
            this.customStream = Config.getProperty("watt.server.key") == null;
            if (this.customStream) {
                JournalLogger.logDebugPlus(3, TRXJOB0008, Debug2.FAC_TRXJOB);
            } else {
                JournalLogger.logDebugPlus(3, TRXJOB0009, Debug2.FAC_TRXJOB);
            }

            this.logType = new TXJobLog.TXLogWriter(writer);
            this.userWriter = true;
        }
    }

    /**
     * With a stream, the old target is closed and the stream installed in its place. With null,
     * the log reopens logPath in append mode. For a log built on a stream or writer, logPath is
     * null, so opening the file fails and the caller gets TXJobException.
     */
    public void reset(OutputStream os) throws TXJobException {
        if (os != null) {
            this.close();
            this.logType = new TXJobLog.TXLogStream(os);
        } else {
            try {
                this.setFile();
            } catch (Throwable e) {
                JournalLogger.logError(TRXJOB0091, Debug2.FAC_TRXJOB);
                throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_RESET, "", e);
            }
        }

    }

    /**
     * Same rules as reset(OutputStream), with a Writer installed directly and not re-encoded.
     */
    public void reset(Writer writer) throws TXJobException {
        if (writer != null) {
            this.close();
            this.logType = new TXJobLog.TXLogWriter(writer);
        } else {
            try {
                this.setFile();
            } catch (Throwable e) {
                JournalLogger.logError(TRXJOB0091, Debug2.FAC_TRXJOB);
                throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_RESET, "", e);
            }
        }

    }

    /**
     * Refused for logs constructed on an OutputStream. Otherwise the new path is stored before
     * setFile runs, so after a failure logPath already names the file that could not be opened.
     */
    public void resetFile(String logPath) throws TXJobException {
        if (this.userStream) {
            JournalLogger.logError(TRXJOB0092, Debug2.FAC_TRXJOB);
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_USER_STREAM, "");
        } else if (logPath == null) {
            JournalLogger.logError(TRXJOB0093, Debug2.FAC_TRXJOB);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TX_NO_PATH_SPECIFIED, "");
        } else {
            this.logPath = logPath;

            try {
                this.setFile();
            } catch (Throwable e) {
                JournalLogger.logError(TRXJOB0094, Debug2.FAC_TRXJOB, e);
                throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_RESET_LOGFILE, "", e);
            }
        }
    }

    /**
     * A failure while closing the old target is only warned about, so the new file can still be
     * opened. The file is opened with append=true so earlier lines survive. Its text is encoded
     * with EncUtil.getLogFileEncoding(), and the canonical path goes into the debug entry.
     */
    private void setFile() throws Exception {
        try {
            this.close();
        } catch (Exception e) {
            JournalLogger.logWarning(TRXJOB0095, Debug2.FAC_TRXJOB);
        }

        String path = (new File(this.logPath)).getCanonicalPath();
        FileOutputStream fos = new FileOutputStream(path, true);
        OutputStreamWriter writer = null;
        writer = new OutputStreamWriter(fos, EncUtil.getLogFileEncoding());
        this.logType = new TXJobLog.TXLogWriter(writer);
        JournalLogger.logDebugPlus(3, TRXJOB0096, Debug2.FAC_TRXJOB, path);
    }

    /**
     * Allowed only when customStream is set, meaning the log was built on a stream or writer while
     * watt.server.key was unset. Under that flag close() leaves a constructor-supplied target
     * open, so the caller keeps responsibility for it.
     */
    public void setCustomStream(OutputStream os) throws TXJobException {
        if (os == null) {
            JournalLogger.logError(TRXJOB0097, Debug2.FAC_TRXJOB);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TX_NO_STREAM_SPECIFIED, "");
        } else if (!this.customStream) {
            JournalLogger.logError(TRXJOB0098, Debug2.FAC_TRXJOB);
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_NOT_CUSTOM_STREAM, "");
        } else {
            this.close();
            this.logType = new TXJobLog.TXLogStream(os);
        }
    }

    /**
     * Writer counterpart of setCustomStream, with the same null check first and then the
     * customStream check.
     */
    public void setCustomWriter(Writer writer) throws TXJobException {
        if (writer == null) {
            JournalLogger.logError(TRXJOB0099, Debug2.FAC_TRXJOB);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TX_NO_OUTPUT_WRITER, "");
        } else if (!this.customStream) {
            JournalLogger.logError(TRXJOB0100, Debug2.FAC_TRXJOB);
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_NOT_CUSTOM_WRITER, "");
        } else {
            this.close();
            this.logType = new TXJobLog.TXLogWriter(writer);
        }
    }

    /**
     * Each line is the timestamp, a space, the message and the platform line separator.
     */
    public void write(String msg) throws TXJobException {
        StringBuffer buf;
        if (this.gDateFormat != null) {
            buf = new StringBuffer(DateTimeDT.currentDate(this.gDateFormat, null));
        } else {
            buf = new StringBuffer(Long.toString(System.currentTimeMillis()));
        }

        buf.append(" ").append(msg).append(nl);
        boolean done = false;
        int tries = 0;

        // Retry on out-of-memory, pausing between attempts
        while(!done) {
            try {
                this.logType.write(buf.toString());
                done = true;
            } catch (OutOfMemoryError e) {
                if (tries > 30) {
                    JournalLogger.logError(TRXJOB0094, Debug2.FAC_TRXJOB, e);
                    throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_WRITE, "", e);
                }

                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException i) {
                    tries = 100;
                }

                tries++;
            } catch (Throwable e) {
                JournalLogger.logError(TRXJOB0094, Debug2.FAC_TRXJOB, e);
                throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_WRITE, "", e);
            }
        }

    }

    /**
     * Does nothing before any target exists.
     */
    public void close() {
        if (this.logType == null) {
            return;
        }

        if (this.customStream && (this.userStream || this.userWriter)) {
            JournalLogger.logDebugPlus(3, TRXJOB0101, Debug2.FAC_TRXJOB);
        } else {
            // Closing through the wrapper nulls its field, so a second close() returns early.
            this.logType.close();
        }

    }

    /**
     * Manual exercise of the class. Argument "r" deletes main.log, reset.log and os1 to os3. Any
     * other argument writes to a file log, switches to reset.log, then to caller streams and
     * writers, and finally sets watt.server.key so that the set methods fail and the expected
     * errors are printed.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: TXJobStore (r | x)");
            System.exit(-1);
        }

        try {
            TXJobLog log;
            if (args[0].equals("r")) {
                File f = new File("main.log");
                f.delete();
                f = new File("reset.log");
                f.delete();
                f = new File("os1.log");
                f.delete();
                f = new File("os2.log");
                f.delete();
                f = new File("os3.log");
                f.delete();
            } else {
                log = new TXJobLog("main.log");
                log.write("Hello1 - main log");
                log.write("Hello2 - main log");
                log.resetFile("reset.log");
                log.write("Hello1 - reset log");
                log.write("Hello2 - reset log");
                log.close();
                // Reset to an outputstream
                FileOutputStream os = new FileOutputStream("os1.log");
                log = new TXJobLog(os);
                log.write("Hello1 - os1.log");
                log.write("Hello2 - os1.log");
                // Set to a different outputstream
                os = new FileOutputStream("os2.log");
                log.setCustomStream(os);
                log.write("Hello1 - os2.log");
                log.write("Hello2 - os2.log");
                log.close();
                os = new FileOutputStream("osw1.log");
                OutputStreamWriter osw = new OutputStreamWriter(os, EncUtil.getLogEncoding());
                log.setCustomWriter(osw);
                log.write("Hello1 - osw1.log");
                log.write("Hello2 - osw1.log");
                log.close();
                OutputStreamWriter tosw = new OutputStreamWriter(new FileOutputStream("osw2.log"), EncUtil.getLogEncoding());
                PrintWriter out = new PrintWriter(new BufferedWriter(tosw));
                log.setCustomWriter(out);
                log.write("Hello1 - osw2.log");
                log.write("Hello2 - osw2.log");
                log.close();
                // Test invalid use
                Config.setProperty("watt.server.key", "a");
                os = new FileOutputStream("os3.log");
                // Because watt.server.key is now set, customStream is false. The setCustomStream
                // below therefore throws TXJobException, and close() really closes os.
                log = new TXJobLog(os);
                log.write("Howdy1 - os3.log");
                os.write(nl.getBytes());
                log.write("Howdy2 - os3.log");
                os.write(nl.getBytes());

                try {
                    log.setCustomStream(os);
                } catch (TXJobException e) {
                    System.out.println(new StringBuffer().append("Expected error = ").append(e.getMessage()).toString());
                }

                log.close();
                os = null;

                // With os null, the null check rejects the call before the customStream check is
                // reached.
                try {
                    log.setCustomStream(os);
                } catch (IllegalArgumentException e) {
                    System.out.println(new StringBuffer().append("Expected error = ").append(e.getMessage()).toString());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Encodes each message with EncUtil.getLogBytes and flushes straight away, so every line
     * reaches the stream before write returns.
     */
    private class TXLogStream implements TXJobLog.TXLogType {
        private OutputStream oStream;

        public TXLogStream(OutputStream stream) {
            this.oStream = stream;
        }

        public void write(String msg) throws IOException {
            // Locks the stream object itself, so two logs wrapping the same stream cannot
            // interleave within one line.
            synchronized(this.oStream) {
                this.oStream.write(EncUtil.getLogBytes(msg));
                this.oStream.flush();
            }
        }

        public void close() {
            if (this.oStream == null) {
                return;
            }

            try {
                synchronized(this.oStream) {
                    this.oStream.close();
                    this.oStream = null;
                }

                JournalLogger.logDebugPlus(3, TRXJOB0102, Debug2.FAC_TRXJOB);
            } catch (Exception e) {
                JournalLogger.logError(TRXJOB0094, Debug2.FAC_TRXJOB, e);
            }

        }
    }

    /**
     * Writer counterpart of TXLogStream. It writes the characters unchanged and flushes after each
     * message.
     */
    private class TXLogWriter implements TXJobLog.TXLogType {
        private Writer writer;

        public TXLogWriter(Writer writer) {
            this.writer = writer;
        }

        public void write(String msg) throws IOException {
            synchronized(this.writer) {
                this.writer.write(msg.toCharArray(), 0, msg.length());
                this.writer.flush();
            }
        }

        public void close() {
            if (this.writer == null) {
                return;
            }

            try {
                // Locking and nulling the writer mirror TXLogStream.close. A close failure is
                // logged, not thrown.
                synchronized(this.writer) {
                    this.writer.close();
                    this.writer = null;
                }

                JournalLogger.logDebugPlus(3, TRXJOB0102, Debug2.FAC_TRXJOB);
            } catch (Exception e) {
                JournalLogger.logError(TRXJOB0094, Debug2.FAC_TRXJOB, e);
            }

        }
    }

    /**
     * Common face of the two target kinds, so write() and close() in the outer class need not know
     * which kind is installed.
     */
    private interface TXLogType {
        void write(String msg) throws IOException;

        void close();
    }
}
