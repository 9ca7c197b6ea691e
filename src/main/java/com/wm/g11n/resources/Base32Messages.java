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
public class Base32Messages extends ListResourceBundle {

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
        { "errorCanonicalLength", "[GLX.001.0200] Non-canonical Base32 string length."},
        { "errorCanonicalEnd", "[GLX.001.0201] Non-canonical bits at end of Base32 string."},
        { "errorInvalidChar", "[GLX.001.0202] Invalid character in Base32 string."}
    };
}
