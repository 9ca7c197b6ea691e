/*
 * A LocalizedException whose only constructor passes bundle class, message key, parent event id
 * and substitutions unchanged.
 */
package com.wm.util.pluggable;

import com.wm.util.LocalizedException;

/**
 * An index outside a WmIDataList.
 */
public class WmIndexException extends LocalizedException
{
    public WmIndexException(Class bundleClass, String messageKey, String parentEventId, Object[] substitutions)
    {
        super(bundleClass, messageKey, parentEventId, substitutions);
    }
}
