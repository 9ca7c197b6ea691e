package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Japanese UCA names. As in the Java collator bundle, the property values stay as upper-case
 * English constants.
 */
public class UCACollatorDisplayNames_ja extends ListResourceBundle {

    /**
     * Returns the contents of this <code>ResourceBundle</code>.
     */
    protected Object[][] getContents() {
        // Any key left out of this array resolves through the default UCACollatorDisplayNames.
        return contents;
    }

    /**
     * Display names for the Unicode Collation Algorithm collator and its
     * decomposition and strength properties.
     */
    static Object[][] contents = {
	{ "DisplayName", "Unicode \u7167\u5408\u30a2\u30eb\u30b4\u30ea\u30ba\u30e0"},
	{ "decomposition", "\u5206\u89e3"},
	{ "canonical", "CANONICAL"},
	{ "none", "NONE"},
	{ "strength", "\u5f37\u3055"},
	{ "identical", "IDENTICAL"},
	{ "primary", "PRIMARY"},
	{ "secondary", "SECONDARY"},
	{ "tertiary", "TERTIARY"},
	{ "quaternary", "QUATERNARY"},
	{ "displayNamePattern", "UCA ({1})"},
	{ "propertySeparator", ","}
    };
}
