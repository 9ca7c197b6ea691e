/*
 * Japanese error text for date entry, with the same two keys as the English bundle.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A <code>ListResourceBundle</code> container for
 * {@link com.wm.app.g11n.text.G11nDatePanel}'s messages.
 *
 */
public class DateFieldMessages_ja extends ListResourceBundle {

    protected Object[][] getContents() { return contents; }

    /**
     * The ''{0}'' quoting and the bracketed code GBL.001.0145 are kept exactly as in the English
     * text, so both locales carry the same code and the same quoted placeholder.
     */
    private static Object[][] contents = {
	{"date_parse_error", "無効なエントリ: 日付を ''{0}'' 形式で入力してください。"},
	{"date_parse_error_title", "[GBL.001.0145] 入力エラー" }
    };

}
