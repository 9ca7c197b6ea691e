package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

// Notes:
//   uppers and lowers are distinct unless ignoreCase is set
//   internal whites in the token string are cannonicalized to single spaces
//   * matches any run of characters, ? matches exactly one character
//   $ will be treated as a wild token only if allowTokens==true
//   & will take everything up to the following substring if allowTokens==true
//   $ and & with allowTokens==false are literal characters
//   % matches a "word" -- a whitespace separated string of characters
//   \ escapes the following pattern character

public class StringMatcher implements Serializable {

  private String pattern;                   // pattern to match
  private String explicit=null;             // literal pattern when it contains no wildcards
  /**
   * Set by parsePattern for every wildcard character, and also for $ and & when they are kept as
   * literal text, so such patterns never take the explicit equals path.
   */
  boolean isPattern=false;                  // boolean indicating if this is a pattern
  private int components[];                 // kind of each pattern component
  private String substrings[];              // array of substrings to compare against
  private boolean allowTokens=false;        // flag indicating whether to allow $ and & as tokens or not
  private boolean ignoreCase=false;         // turn back on or off the ignoring of case
  private StringBuffer tokenString;         // current value of the tokens

  /**
   * Component kinds stored in components; substrings holds the text only for SUBSTRING entries and
   * null for every other kind.
   */
  private final static int MULTI_WILDCARD    = 1; 
  private final static int SINGLE_WILDCARD   = 2;
  private final static int TOKEN             = 3;
  private final static int DELIMTOKEN        = 4; // & -- takes everything up to the following substring
  private final static int SUBSTRING         = 5; // literal text (non-wildcard)
  private final static int WORD              = 6; // matches a sequence of characters w/ at least one non-space (wildcard)

  public StringMatcher(String pattern) {
    parsePattern(pattern);
  }

  /**
   * allowTokens must be set before parsing, because it decides whether $ and & become components
   * or stay literal text.
   */
  public StringMatcher(String pattern, boolean allowTokens) {
    this.allowTokens = allowTokens;
    parsePattern(pattern);
  }

  public void setIgnoreCase(boolean newValue) {
    ignoreCase = newValue;
  }

  // Note: tokens are just whitespace-separated words

  public boolean match(String source) {

    boolean inMulti = false;        // have we eaten a *?
    
    if (explicit != null)           // if the string is specific; just use .equals
      return (ignoreCase ? explicit.equalsIgnoreCase(source) : explicit.equals(source));

    // A null pattern leaves both explicit and components null, so nothing matches. An empty
    // pattern gives zero components and matches only the empty string.
    if (source == null || components == null) // nothing to match against
      return false;

    // process <source>

    tokenString = new StringBuffer(); // start fresh with token string
    int sLength = source.length();
    int i, cPtr;
    // Any break out of scan leaves i short of components.length, which makes the result false. A
    // trailing ? can push cPtr past sLength, e.g. "a?" on "a" ends with cPtr 2 and fails the final
    // check.
    scan:
    for (cPtr=0,i=0;(cPtr <= sLength) && (i < components.length);i++) {
      boolean gotToken;
      switch(components[i]) {
      case MULTI_WILDCARD:
        inMulti = true;
        break;
      case SINGLE_WILDCARD:
        inMulti = false;
        cPtr++;
        break;
      case TOKEN:
        gotToken = false;
        // A token skips leading spaces, then takes one run of non-space characters; tokens
        // gathered during one match are joined by single spaces.
        while (cPtr < sLength && Character.isSpaceChar(source.charAt(cPtr))) {
          cPtr++;
        }
        while (cPtr < sLength && !Character.isSpaceChar(source.charAt(cPtr))) {
          if (!gotToken) {
            gotToken = true;
            if (tokenString.length()!=0)
              tokenString.append(' ');
          }
          tokenString.append(source.charAt(cPtr));
          cPtr++;
        }
        if (!gotToken) // then it was flushed -- leadering or trailing stuff
          break scan;
        break;
      case DELIMTOKEN:
        gotToken = false;
        while (cPtr < sLength && Character.isSpaceChar(source.charAt(cPtr)))
          cPtr++;
        // Takes characters until the next component's literal text starts at cPtr; if & is last or
        // is followed by a wildcard, it takes the rest of the source.
        while (cPtr < sLength && 
               (i == components.length-1 ||
                substrings[i+1] == null ||
                !source.regionMatches(ignoreCase,cPtr,substrings[i+1],0,substrings[i+1].length()))) {
          if (gotToken == false) {
            gotToken = true;
            if (tokenString.length()!=0)
              tokenString.append(' ');
          }
          tokenString.append(source.charAt(cPtr));
          cPtr++;
        }
        if (!gotToken) // then it was flushed
          break scan;
        break;
      case SUBSTRING:
        if (inMulti) {
          // After *, the first occurrence at or past cPtr is used; a final substring is looked for
          // only where it would end the source, unless tokens are allowed.
          int from = cPtr;
          if (!allowTokens && i == components.length-1)
            from = Math.max(cPtr, sLength - substrings[i].length());
          cPtr = findSubstring(source, substrings[i], from);
          if (cPtr == -1)
            break scan;
          cPtr += substrings[i].length();
          inMulti = false;
        }
        else {
          if (cPtr + substrings[i].length() > sLength)  // not enough source left
          break scan;
          String subs = source.substring(cPtr,cPtr+substrings[i].length());
          // Case is folded here only when ignoreCase is set.
          if ((!ignoreCase && !substrings[i].equals(subs)) ||
              (ignoreCase && !substrings[i].equalsIgnoreCase(subs)))
            break scan;
          cPtr += substrings[i].length();
        }
        break;
      case WORD:
        // % consumes one space-delimited word like $, but records nothing in tokenString.
        boolean gotWord = false;
        while (cPtr < sLength && Character.isSpaceChar(source.charAt(cPtr)))
          cPtr++;
        while (cPtr < sLength && !Character.isSpaceChar(source.charAt(cPtr))) {
          if (!gotWord)
            gotWord = true;
          cPtr++;
        }
        if (!gotWord) // then it was flushed
          break scan;
        break;
      default:
        break;
      }
    }
    // With tokens allowed, unmatched source after the last component goes into tokenString,
    // preceded by a space unless it already starts with one. This also runs after a failed scan;
    // getTokens returns null then.
    if (allowTokens && !inMulti && cPtr < sLength) { // flush rest of it into token string
      if (tokenString.length()!=0 && !source.regionMatches(cPtr," ",0,1))
        tokenString.append(' ');
      tokenString.append(source.substring(cPtr));
    }
    // True when every component was used and either a * is still open, the source is fully
    // consumed, or tokens are allowed and the rest was flushed above.
    return ((i == components.length)
             && (inMulti || 
                 (cPtr == sLength) ||
                 (allowTokens && cPtr < sLength)
                 )
            );
  }

  // finds sub in source at or after from, folding case only when ignoreCase is set
  private int findSubstring(String source, String sub, int from) {
    for (int p = from; p + sub.length() <= source.length(); p++)
      if (source.regionMatches(ignoreCase, p, sub, 0, sub.length()))
        return p;
    return -1;
  }

  // this will return a space separated list of tokens
  public String getTokens(String source) {
    if (!allowTokens || source==null)
      return null;
    if (!match(source))
      return null;
    // tokenString stays null for an explicit pattern, since match returns before creating it, so
    // the tokens are then the literal pattern itself.
    return (tokenString!=null) ? (tokenString.toString()) : (explicit);
  }

    /**
     * Splits the pattern into literal runs and wildcard markers in order, e.g. "a*b?" gives "a",
     * MULTI_WILDCARD, "b", SINGLE_WILDCARD. Literal text is flushed before each marker and at the
     * last character.
     */
    private void parsePattern(String pattern) {
        if (pattern == null)
            return;
        Vector v = new Vector();
        StringBuffer tmp = new StringBuffer();
        int len = pattern.length();
        int i;
        char ch;
        for (i = 0; i < len; i++) {
            switch(ch = pattern.charAt(i)) {
            case '*':
                if (tmp.length() > 0)
                    v.addElement(tmp.toString());
                v.addElement(new Integer(MULTI_WILDCARD));
                tmp = new StringBuffer(len);
                isPattern = true;
                break;
            case '?':
                if (tmp.length() > 0)
                    v.addElement(tmp.toString());
                v.addElement(new Integer(SINGLE_WILDCARD));
                tmp = new StringBuffer(len);
                isPattern = true;
                break;
            case '&':
                if (!allowTokens) {
                    tmp.append(pattern.charAt(i));
                    if (i == len-1)
                        v.addElement(tmp.toString());
                }
                else {
                    if (tmp.length() > 0)
                        v.addElement(tmp.toString());
                    v.addElement(new Integer(DELIMTOKEN));
                    tmp = new StringBuffer(len);
                }
                isPattern = true;
                break;
            case '$':
                if (!allowTokens) {
                    tmp.append(pattern.charAt(i));
                    if (i == len-1)
                        v.addElement(tmp.toString());
                }
                else {
                    if (tmp.length() > 0)
                        v.addElement(tmp.toString());
                    v.addElement(new Integer(TOKEN));
                    tmp = new StringBuffer(len);
                }
                isPattern = true;
                break;
            case '%':
                if (tmp.length() > 0)
                    v.addElement(tmp.toString());
                v.addElement(new Integer(WORD));
                tmp = new StringBuffer(len);
                isPattern = true;
                break;
            case '\\':
                // A backslash makes the next character literal; a lone backslash at the end is
                // dropped.
                if (++i != len)
                    tmp.append(pattern.charAt(i));
                if (i >= len-1 && tmp.length() > 0) // escape ends the pattern; keep trailing text
                    v.addElement(tmp.toString());
                break;
            default:
                tmp.append(pattern.charAt(i));
                if (i == len-1)
                    v.addElement(tmp.toString());
                break;
            }
        }

        // A single literal run with no wildcard is matched with plain equals; everything else
        // becomes the parallel components and substrings arrays.
        if (v.size() == 1 && !isPattern)
            explicit = v.elementAt(0).toString();
        else {
            Enumeration elements = v.elements();
            components = new int[v.size()];
            substrings = new String[v.size()];
            Object o;
            for (i=0;elements.hasMoreElements();i++)
                if ((o = elements.nextElement()) instanceof String) {
                    components[i] = SUBSTRING;
                    substrings[i] = (String)o;
                }
                else {
                    components[i] = ((Integer)o).intValue();
                    substrings[i] = null;
                }
        }
        return;
    }
}
