package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * A resource that contains extra resources/constants for <code>ACEEncoder</code>
 * and <code>ACEDecoder</code> classes. These resources aren't supposed to
 * be localized.
 *
 * @see ACEDecoder
 * @see ACEEncoder
 */
public class AceMessagesNXL extends ListResourceBundle {

    /**
     * Returns the message contents.
     *
     * @return Object[][] the current contents of the resource bundle.
     */
    protected Object[][] getContents() { return content; }

    /**
     * The list of extra resources.
     */
    Object content[][] = {
        { "unencoded.characters",  "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" },
        { "punycode.delimiter", new Character('-') },
        { "punycode.javaDelimiter", new Character('_') },
        { "punycode.signature", "pq__" },
        { "dude.signature", "dq__" }
                    };
}
