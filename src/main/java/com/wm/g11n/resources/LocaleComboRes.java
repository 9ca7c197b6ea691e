package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * The default localized strings for the locale combo box.
 */
public class LocaleComboRes extends ListResourceBundle {

    /**
     * The contents array is final, but its rows are not, so callers could still change individual
     * entries.
     */
    public Object[][] getContents()  {
       return contents;
    }

    /**
     * The "pattern" value formats a locale as language name followed by its RFC 3066 string in
     * parentheses. The "cell_renderer_pattern" value then nests that result as {0} after the
     * collation text in square brackets. std_edit_icon is a classpath resource path, not display
     * text.
     */
    static final Object[][] contents = {
        { "neutral",                    "No Locale Policy" },
        { "server" ,                    "Default Runtime Locale"},
        { "userspecified" ,             "Default User Locale"},
        { "custom",                     "Custom: {0}"},
        { "root",                       "[root locale]"},
        { "invariant",                  "[invariant culture]"},

        // Do not change the value of the rootRfcName key.  It is used
        // internally as the RFC 3066 representation of the root locale.
        // RFC 3066 isn't supposed to allow * in the locale name, so
        // we have to take special precaution that this value never
        // corresponds to a real locale name.  This value shouldn't even
        // be localized.
        { "rootRfcName", "*"},

        // Pattern used to layout a Locale object.
        // May use the following parameters:
        //
        //  {0} Language Name.
        //  {1} RFC 3066 Locale String representation.
        //
        { "pattern", "{0} ({1})"},
        // Pattern used to layout a Locale cell.
        // May use the following parameters:
        //
        //  {0} Locale Pattern.
        //  {1} Collation Pattern.
        //
        { "cell_renderer_pattern", "[{1}] {0}"},
        { "separator", ", "},

        { "iContext_Editor", "Define Custom Locale"},
        { "std_edit_icon", "com/wm/g11n/resources/images/table_editrow.gif"},
        { "opencstdlg", "Open locale editor..."} };

}
