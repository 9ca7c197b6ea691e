package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/****************************************************************
 *
 * Takes a string and breaks it down into tokens,
 * delimited by one or more delimiters. Quoted strings
 * are preserved. The delimchar can be specified.
 *
 * Note: does not do any quoted strings of three or more
 * trailing chars, as in '''this is a quoted '' string'''
 *
 ***************************************************************/

public class StringParser { // A parser of text strings

  private String s;             // the string we are parsing
  private String dCh, qCh;      // the delimiters and quoters
  private List tokens;

  private Enumeration enumeration;
  /**
   * Shared buffer for the token being built; tokPos is its fill level and is reset after each
   * token is emitted.
   */
  char[] curToken = new char[50];
  int tokPos = 0;

  /**
   * Doubles the buffer when it is full, e.g. 50 to 100 chars, so appends stay cheap on average.
   */
  public void addTokChar(char ch) {
    if (tokPos >= curToken.length) {    // slow path
      char newTok[] = new char[curToken.length * 2];
      System.arraycopy(curToken, 0, newTok, 0, curToken.length);
      curToken=newTok;
    }
    curToken[tokPos++] = ch;            // fast path
  }

  public String getTokString() {
    return new String (curToken, 0, tokPos);
  }

  // constructor for a single delimiter and a single quoter;
  // quote chars are kept in the tokens

  public StringParser(String s, char dCh, char qCh) {
    parse(s, new Character(dCh).toString(), 
             new Character(qCh).toString(), true);
  }

  // constructor allowing multiple delimiters and quoters,
  // or one quoter/delimiter

  public StringParser(String s, String dCh, String qCh, boolean inclQuoteCh) {
    parse(s, dCh, qCh, inclQuoteCh);
  }

  // routine to actually do the parse

  private void parse(String s, String dCh, String qCh, boolean inclQuoteCh) {
    // s must not be null, since its length is read on the first loop test.
    this.s = s;
    this.dCh = dCh;
    this.qCh = qCh;
    this.tokens = new List();

    boolean inLiteral = false; // are we in a quoted substring?
    char quoteChar = '\0'; // the char used to quote this substr

    for (int i=0; i<s.length(); i++) {
      char ch = s.charAt(i);

      // is this the closing quote char?
      if (ch == quoteChar) {
        // Only the character that opened the literal closes it; other quote characters inside it
        // are kept as text.
        inLiteral = false; // quoting turned off
        quoteChar = '\0';
        if (inclQuoteCh) // preserve this quote char?
          addTokChar(ch);
      }

      // else, is this an opening quote char?
      else if (quoteChar == '\0' && qCh.indexOf(ch) != -1) {
        // yes - mark this delimiter as quoter
        quoteChar = ch;
        inLiteral = true; 
        if (inclQuoteCh) // preserve this quote char?
          addTokChar(ch);
      }

      // else, is this character a delimiter?
      else if ((dCh.indexOf(ch) != -1)) {

        // don't do anything til there's something to delimit
        if (i>0) {

          // if we're in a quoted string, keep it
          if (inLiteral)
            addTokChar(ch);

          // otherwise, it's the end of a token :-)
          else {
            // Consecutive delimiters emit an empty token, e.g. "a,,b" gives "a", "", "b"; a
            // delimiter at index 0 is skipped.
            String tempStr = getTokString();
            tokens.addElement(tempStr);
            tokPos=0;
          }
        }
      }

      // else, is this an escape character?
      else if (ch == '\\') {
        // A backslash before any quote character, or before a delimiter outside quotes, yields
        // that character alone without changing quoting; any other backslash is kept.
        if ((i < (s.length()-1)) && 
            (((!inLiteral) && dCh.indexOf(s.charAt(i+1)) >= 0) ||
              (qCh.indexOf(s.charAt(i+1)) >= 0))) {
          addTokChar(s.charAt(i+1));
          i++;
        }
        else
          addTokChar(ch);
      }
      else 
        addTokChar(ch); // just another char
    }

    // add trailing chars to tokens list

    if (tokPos > 0) {
      // Only a non-empty remainder is emitted, so a trailing delimiter adds no empty token.
      String tempStr = getTokString();
      tokens.addElement(tempStr);
    }
    // The enumeration is made once, so hasMoreTokens and nextToken consume it, while countTokens
    // and getTokens always see the full list.
    enumeration = tokens.elements();
  }


  // put the tokens into an array

  public String[] getTokens() {
    String[] a = new String[tokens.size()];
    tokens.copyInto(a);
    return a;
  }

  // ala StringTokenizer

  public int countTokens() {
    return tokens.size();
  }

  public boolean hasMoreTokens() {
    return enumeration.hasMoreElements();
  }

  public String nextToken() throws NoSuchElementException {
    return (String) enumeration.nextElement();
  }

  // testing

  public static void main(String args[]) {
    // args[0] must be present; -e and -r also need args[1].
    System.err.println("a0 = (" + args[0] + ")");
    if (args[0].equals("-e")) {
      StringParser sp = new StringParser(args[1], ',', '\'');
      System.out.print(args[1] + ":");
      while (sp.hasMoreTokens())
        System.out.print(" " + sp.nextToken());
      System.out.println();
      return;
    }
    if (args[0].equals("-r")) {
      StringParser sp = new StringParser(args[1], '-', '\'');
      System.out.print(args[1] + ":");
      while (sp.hasMoreTokens())
        System.out.print(" " + sp.nextToken());
      System.out.println();
      return;
    }
    if (args[0].equals("-t")) {
      long dt = System.currentTimeMillis();
      for (int j=0; j<50; j++) {
        System.gc();
        for (int i=0; i<1000; i++) {
          new StringParser("this is, really, a test dude", " ,", "'", false);
        }
      }
      dt = System.currentTimeMillis() - dt;
      System.err.println(">> time: " + dt);
      return;
    }

    StringParser sp = new StringParser(args[0], '.', '\'');
    System.out.print(args[0] + ":");
    while (sp.hasMoreTokens())
      System.out.print(" " + sp.nextToken());
    System.out.println();
  }

}
