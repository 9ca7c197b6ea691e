package com.wm.g11n.text;

import java.text.StringCharacterIterator;

/**
 * CharSet
 *
 * This class stores, as a string, an unordered list of unicode characters.
 * It is different than a string in that each character it contains is unique.
 *
 * It can be used to build a list of special characters to be excluded
 * from encoding.
 *
 */
public class CharSet
{

  /**
   * Invariant: each character appears at most once, kept in insertion order. Characters are UTF-16
   * units, so a supplementary character is held as two separate surrogates.
   */
  String contents = new String();

  public CharSet()
  {
  }

  public CharSet(String charstocontain)
  {
    if(charstocontain == null || charstocontain == "")
    {
        return;
    }

    // Duplicates in the argument are dropped and the first occurrences keep their order: "abca"
    // gives "abc".
    char[] c = charstocontain.toCharArray();
    for(int x=0;x<c.length;x++)
    {
      add(c[x]);
    }
  }

  /**
   * Adds a Character to the set if it is not already present.
   *
   * @param c character to add
   * @return boolean returns true if the character is added
   */
  public boolean add(char c)
  {
    // A linear scan, so each add costs O(n) and building a set of n characters costs O(n²).
    if(contents.indexOf(c) == -1)
    {
      contents += c;
      return true;
    } else {
      return false;
    }
  }

  public String toString()
  {
    return contents;
  }


  /**
   * Adds the characters in a String to the CharSet, stopping
   * at the first one that is already present.
   *
   * @param astring String to parse
   * @return boolean returns true if all characters were added
   * if they were all unique. If even one was already in the
   * set, false is returned.
   */
  public boolean addAll(String astring)
  {
    char[] c = astring.toCharArray();
    for(int x=0;x<c.length;x++)
    {
      // Stops at the first duplicate: earlier characters stay added and later ones are never
      // examined. With set "ab", addAll("cad") adds 'c', returns false at 'a', and never adds 'd'.
      if(!add(c[x]))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes all of the elements from the CharSet.
   */
  public void clear()
  {
    contents = new String();
  }

  /**
   * Returns true if contained in the CharSet.
   * @param char Unicode character to find
   */
  public boolean contains(char c)
  {
    if(contents.indexOf(c) != -1)
    {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if all of the characters in the String
   * are in the CharSet.
   * @param astring String containg the characters to be tested
   * for having already been added to the list.
   * @return boolean True if all are in, false if not.
   */
  public boolean containsAll(String astring)
  {
    char[] c = astring.toCharArray();
    for(int x=0;x<c.length;x++)
    {
      // An empty string returns true.
      if(!contains(c[x]))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if the set is empty and false if not.
   * @return boolean
   */
  public boolean isEmpty()
  {
    if(contents.length() == 0)
      return true;
    else
      return false;
  }

  /**
   * Returns an iterator over the elements in this set.
   *
   *@return StringCharacterIterator which can be used to iterate over the various
   * elements in the CharSet
   */
  public StringCharacterIterator iterator()
  {
    String temp = contents;
    // The iterator walks the current immutable string. Later add or remove calls replace contents
    // and do not affect it.
    return new StringCharacterIterator(temp);
  }

  /**
   * Removes the specified character from the set.
   * @param char Character to remove
   * @return boolean Returns true if the character was removed from the set
   */
  public boolean remove(char c)
  {
    StringBuffer sb = new StringBuffer();
    boolean foundit = false;

    char [] m = contents.toCharArray();
    // Because of the no-duplicates invariant, at most one character is removed.
    for(int x=0; x< m.length;x++)
    {
      if(m[x] != c)
        sb.append(m[x]);
      else
        foundit=true;
    }
    contents=sb.toString();
    return foundit;
  }

  /**
   * The number of characters in this CharSet
   */
  public int size()
  {
    return contents.length();
  }

  public char[] toArray()
  {
    //this is just a dirty little shortcut through a string
    //to the toCharArray method.
    return contents.toCharArray();
  }
}
