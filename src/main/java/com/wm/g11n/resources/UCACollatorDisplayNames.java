package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Display names for the Unicode Collation Algorithm collator. Unlike the Java collator bundle, it
 * has a quaternary strength and no "full" decomposition.
 */
public class UCACollatorDisplayNames extends ListResourceBundle {

    /**
     * Returns the contents of this <code>ResourceBundle</code>.
     */
    protected Object[][] getContents() {
        // The same mutable static array is returned on every call.
        return contents;
    }

    /**
     * Display names for the Unicode Collation Algorithm collator and its
     * decomposition and strength properties.
     */
    static Object[][] contents = {
	{ "DisplayName", "Unicode Collation Algorithm"},
	{ "decomposition", "Decomposition"},
	{ "canonical", "Canonical"},
	{ "none", "None"},
	{ "strength", "Strength"},
	{ "identical", "Identical"},
	{ "primary", "Primary"},
	{ "secondary", "Secondary"},
	{ "tertiary", "Tertiary"},
	{ "quaternary", "Quaternary"},
	{ "displayNamePattern", "UCA ({1})"},
	{ "propertySeparator", ","}
    };
}
