/*
 * Walks a StringSet bucket array from the highest index down, following each bucket's chain before
 * moving on, and yields each entry's name as a String.
 */
package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.util.Enumeration;

class StringSetEnumerator implements Enumeration { // the enumerator

  int index;
  StringSetEntry[] table;
  StringSetEntry entry;

  StringSetEnumerator(StringSetEntry[] table) {
    this.table = table;
    this.index = table.length;
  }

  public boolean hasMoreElements() {
    // A non-null entry is the next one to return, found either by an earlier scan here or by
    // following a chain.
    if (entry != null)
      return true;
    while (index-- > 0)
      if ((entry = table[index]) != null)
        return true;
    return false;
  }

  public Object nextElement() {
    // Scans on its own when hasMoreElements was not called first; once index passes zero, this
    // throws.
    if (entry == null)
      while ((index-- > 0) && ((entry = table[index]) == null));
    if (entry != null) {
      StringSetEntry e = entry;
      entry = e.next;
      return e.name.toString();
    }
    throw new LocalizedNoSuchElementException(UtilExceptionBundle.class, UtilExceptionBundle.STRINGSET_NOSUCHELMENT, "");
  }

}
