/*
 * Splits text into lines that fit a pixel width, measuring with the given FontMetrics and choosing
 * break points with a locale-aware line BreakIterator. breakString keeps extending the current
 * line to the next break point while it fits, and cuts a word by characters when even one word is
 * too wide. The break iterator is rebuilt whenever the locale changes.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.awt.Font;
import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JTextArea;

public class WordWrapper 
{
  protected final static boolean debug = false;

  private Locale         locale;
  private FontMetrics    fm;
  private BreakIterator  breakIterator;

  public WordWrapper(FontMetrics metrics)
  {
    this(metrics, Locale.getDefault());
  }

  public WordWrapper(FontMetrics metrics, Locale language)
  {
    if(metrics == null) throw new IllegalArgumentException();
    // A null locale becomes the root locale here, whereas setLocale falls back to the default
    // locale.
    if(language == null) language = new Locale("", "");
    fm = metrics;
    locale = (Locale)language.clone();
    breakIterator = BreakIterator.getLineInstance(locale);
  }

  public Locale getLocale()
  {
    return locale;
  }


  public void setLocale(Locale language)
  {
    if(language == null) language = Locale.getDefault();
    locale = (Locale)language.clone();
    breakIterator = BreakIterator.getLineInstance(locale);
  }

  public FontMetrics getFontMetrics()
  {
    return fm;
  }

  public void setFontMetrics(FontMetrics newMetrics)
  {
    if(newMetrics == null) throw new IllegalArgumentException();
    fm = newMetrics;
  }

  public Vector breakString(String string, int width)
  {
    Vector v = new Vector();
    if(width < 0) throw new IllegalArgumentException();

    if(string == null) return null;

    if(string.length() == 0 || width == 0) 
    {
      v.add(string);
      return v;
    }

    // Strict comparison: a string exactly as wide as width still goes through the breaking loop.
    if(fm.stringWidth(string) < width) 
    {
      v.add(string);
      return v; 
    }

    breakIterator.setText(string);

    int start = breakIterator.first();
    int end   = breakIterator.next();
    int lastKnown = start; 
    int prev = start;


    // start and prev mark where the current line begins, end is the break point being tried, and
    // lastKnown is the furthest break that fit; the loop ends when next returns DONE (-1).
    while(end != -1)
    {      
      int size = fm.stringWidth(string.substring(start, end));

      if(size > width)
      {
        // no line break fits: cut inside the word at the width
        if(lastKnown == prev)
        {
          // No break since the line start fits, so characters are added one at a time until the
          // width is reached or passed; the cut line can therefore be slightly wider than width.
          size = -1;
          while(prev <= string.length() && size < width)
          {
            prev++;
            size = fm.stringWidth(string.substring(start, prev));
          }
          lastKnown = prev;
        }
        v.add(string.substring(start, lastKnown));
        DEBUG.println("adding(3) " + string.substring(start, lastKnown));
        // end is not advanced here, so the same break point is measured again from the new line
        // start.
        prev = lastKnown;
        start = lastKnown;
      }
      else
      {
        lastKnown = end;
        end = breakIterator.next();
      }

    }

    v.add(string.substring(start));
    return v;
  }

  public static void main(String [] args)
  {
    JTextArea jta = new JTextArea();
    jta.setFont(new Font("dialog", Font.PLAIN, 10));

    FontMetrics fm = jta.getFontMetrics(jta.getFont());
    WordWrapper rap = new WordWrapper(fm);
    Vector v = rap.breakString(args[0], 200);
    Enumeration e = v.elements();
    while(e.hasMoreElements())
    {
      System.out.println(e.nextElement());
    }

    System.exit(0);
  }
}
