/*
 * Supplies validator messages as a resource bundle keyed by message name.
 */
package com.wm.validator.resources;

import java.util.ListResourceBundle;

/**
 * @exclude
 */
public class ValidatorMessages extends ListResourceBundle
{
	public ValidatorMessages()
    {
    }

    public Object[][] getContents() 
    {
        return contents;
    }

    /**
     * Each row pairs a lookup key with its message text.
     */
    static final Object[][] contents = 
    {
		{"ValidatorNotFound",            // 0
		"Validator not found for this type."},
    };
}
