package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Display names for the Java collator, looked up by collation property name.
 */
public class JavaCollatorDisplayNames extends ListResourceBundle {

    /**
     * Returns the contents of this <code>ResourceBundle</code>.
     */
    protected Object[][] getContents() {
        // The static array is returned directly, so it is shared across every instance.
        return contents;
    }

    /**
     * Collation type display names for Java collation algorithm.
     */
    static Object[][] contents = {
	{ "DisplayName", "Java Collator"},
	{ "decomposition", "Decomposition"},
	{ "canonical", "Canonical"},
	{ "full", "Full"},
	{ "none", "None"},
	{ "strength", "Strength"},
	{ "identical", "Identical"},
	{ "primary", "Primary"},
	{ "secondary", "Secondary"},
	{ "tertiary", "Tertiary"},
	{ "displayNamePattern", "Java ({1})"},
	{ "propertySeparator", ","}
    };
}
