/*
 * Exposes the list of ISO 15924 script codes through a ListResourceBundle under the single key
 * validCodes.
 */
package com.wm.g11n.util.data;

import java.util.ListResourceBundle;

/** This class contains the valid ISO 15924 script codes.
 */
public class iso15924 extends ListResourceBundle{
    /**
     * Four-letter codes, written in lowercase apart from Plrd. A caller that compares exactly must
     * use that same spelling.
     */
    private static final String[] validCodes = {
        "arab","aram","armn","aves","batk","beng","blis","bopo","brah","brai",
        "bugi","buhd","cans","cham","cher","cirt","cpmn","cprt","cyrl","cyrs",
        "deva","dsrt","egyd","egyh","egyp","ethi","geoa","geon","geor","glag",
        "goth","grek","gujr","guru","hang","hani","hano","hans","hant","hebr",
        "hira","hmng","hrkt","hung","inds","ital","java","jpan","kali","kana",
        "khar","khmr","knda","laoo","latf","latg","latn","lepc","lina","linb",
        "mand","maya","mero","mlym","mong","mymr","ogam","orkh","orya","osma",
        "palv","perm","phnx","phst","Plrd","qaaa","qtzz","roro","runr","shaw",
        "sinh","syrc","syre","syrj","syrn","tagb","taml","telu","teng","tfng",
        "tglg","thaa","thai","tibt","vaii","visp","xpeo","xsux","xuga","yiii",
        "zxxx","zyyy","zzzz"
    };
    
    /**
     * Callers fetch the array with getObject("validCodes") and cast it to String[].
     */
    final static Object [][] contents =
    {
        { "validCodes", validCodes  }
    };
    
    protected Object[][] getContents() { return contents; }
}
