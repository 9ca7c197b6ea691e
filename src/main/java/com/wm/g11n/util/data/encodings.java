package com.wm.g11n.util.data;

import java.nio.charset.Charset;
import java.util.ListResourceBundle;

/** The encoding names offered by the iContext editor: the charsets of the JDK. */
public class encodings extends ListResourceBundle
{
    protected Object[][] getContents() {
        // The JDK's canonical charset names, in sorted order.
        return new Object[][] { { "available", Charset.availableCharsets().keySet().toArray(new String[0]) } };
    }
}
