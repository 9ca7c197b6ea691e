/*
 * Static helpers that turn bit positions written as decimal strings into int or long masks, test a
 * position against a mask, and expand a mask into per-position Values entries.
 */
package com.wm.util;

public class Masks
{
    public static int buildIntMask(String[] bits)
    {
        int val = 0;

        if (bits != null)
        {
            for (int i = 0; i < bits.length; i++)
            {
                // Each string is a bit index, e.g. {"0","3"} gives 1|8 = 9; Java keeps only the
                // low five bits of an int shift count, so "33" sets bit 1.
                val |= (1 << Integer.parseInt(bits[i]));
            }

            return(val);
        }

        return(val);
    }

    public static long buildLongMask(String[] bits)
    {
        long val = 0;

        if (bits != null)
        {
            for (int i = 0; i < bits.length; i++)
            {
                // Same as the int form but with 64 bits; a non-numeric string throws
                // NumberFormatException.
                val |= (1L << Long.parseLong(bits[i]));
            }

            return(val);
        }

        return(val);
    }

    // an empty mask matches every offset
    public static boolean isMatch(long mask,int offset)
    {
        long mbit = 1L << offset;

        return(mask == 0 || ((mask & mbit) == mbit));
    }

    public static Values[] buildStringRepForMask(int startIndex,int maskLength, long mask, String[] bitNames)
    {
        Values[] v = new Values[maskLength];
        for (int i=0; i < v.length; i++)
        {
            v[i] = new Values();
            v[i].put("idx", Integer.toString(startIndex + i));
            // bitNames is indexed from 0 while idx starts at startIndex, e.g. startIndex 2 pairs
            // bit 2 with bitNames[0].
            v[i].put("name", bitNames == null ? Integer.toString(startIndex + i):bitNames[i]);
            long mbit = 1L << (i+startIndex);
            if ((mask & mbit) == mbit)
            {
                v[i].put("selected", "selected");
            }
        }

        return(v);
    }
}
