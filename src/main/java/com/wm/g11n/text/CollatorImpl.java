/*
 * Adapts an ICU collator to the java.text.Collator API so ICU ordering can be used where a JDK
 * Collator is expected. Each instance wraps one ICU collator built for a locale. Its compare,
 * equals and hashCode methods delegate to it, and getCollationKey wraps its sort key as a
 * java.text key. The getJavaCollator methods instead return separate JDK collators that ignore the
 * wrapped one.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

public class CollatorImpl extends  Collator {
    
    private com.ibm.icu.text.Collator coll;
    /**
     * The last strength accepted by setStrength; it starts at 0.
     */
    private int strength = 0;
    private int decomp = 0;

    public CollatorImpl () {
   	this (Locale.getDefault());
    } 
    
    public CollatorImpl (Locale loc) {
        DEBUG.println ("CollatorImpl: constructor: " + loc);
   	coll = com.ibm.icu.text.Collator.getInstance(loc);
    }

    public CollatorImpl (Locale loc, int strength, 
            int normForm) {
        coll = com.ibm.icu.text.Collator.getInstance(loc);
        // An invalid strength falls back to IDENTICAL, and an invalid decomposition falls back to
        // canonical, so bad values do not abort construction.
        try {
            coll.setStrength (strength);
        } catch (java.lang.IllegalArgumentException e) {
            coll.setStrength (com.ibm.icu.text.Collator.IDENTICAL);
        }
        try {
            coll.setDecomposition 
                    (normForm);
        } catch (java.lang.IllegalArgumentException e) {
            coll.setDecomposition 
                (com.ibm.icu.text.Collator.CANONICAL_DECOMPOSITION);
        }
    }
        
    public Collator getJavaCollator () {
	return java.text.Collator.getInstance ();
    }
    
    public Collator getJavaCollator (Locale l) {
	return java.text.Collator.getInstance (l);
    }

    /**
     * The language string is turned into a Locale through iContext before the JDK collator is
     * requested.
     */
    public Collator getJavaCollator (String lang) {
        iContext ic = new iContext (lang);
	Locale loc = ic.getJavaLocale (true);
	return getJavaCollator (loc);
    }

    public com.ibm.icu.text.Collator getICUCollator () {
	return coll;
    }	    

    public int compare( String source, String target ) {
        return coll.compare ( source, target );
    }
    
    public boolean equals( String source, String target ) {
        return coll.equals(source, target);
    }

    public boolean equals( Object obj ) {
        return coll.equals(obj);
    }

    public int compare( Object first, Object second ) {
        return coll.compare (first, second );
    }

    // Builds the ICU key bytes as text and returns the ICU key as a java.text key
    synchronized public CollationKey getCollationKey(String str) {
        // The returned key orders as coll does, like the key from getICUCollationKey.
	com.ibm.icu.text.CollationKey ck = coll.getCollationKey (str);

    StringBuffer ckval = new StringBuffer();
    byte[] bf = ck.toByteArray();
    for(int x=0; x<bf.length; x++)
    {
      ckval.append( Byte.toString(bf[x]) );
    }

    // ICU sort keys order as unsigned byte sequences, so compareUnsigned on the bytes gives the
    // same result as coll.compare. The target key is compared by its own bytes.
    return new CollationKey (str) {
        public int compareTo (CollationKey target) {
            return java.util.Arrays.compareUnsigned (toByteArray (), target.toByteArray ());
        }
        public byte[] toByteArray () {
            return ck.toByteArray ();
        }
    };
    }

    synchronized public com.ibm.icu.text.CollationKey getICUCollationKey(String str) {
        return coll.getCollationKey (str);

    }

    public int hashCode() {
        return coll.hashCode();
    }
    
    public void setStrength (int value) {
	// Only the four Java strength constants are stored, here and in coll (Java IDENTICAL maps
	// to ICU IDENTICAL). Other values are ignored.
	switch (value) {
	    case Collator.PRIMARY:
		case Collator.SECONDARY:
		    case Collator.TERTIARY:
			case Collator.IDENTICAL:
			    strength = value;
			    super.setStrength (value);
			    // Java IDENTICAL is 3, which ICU reads as QUATERNARY, so it is swapped for ICU's
			    // IDENTICAL constant. PRIMARY, SECONDARY and TERTIARY share values in both
			    // libraries.
			    coll.setStrength (value == Collator.IDENTICAL
				    ? com.ibm.icu.text.Collator.IDENTICAL : value);
			    break;
			default:
			    break;
	}
    }    
    
}
