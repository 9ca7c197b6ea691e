package com.wm.util;

import java.util.Locale;

/**
 * Marks classes whose messages are localised; NULL_LOCALE stands for "no locale given".
 */
public interface SpecifiedLocale
{
    /**
     * Locale.ROOT rather than null, so it can be passed wherever a Locale is expected.
     */
    public static final Locale NULL_LOCALE = Locale.ROOT;
}
