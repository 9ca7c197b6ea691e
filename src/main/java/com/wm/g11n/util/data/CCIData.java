package com.wm.g11n.util.data;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;

/**
 * The composition data of CompositionCharacterIterator, taken from ICU's Unicode properties:
 * the decomposition type and the combining class of each character, and per compatibility tag
 * the set of characters that carry it, as "start|endExclusive|..." strings over the BMP (the
 * form buildData writes).
 */
public class CCIData
{
    /** The tag names in buildData order; "main" holds every character with a decomposition. */
    private static final String[] CLASS_TYPES = { "circle", "compat", "final", "font", "fraction",
        "initial", "isolated", "medial", "narrow", "noBreak", "small", "square", "sub", "super",
        "vertical", "wide", "main" };

    /** The UCharacter.DecompositionType value of each tag, -1 for any decomposition. */
    private static final int[] DECOMPOSITION_TYPES = { UCharacter.DecompositionType.CIRCLE,
        UCharacter.DecompositionType.COMPAT, UCharacter.DecompositionType.FINAL,
        UCharacter.DecompositionType.FONT, UCharacter.DecompositionType.FRACTION,
        UCharacter.DecompositionType.INITIAL, UCharacter.DecompositionType.ISOLATED,
        UCharacter.DecompositionType.MEDIAL, UCharacter.DecompositionType.NARROW,
        UCharacter.DecompositionType.NOBREAK, UCharacter.DecompositionType.SMALL,
        UCharacter.DecompositionType.SQUARE, UCharacter.DecompositionType.SUB,
        UCharacter.DecompositionType.SUPER, UCharacter.DecompositionType.VERTICAL,
        UCharacter.DecompositionType.WIDE, -1 };

    /**
     * Filled lazily by getClass, one string per tag index.
     */
    private final String[] m_Classes = new String[CLASS_TYPES.length];

    /** The decomposition type: 0 none, 1 canonical, above 1 a compatibility decomposition. */
    public int getNormValue(char c)
    {
        return UCharacter.getIntPropertyValue(c, UProperty.DECOMPOSITION_TYPE);
    }

    /** The canonical combining class; 0 is a starter. */
    public int getCombValue(char c)
    {
        return UCharacter.getCombiningClass(c);
    }

    /**
     * i indexes CLASS_TYPES, and an index out of range throws. Synchronized, so each string is
     * built once and then reused.
     */
    public synchronized String getClass(int i)
    {
        if (m_Classes[i] == null) {
            StringBuffer sb = new StringBuffer();
            boolean was = false;
            // Each character where membership flips is written. Members 10 to 19 and 40 on give
            // "10|20|40|". An odd count means the last range runs to the end of the scan.
            for (int c = 0; c < 0xffff; c++) {
                int type = getNormValue((char) c);
                // -1 ("main") takes every character whose type isn't 0, canonical ones included.
                boolean in = DECOMPOSITION_TYPES[i] == -1 ? type != 0 : type == DECOMPOSITION_TYPES[i];
                if (in != was) {
                    was = in;
                    sb.append(c).append('|');
                }
            }
            m_Classes[i] = sb.toString();
        }
        return m_Classes[i];
    }

    public String getClassType(int i)
    {
        return CLASS_TYPES[i];
    }

    public String[] getAvailableClassTypes()
    {
        // A copy, so callers can't change the tag order that the indexes rely on.
        return CLASS_TYPES.clone();
    }
}
