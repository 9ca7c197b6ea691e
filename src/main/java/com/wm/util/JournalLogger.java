/*
 * Every log, logError, logDebug and similar overload packs its arguments and funnels into entry.
 * The isLogEnabled checks use the same producer-or-fallback routing, so a caller can test before
 * building arguments. init may replace producer and handler at any time. Each method copies the
 * field to a local once, so a single call works with one consistent reference.
 */
package com.wm.util;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static front end of the journal log. Entries are given by message code (minor) and facility
 * (major) and a level (Debug.CRITICAL .. Debug.VERBOSE6). Once init has installed a log engine,
 * entries go to its producer; until then, entries up to the current level are printed to stderr.
 * The arguments of an entry are a String, a Throwable or an Object[] of message parameters.
 */
public class JournalLogger
{
    /**
     * Set by init; while null, entries fall back to stderr.
     */
    private static JournalLogProducer producer;
    private static JournalLogHandler handler;
    /**
     * Threshold of the stderr fallback: entries with a larger level number are dropped, so larger
     * numbers mean more detail.
     */
    private static int level = Debug.DEBUG;
    private static final String PROD_ID = Debug2.B2B_GROUP_SERVER;
    /**
     * Shared by all threads and not thread-safe, so every format call locks on it.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

    public static synchronized void init(JournalLogProducer p, JournalLogHandler h)
    {
        producer = p;
        handler = h;
    }

    /**
     * An installed handler's filter level takes precedence over the static default.
     */
    public static int getLevel()
    {
        JournalLogHandler h = handler;
        return h != null ? h.getFilterLevel() : level;
    }

    public static DateFormat getDateFormat()
    {
        return dateFormat;
    }

    public static boolean isLogEnabled(int code, int facility, int lvl)
    {
        JournalLogProducer p = producer;
        // With an engine installed, the level is translated and the producer answers whether
        // anyone listens. The message code is not consulted either way.
        if (p != null)
            return p.anyListeners(PROD_ID, facility, engineLevel(lvl));
        return lvl <= getLevel();
    }

    public static boolean isLogEnabledDebugPlus(int lvl, int code, int facility)
    {
        return isLogEnabled(code, facility, lvl);
    }

    public static boolean isLogEnabledCritical(int code, int facility)
    {
        return isLogEnabled(code, facility, Debug.CRITICAL);
    }

    public static boolean isLogEnabledDebug(int code, int facility)
    {
        return isLogEnabled(code, facility, Debug.DEBUG);
    }

    public static void log(int code, int facility)
    {
        entry(code, facility, Debug.DEBUG, null);
    }

    public static void log(int code, int facility, Object a)
    {
        entry(code, facility, Debug.DEBUG, parms(a));
    }

    public static void log(int code, int facility, Object a, Object b)
    {
        entry(code, facility, Debug.DEBUG, new Object[] {a, b});
    }

    /**
     * An int third argument selects this severity form. A number meant as a message parameter
     * needs an explicit Integer or Object to reach the one-parameter form.
     */
    public static void log(int code, int facility, int severity)
    {
        entry(code, facility, severity, null);
    }

    public static void log(int code, int facility, int severity, Object a)
    {
        entry(code, facility, severity, parms(a));
    }

    /**
     * log(c, f, 3, "x") resolves here with severity 3, not to the two-parameter form, because that
     * form would need boxing.
     */
    public static void log(int code, int facility, int severity, Object a, Object b)
    {
        entry(code, facility, severity, new Object[] {a, b});
    }

    public static void logDebugPlus(int lvl, int code, int facility)
    {
        entry(code, facility, lvl, null);
    }

    public static void logDebugPlus(int lvl, int code, int facility, Object a)
    {
        entry(code, facility, lvl, parms(a));
    }

    public static void logDebugPlus(int lvl, int code, int facility, Object a, Object b)
    {
        entry(code, facility, lvl, new Object[] {a, b});
    }

    public static void logCritical(int code, int facility)
    {
        entry(code, facility, Debug.CRITICAL, null);
    }

    public static void logCritical(int code, int facility, Object a)
    {
        entry(code, facility, Debug.CRITICAL, parms(a));
    }

    public static void logError(int code, int facility)
    {
        entry(code, facility, Debug.ERROR, null);
    }

    public static void logError(int code, int facility, Object a)
    {
        entry(code, facility, Debug.ERROR, parms(a));
    }

    public static void logError(int code, int facility, Object a, Object b)
    {
        entry(code, facility, Debug.ERROR, new Object[] {a, b});
    }

    public static void logWarning(int code, int facility)
    {
        entry(code, facility, Debug.WARNING, null);
    }

    public static void logWarning(int code, int facility, Object a)
    {
        entry(code, facility, Debug.WARNING, parms(a));
    }

    public static void logDebug(int code, int facility)
    {
        entry(code, facility, Debug.DEBUG, null);
    }

    public static void logDebug(int code, int facility, Object a)
    {
        entry(code, facility, Debug.DEBUG, parms(a));
    }

    public static void logDebug(int code, int facility, Object a, Object b)
    {
        entry(code, facility, Debug.DEBUG, new Object[] {a, b});
    }

    /** The engine counts from LEVEL_CRITICAL 0 and has INFO between WARNING and DEBUG. */
    private static int engineLevel(int lvl)
    {
        // Worked example: Debug.DEBUG - 1 becomes DEBUG - 2, while DEBUG itself is unchanged. The
        // engine value DEBUG - 1 is therefore never produced here, and levels above DEBUG pass
        // unchanged.
        return lvl < Debug.DEBUG ? lvl - 1 : lvl;
    }

    private static Object[] parms(Object a)
    {
        // An array, including a String[], becomes the parameter list as is. Any other value, null
        // included, becomes a one-element list.
        if (a instanceof Object[])
            return (Object[]) a;
        return new Object[] {a};
    }

    private static void entry(int code, int facility, int lvl, Object[] parms)
    {
        JournalLogProducer p = producer;
        if (p != null)
        {
            // The producer receives the translated level and the parameters; no level check
            // happens here.
            p.logEntry(null, PROD_ID, facility, code, engineLevel(lvl), null, parms, true);
            return;
        }
        // The fallback compares against the static level field.
        if (lvl > level)
            return;
        StringBuffer sb = new StringBuffer();
        synchronized (dateFormat)
        {
            sb.append(dateFormat.format(new Date()));
        }
        // Resulting line: the date, then for example [PROD_ID.0077.0012 L2] for facility 77, code
        // 12 and level 2, then each parameter's string value.
        sb.append(" [").append(PROD_ID).append('.');
        pad(sb, facility);
        sb.append('.');
        pad(sb, code);
        sb.append(" L").append(lvl).append(']');
        Throwable t = null;
        if (parms != null)
        {
            for (int i = 0; i < parms.length; i++)
            {
                sb.append(' ').append(parms[i]);
                // If several parameters are Throwables, only the last one's stack trace is
                // printed.
                if (parms[i] instanceof Throwable)
                    t = (Throwable) parms[i];
            }
        }
        // The line and its stack trace print under one lock on System.err, so other code locking
        // it cannot interleave.
        synchronized (System.err)
        {
            System.err.println(sb);
            if (t != null)
                t.printStackTrace();
        }
    }

    private static void pad(StringBuffer sb, int n)
    {
        String s = String.valueOf(n);
        // Left-pads with zeros to four characters: 7 gives 0007, while 12345 stays as is.
        for (int i = s.length(); i < 4; i++)
            sb.append('0');
        sb.append(s);
    }
}
