package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * The Japanese localized strings for the locale combo box.
 */
public class LocaleComboRes_ja extends ListResourceBundle {

    /**
     * Japanese locale combo strings. rootRfcName, pattern, cell_renderer_pattern, separator and
     * std_edit_icon are kept identical to the default bundle, because the code relies on their
     * values rather than on translated text.
     */
    public Object[][] getContents()  {
       return contents;
    }

    /**
     * Every key in LocaleComboRes must also appear here or lookups fall back to the default
     * bundle. The "custom" value keeps its {0} placeholder for the custom locale name. The "*"
     * root name must never be translated, because it has to stay an impossible RFC 3066 tag.
     */
    static final Object[][] contents = {
        { "neutral",                    "\u30ed\u30b1\u30fc\u30eb\u30dd\u30ea\u30b7\u30fc\u306a\u3057" },
        { "server" ,                    "\u30c7\u30d5\u30a9\u30eb\u30c8\u306e\u30e9\u30f3\u30bf\u30a4\u30e0\u30ed\u30b1\u30fc\u30eb"},
        { "userspecified" ,             "\u30c7\u30d5\u30a9\u30eb\u30c8\u306e\u30e6\u30fc\u30b6\u30ed\u30b1\u30fc\u30eb"},
        { "custom",                     "\u30ab\u30b9\u30bf\u30e0\u8a2d\u5b9a: {0}"},
        { "root",                       "[\u30eb\u30fc\u30c8\u30ed\u30b1\u30fc\u30eb]"},
        { "invariant",                  "[\u30a4\u30f3\u30d0\u30ea\u30a2\u30f3\u30c8\u30ab\u30eb\u30c1\u30e3]"},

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

        { "iContext_Editor", "\u30ab\u30b9\u30bf\u30e0\u30ed\u30b1\u30fc\u30eb\u306e\u5b9a\u7fa9"},
        { "std_edit_icon", "com/wm/g11n/resources/images/table_editrow.gif"},
        { "opencstdlg", "\u30ed\u30b1\u30fc\u30eb\u30a8\u30c7\u30a3\u30bf\u3092\u958b\u304f..."} };

}
