/*
 * Wraps either an ICU or a java.text collation key so keys from both collator kinds share one
 * type. Comparison, equality and hashing are delegated to whichever key is present.
 */
package com.wm.g11n.text;

import com.ibm.icu.text.CollationKey;

public class wmCollationKey
{

    CollationKey m_UCACOllationKey = null;
    java.text.CollationKey m_JavaCollationKey = null;

    public wmCollationKey()
    {
    }

    public wmCollationKey(java.text.CollationKey p_JavaCollationKey)
    {
        m_JavaCollationKey = p_JavaCollationKey;
    }

    public wmCollationKey(CollationKey p_UCACollationKey)
    {
        m_UCACOllationKey = p_UCACollationKey;
    }



    public int compareTo(wmCollationKey target)
    {
        // Only keys of the same kind are compared; an empty key or a mix of kinds returns 0, as if
        // equal.
        if ((m_UCACOllationKey != null) && (target.m_UCACOllationKey != null))
            return m_UCACOllationKey.compareTo(target.m_UCACOllationKey);
        else if ((m_JavaCollationKey != null) && (target.m_JavaCollationKey != null))
            return m_JavaCollationKey.compareTo(target.m_JavaCollationKey);

        return 0;
    }

    public int compareTo(Object obj)
    {
        if (obj instanceof wmCollationKey)
            return compareTo((wmCollationKey) obj);
        // A foreign object must be a key of the wrapped kind, or the cast throws
        // ClassCastException.
        if (m_UCACOllationKey != null)
            return m_UCACOllationKey.compareTo((CollationKey) obj);
        else if (m_JavaCollationKey != null)
            return ((Comparable) m_JavaCollationKey).compareTo(obj);

        return 0;
    }

    public boolean equals(wmCollationKey target)
    {
        if (target == null)
            return false;

        // The kind held by this key decides; if target holds the other kind, its field is null and
        // the result is false. A key holding nothing equals no key.
        if (m_UCACOllationKey != null)
            return m_UCACOllationKey.equals(target.m_UCACOllationKey);
        else if (m_JavaCollationKey != null)
            return m_JavaCollationKey.equals(target.m_JavaCollationKey);

        return false;
    }

    /**
     * Another wmCollationKey is unwrapped; any other argument is passed to the wrapped key.
     */
    public boolean equals(Object target)
    {
        if (target instanceof wmCollationKey)
            return equals((wmCollationKey) target);
        if (m_UCACOllationKey != null)
            return m_UCACOllationKey.equals(target);
        else if (m_JavaCollationKey != null)
            return m_JavaCollationKey.equals(target);

        return false;
    }

    public int hashCode()
    {
        // Delegates to the same key that equals uses, and an empty key hashes to 0.
        if (m_UCACOllationKey != null)
            return m_UCACOllationKey.hashCode();
        else if (m_JavaCollationKey != null)
            return m_JavaCollationKey.hashCode();

        return 0;
    }

}
