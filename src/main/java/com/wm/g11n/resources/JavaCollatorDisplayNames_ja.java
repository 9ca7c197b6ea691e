/*
 * Japanese-locale display names for the Java collator, its decomposition and strength settings and
 * their values, handed to ListResourceBundle by getContents.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class JavaCollatorDisplayNames_ja extends ListResourceBundle {

    /**
     * Returns the contents of this <code>ResourceBundle</code>.
     */
    protected Object[][] getContents() {
        // displayNamePattern in this table uses only argument {1}, so whatever is passed as {0}
        // never appears.
        return contents;
    }

    /**
     * Collation type display names for Java collation algorithm.
     */
    static Object[][] contents = {
	{ "DisplayName", "Java \u30b3\u30ec\u30fc\u30bf"},
	{ "decomposition", "\u5206\u89e3"},
	{ "canonical", "CANONICAL"},
	{ "full", "FULL"},
	{ "none", "NONE"},
	{ "strength", "\u5f37\u3055"},
	{ "identical", "IDENTICAL"},
	{ "primary", "PRIMARY"},
	{ "secondary", "SECONDARY"},
	{ "tertiary", "TERTIARY"},
	{ "displayNamePattern", "Java ({1})"},
	{ "propertySeparator", ","}
    };
}
