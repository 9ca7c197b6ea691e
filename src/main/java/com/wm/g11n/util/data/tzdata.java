package com.wm.g11n.util.data;

import java.util.ListResourceBundle;
import java.util.TimeZone;

/** The time zone IDs that wmTimeZoneID supports: those of the JDK. */
public class tzdata extends ListResourceBundle
{
    /**
     * The list comes from the running JDK, not from this class.
     */
    protected Object[][] getContents() { return new Object[][] { { "available", TimeZone.getAvailableIDs() } }; }
}
