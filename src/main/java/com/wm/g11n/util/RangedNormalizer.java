package com.wm.g11n.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UnicodeSet;

import java.util.StringTokenizer;

/**
 * Class for normalizing strings.   This class is based on
 * CompositionCharacterIterator, and separates the <em>mode</em> (whether
 * composition or decomposition is done), from a <em>range</em> - the set of
 * Unicode Code Points that are to be normalized.  Codepoints in the range are
 * compatibility normalized before the text is passed to the "real" normalizer.
 */
public class RangedNormalizer {
  
  protected final static boolean debug = true;
  private static CompositionCharacterIterator cci;
  /**
   * The normalizers and the iterator are static, so all instances share their mode and state and
   * cannot be used concurrently.
   */
  private static Normalizer nIter = new Normalizer(new String(" "), Normalizer.NONE, 0);
  private static Normalizer cIter = new Normalizer(new String(" "), Normalizer.NONE, 0);
  /**
   * No normalization.
   */
  public static final int NONE = 0;
  /**
   * No normalization.
   */
  public static final int NO_OP = 0;
  /**
   * Composition Mode
   */
  public static final int COMPOSED = 1;
  /**
   * Composition Mode
   */
  public static final int NFC = 1;
  /**
   * Decomposition Mode
   */
  public static final int DECOMPOSED = 2;
  /**
   * Decomposition Mode
   */
  public static final int NFD = 2; 
  
  private int MODE;
  private Normalizer.Mode KMODE;
  /**
   * Static: every RangedNormalizer shares one range set, and a new instance replaces it for all.
   */
  private static UnicodeSet normalizeChars;
  private boolean foldDigits;

  /**
   * Create a Normalizer with no normalization, and a set containing no chars.
   */
  public RangedNormalizer()
  {
    this.initializeSets();
    this.MODE = NONE;
    this.KMODE = Normalizer.NONE;
    this.foldDigits = false;
    
    cci = new CompositionCharacterIterator("");
  }
  
  
  /**
   * Sets the normalization mode.
   * @param mode one of NONE, COMPOSED, or DECOMPOSED.
   */
  public void setMode(int mode)
  {
    switch (mode)
    {
      case NONE:
      {
	this.nIter.setMode(Normalizer.NONE);
	this.MODE = mode;
	this.KMODE = Normalizer.NONE;
	break;
      }
      case COMPOSED:
      {
        // nIter does the final canonical pass; the compatibility step in normalize always uses
        // NFKC, whatever mode is set here.
        this.nIter.setMode(Normalizer.NFC);
        this.cIter.setMode(Normalizer.NFKC);
        this.KMODE = Normalizer.NFKC;
        this.MODE = mode;
        break;
      }
      case DECOMPOSED:
      {
        this.nIter.setMode(Normalizer.NFD);
        this.cIter.setMode(Normalizer.NFKD);
        this.KMODE = Normalizer.NFKD;
        this.MODE = mode;
        break;
      }
      default:
      {
        // Modes other than 0, 1 and 2 are rejected, which leaves the current settings unchanged.
        throw new IllegalArgumentException();
      }
    }
  }
  
  
  /**
   * Returns the current digit folding mode
   */
  public boolean getFoldDigits()
  {
    return this.foldDigits;
  }
  
  
  /**
   * Sets whether non-Latin digits <i>Integers</i> should be folded to Latin
   * digits (this does not include non-Latin fractions or superscript/subscript
   * digits.  This makes a difference in parsing and searching.
   */
  public void setFoldDigits(boolean value)
  {
    this.foldDigits = value;
  }
  
  
  /**
   * Adds the specified char to the set of chars that will be normalized
   */
  public void addChar(char c)
  {
    this.normalizeChars.add(c);
    this.normalizeChars.compact();
  }
  
  
  
  /**
   * Adds a range of characters to the set of chars that will be normalized
   */
  public void addRange(char start, char end)
  {
    if(start <= end)
      this.normalizeChars.add(start, end);
  }

  
  /**
   * Adds the character category, defined in UCharacter, to the set of
   * chars that will be normalized
   */
  public void addCharacterCategory(int category)
  {
    UnicodeSet us = new UnicodeSet();

    // Only BMP code points below 0xFFFE are examined; supplementary characters are never added.
    for(int ch=0; ch<0xfffe; ch++)
    {
      if(UCharacter.getType(ch) == category)
        us.add(ch);
    }
    this.normalizeChars.addAll(us);
  }
  
  
  /**
   * Adds the chars of the given Unicode block (BMP only) to the set of
   * chars that will be normalized
   */
  public void addUnicodeBlock(Character.UnicodeBlock block)
  {
    boolean inBlock = false;
    boolean blockFound = false;
    
    for(int x=1; x<0xfffe; x++)
    {
      // The scan stops at the first character after the block, assuming each block is contiguous.
      if(block == Character.UnicodeBlock.of((char)x))
      {
        addChar((char)(x));
        inBlock = true;
        blockFound = true;
      }
      else if(blockFound)
      {
        break;
      }  
    } 
  }
   
  public void addCompatClass(int cpat_class)
  {
    String classStr = this.cci.getClassString(cpat_class);
    restoreSet(classStr);
  }
  
  
  public void addCompatClassByName(String cpat_name)
  {
    // The class index is the position of the name in the available class list; an unknown name
    // adds nothing.
    String[] list = this.cci.getAvailableClassTypes();
    
    for(int s=0; s<list.length; s++)
    {
      if(list[s].compareTo(cpat_name) == 0)
      {
        addCompatClass(s);
        return;
      }
    }
  }
  
  
  /**
   * Complements (inverts) the set of chars to be normalized
   */
  public void complement()
  {
    this.normalizeChars.complement();
  }
 
  
  /**
   * Lists the code points at which set membership changes, separated by "|"
   */
  public String enumerateSet()
  {
    boolean includes = false;
    boolean was = false;
    StringBuffer sb = new StringBuffer();
    
    // Each number printed is a point where membership flips, so "65|91|" means 65 through 90 are
    // in the set.
    for (int i = 0; i < 0xffff; i ++)
    { 
    
      if (normalizeChars.contains((char)i))
        includes = true;
      else
        includes = false;  
       
      if (was != includes)
      { 
        was = includes;
        sb.append(i);
        sb.append("|");
      }
    }
    
    if (was)
    {
      sb.append(0xffff);
      sb.append("|");
    }
    
    return sb.toString();
  }
  
  
  /**
   * Adds the ranges given as "start|end|start|end..." to the set
   */
  public void restoreSet(String in)
  {
    // Numbers are read in start and end pairs, and each end is exclusive, as enumerateSet writes
    // it; an odd trailing start is ignored.
    boolean state = false;

    StringTokenizer st = new StringTokenizer(in, "|");
    int start =0;
    
    while(st.hasMoreElements())
    {
      String x = st.nextToken();
      int x1 = Integer.parseInt(x);

      if(state)
      {
        if(x1 > start)
          normalizeChars.add((char)start, (char)(x1-1));
        state = false;
        start = x1;
      }
      else
      {
        start = x1;
        state = true;
      }

    }
  }  
  
  
  private void initializeSets()
  {
    this.normalizeChars = new UnicodeSet();
  }
  
  
  /**
   * Any character that Character.digit reads as a decimal digit becomes its Latin digit; others
   * are copied unchanged.
   */
  private String fold(String in)
  {
    
    if(in==null)
      return null;
    
    StringBuffer sb = new StringBuffer();
    
    for(int x=0; x<in.length(); x++)
    {
      int foldval = Character.digit(in.charAt(x), 10);
      
      if(foldval > -1)
        sb.append(foldval);
      else
        sb.append(in.charAt(x));
    }
    
    return sb.toString();
  }
   
  
  /**
   * Normalize the given String in accordance with the initial settings
   */
  public String normalize(String str)
  {
    if(str == null)
      return null;
    
    if(this.foldDigits)
    {
      str = fold(str);
    }
       
    this.cci = new CompositionCharacterIterator(str);
    
    for(char c = cci.firstCompat(); c != '\uffff'; c = cci.nextCompat())
    {

      if(this.normalizeChars.contains(c) )
      {
        // Each compatibility run found in the range set is replaced by its NFKC form inside the
        // iterator text.
        int start = this.cci.getCurrentCompStart();
        int end = this.cci.getCurrentCompEnd();

        StringBuffer tempbuf = new StringBuffer(this.cci.getText());
        String temp = tempbuf.substring(start, end+1);

        temp = Normalizer.normalize(temp, Normalizer.NFKC);

        tempbuf = tempbuf.replace(start, end+1, temp);

        this.cci.setText(tempbuf.toString());

        // The index moves by the change in length so scanning continues after the replaced text:
        // replacing 1 char with 3 moves end by 2.
        int newPos = end + (temp.length() - (end-start+1));
        
        this.cci.setIndex(newPos);

      }
      
    }
    
    // The canonical pass uses the mode from setMode; with NONE it leaves the text unchanged.
    nIter.setText(this.cci);
    StringBuffer buf = new StringBuffer();
    
    // Output is built from code points, so the result is a UTF-16 string with surrogate pairs kept
    // in order.
    for(int ci = nIter.first(); ci != -1; ci=nIter.next())
      buf.append(UCharacter.toString(ci));
    
    return buf.toString();
  }
  
  
  public static void main(String[] args)
  {
    RangedNormalizer rn = new RangedNormalizer();
    rn.setMode(COMPOSED);
    rn.setFoldDigits(true);
    
    System.out.println(rn.normalize(null));
    
    System.out.println(rn.normalize(""));
   
    if(args.length > 0)
    {
      for(int x=0; x<args.length; x++)
        System.out.println(rn.normalize(args[x]));
      return;
    }
  }
 

}
