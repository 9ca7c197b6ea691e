package com.wm.util;

/**
 * A log message text and its severity.
 */
public class LogStringInfo
{
    public String gLogString;
    /**
     * Plain holder; both fields are public and set by the caller.
     */
    public int gSeverity;
}
