package com.wm.util.io;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Names of files that roll daily: today's date goes before the extension of the pattern's
 * file name, so "logs/server.log" gives "logs/server_20240131.log".
 */
public class DailyFileUtil
{
    public static String generateFilename(String pattern)
    {
        // Uses the local time zone; a new formatter each call, since one SimpleDateFormat can't be
        // shared between threads.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int sep = pattern.lastIndexOf(File.separatorChar);
        // Either slash style counts as a separator.
        sep = Math.max(sep, pattern.lastIndexOf('/'));
        int dot = pattern.lastIndexOf('.');
        // No dot in the file name, or only a leading one: the date goes on the end, so "logs/.env"
        // gives "logs/.env_" plus the date.
        if (dot <= sep + 1)
            return pattern + "_" + date;
        return pattern.substring(0, dot) + "_" + date + pattern.substring(dot);
    }

    /** The time of the next midnight, local time, in milliseconds. */
    public static long getMidnightTime()
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // add rolls month and year over, so the last day of a month gives the first of the next.
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }
}
