package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A resource that contains messages for the <code>Base32Encoder</code>
 * and <code>Base32Decoder</code> classes. These messages are normally
 * collated together so they are internationalized in the same fashion
 * as most of the other messages in this package. And, having a class
 * attached to them makes this easy.
 *
 * @see ExceptionUtilsNLS
 */
public class Base32Messages_ja extends ListResourceBundle {

    /**
     * Returns the message contents.
     *
     * @return the current contents of the localized messages db.
     */
    protected Object[][] getContents() { return content; }

    /**
     * The messages
     */
    private static final Object[][] content = {
        { "errorCanonicalLength", "[GLX.001.0200] Base32 文字列の長さが非標準です。"},
        { "errorCanonicalEnd", "[GLX.001.0201] Base32 文字列の最後に非標準なビットがあります。"},
        { "errorInvalidChar", "[GLX.001.0202] Base32 文字列に無効な文字があります。"}
    };
}
