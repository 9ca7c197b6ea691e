package com.wm.g11n.util.data;

import java.util.ListResourceBundle;

/** The language tags registered with IANA that rfc3066 accepts as they are. */
public class ianaNames extends ListResourceBundle
{
    private static final String [] validCodes = {
        "art-lojban", "i-ami", "i-bnn", "i-default", "i-enochian", "i-hak", "i-klingon", "i-lux",
        "i-mingo", "i-navajo", "i-pwn", "i-tao", "i-tay", "i-tsu", "no-bok", "no-nyn", "zh-gan",
        "zh-guoyu", "zh-hakka", "zh-min", "zh-min-nan", "zh-xiang"
    };

    /**
     * The whole list is one resource under the key validCodes, an array of tags taken exactly as
     * written.
     */
    protected Object[][] getContents() { return new Object[][] { { "validCodes", validCodes } }; }
}
