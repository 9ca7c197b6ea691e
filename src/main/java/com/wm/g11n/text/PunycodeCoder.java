/*
 * Converts text to and from a Punycode-style ASCII form, where characters outside a configurable
 * set of unencoded characters are written as base-36 digit runs after a delimiter. Encoding first
 * copies the unencoded characters in order. It then handles each remaining code point in ascending
 * order, emitting a variable-length delta whose digit thresholds follow a bias that adapt
 * recomputes after every insertion. Decoding reads those runs back and inserts each code point
 * into the copied prefix. Both directions share the unencoded set, the signature and the
 * delimiter, and setJavaMode switches the last two together.
 */
package com.wm.g11n.text;

import java.text.ParseException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PunycodeCoder extends ACECoder{

  protected static int base = 36; 

	
  protected static int tmin = 1;

  protected static int tmax = 26;

  protected static int skew = 38;

  protected static int damp = 700;

  protected static int initial_bias = 72;

  /**
   * Starting code point for both directions, so the first delta is measured from code point 0.
   */
  protected static int initial_n = 0;

  /**
   * Character code written between the copied characters and the digit runs: 45 is '-', and java
   * mode swaps in 95, '_'.
   */
  protected int delimiter = 45;
	
  protected final int java_delimiter = 95;
	
  

  /**
   * Prefix that java mode puts on encoded output and requires before decoding.
   */
  private String signature; 


  private CharSet unencodeChars; 

  private static ResourceBundle nxl_rb = ResourceBundle.getBundle(
      "com.wm.g11n.resources.AceMessagesNXL" );

  //*************************************************************************
  //                           CONSTRUCTOR
  //************************************************************************* 

  public PunycodeCoder(){
    try {
      // Both values come from a resource bundle; if a key is missing, the fallback is ASCII
      // letters and digits with the signature "pq--".
      unencodeChars = new CharSet(nxl_rb.getString("unencoded.characters"));
      
      signature = nxl_rb.getString("punycode.signature");
    }
    catch (MissingResourceException mre){
      unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
      signature = "pq--";
    }
    // Needed so the delimiter is set to '-' before any encode or decode call.
    setJavaMode(false);
  }
	
  //*************************************************************************
  //                         METHOD OVERIDES
  //************************************************************************* 

  public String getDisplayName(){

    return "Punycode";
  }

  public String encode(String value)throws ParseException{

    return encode(value, true);
  }

  public String encode(String value, boolean force)throws ParseException{
    if (force){
      return punycode_encode(value);
    }

    else if (value.startsWith(signature)){
      // A value that already starts with the signature and decodes without error is taken as
      // already encoded and returned unchanged.
      try{
        decode(value);
        return value;
      }
      catch (ParseException pe){
        return punycode_encode(value);
      }
    }
    else{
      return punycode_encode(value);
    }
  }

  public String decode(String value)throws ParseException{

    // In java mode, only input carrying the signature is decoded and anything else passes through;
    // otherwise every value is decoded.
    if (javaMode == true && value.startsWith(signature)){
      return punycode_decode(value);
    }
    else if (javaMode == false){
      return punycode_decode(value);
    }
    else{
      return value;
    }
  }

  //*************************************************************************
  //         METHODS SPECIFIC TO THIS CLASS (AND SUBCLASSES THERE OF)
 //************************************************************************* 

  public String getUnencodedChars(){

    return unencodeChars.toString();

  }

  public void addUnencodedCharacter(Character value){

    unencodeChars.add(value);

  }

  public void setUnencodedChars(String list){

    unencodeChars.clear();
    unencodeChars.addAll(list);

  }

  public void setJavaMode(boolean value){
    javaMode = value;
    if (javaMode){
      delimiter = java_delimiter;
      signature= "pq__";
    }
    else{
      delimiter = 45;
    }
  }

  public boolean getJavaMode(){
    return javaMode;
  }

  //*************************************************************************
  //                     INTERNAL HELPER METHODS
  //************************************************************************* 

  public boolean coderHasJavaMode(){

    return true;

  }

  private boolean isBasic(int cp){

    // Supplementary code points cannot be held in a char, so they are never treated as unencoded.
    if (cp > 0xfffe){
      return false;
    }

    return  unencodeChars.contains((char)cp);

  }

  /**
   * '0'-'9' map to 26-35 and letters of either case to 0-25. Any other value returns base,
   * which the decoder rejects.
   */
  private int decodeDigit(int cp){

    if (cp >= 48 && cp < 58){
      return 26 + (cp - 48);
    }

    if (cp >= 65 && cp < 91){
      return cp - 65;
    }

    if (cp >= 97 && cp < 123){
      return cp - 97;
    }

    return base;

  }

  private int encodeDigit(int d){

    if (d < 0){
      throw new IllegalArgumentException();
    }

    int i;

    // For example, 5 maps to 'f' (102), and 30 maps to 52, the digit '4'.
    if (d < 26){
      i = d + 97;
    }
    else {
      if (d < 36){
        i = d + 22;
      }
      else {
        throw new IllegalArgumentException();
      }
    }

    return i;
  }

  private int encode_basic(int bcp, boolean flag){

    // With flag set this upper-cases ASCII lowercase letters, e.g. 'a' (0x61) becomes 0x41.
    if (bcp < 0x7b)
      bcp -= 0x20;

    return (!flag && bcp < 0x5b) ? bcp + 0x20 : bcp;
  }

  private int adapt(int delta, int numpoints, boolean firsttime){

    // Example: a first delta of 1400 over 2 points gives 1400/700 = 2, then 2 + 2/2 = 3, which is
    // under 455, so the result is 36*3/(3+38) = 2.
    delta = firsttime ? (delta/damp) : delta/2;
    delta += delta / numpoints;

    int k = 0;

    // Each pass divides by 35 and raises k by one base step until delta is at most (35*26)/2 =
    // 455.
    while (delta > ((base - tmin) * tmax) / 2){
      delta /= base - tmin;
      k += base;
    }

    return k + (base - tmin + 1) * delta / (delta + skew);

  }
     
  private int[] prepareSurrogates(char[] c)throws IllegalArgumentException{

    int[] out = new int[c.length];


    int y = 0;
    for (int x = 0; x < c.length; x++){
      int valhi, vallo, val;
      // Only a high surrogate followed by a low surrogate is merged. Unpaired surrogates are
      // copied through as single values.
      if (c[x] >= 0xD800 && c[x] <= 0xDBFF){
	if (x + 1 >= c.length){
	  out[y++] = c[x];
	}
      else if (c[x + 1] > 0xDFFF || c[x + 1] < 0xDC00){
	  out[y++] = c[x];
	}
      else {
	// For example, D83D DE00 gives 61*1024 + 0x200 + 0x10000 = 0x1F600.
	valhi = 0x400 * (c[x++] - 0xD800);
	vallo = c[x] - 0xDC00;
	val = valhi + vallo + 0x010000;
        if (val > 0x10FFFF){
          throw new IllegalArgumentException();
	}
	out[y++] = val;
      }
    }
    else out[y++] = c[x];
    }
    // Pairs take one slot each, so the result is trimmed to the y values actually written.
    int foo[] = new int[y];
    for (int x = 0; x < y; x++){
      foo[x] = out[x];
    }
    
    return foo;
  }


  private String punycode_encode(String input)throws gParseException{

    int n = initial_n;
    int delta = 0;  
    int out = 0;
    int bias = initial_bias;
    char[] inputChars = input.toCharArray();
    int[] inChars; 
    
    try{
      inChars = prepareSurrogates(inputChars);
    }
    catch (IllegalArgumentException iax){
      throw new gParseException(gParseException.SURROGATE_ERROR,input,0);
    }

    StringBuffer output = new StringBuffer();

    for (int j = 0; j < inChars.length; j++){
      if (isBasic(inChars[j])){
        output.append((char)inChars[j]);
        out++;
      }
    }

    int h, b;

    h = b = out;

    // When every code point is unencoded, the copied text is returned as it is, with no signature
    // and no delimiter.
    if (b == inChars.length){
      return output.toString();
    }

    if (javaMode){
      output.insert(0,signature);
    }

    output.append ((char)delimiter);

    out++;

    while (h < inChars.length){

      // Finds the smallest encodable code point not yet handled. Basic characters are skipped
      // because they were already copied.
      int m = Integer.MAX_VALUE;

      for (int j = 0; j < inChars.length; j++){
        if (inChars[j] >= n && inChars[j] < m && !isBasic(inChars[j])){
          m = inChars[j];
        }

      }

      // Skips delta past every insertion position of all the code points between n and m.
      delta += (m - n) * (h + 1);

      n = m;

      for (int j = 0; j < inChars.length; j++){

        // Basic characters and smaller code points each already occupy a position, so each one
        // advances delta.
        if (inChars[j] < n || isBasic( inChars[j])){
          delta++;
        }
         
        int dig = 0;
        if (inChars[j] == n){
          int q = delta;
          int k = base;

          while (true){
            int t;
            if (k <= bias)
              t = tmin;

            else if (k >= (bias + tmax))
              t = tmax;

            else t = k - bias;

            // Digits are written least significant first, and the first digit below its threshold
            // t ends the number. With bias 72, a delta of 5 gives t = 1, so the output is 'f' (1 +
            // 4 % 35) and then 'a'.
            if (q < t){
              output.append((char)encodeDigit(q));
              out++;
              // The first encoded code point adapts with the damp divisor, and later ones halve
              // delta.
              bias = adapt (delta, h +1, (h == b));
              delta = 0;
              h++;
              break;
            }
            
            try{
            dig = encodeDigit(t + ((q - t) % (base - t)));
                output.append((char)dig);
            }
            catch (IllegalArgumentException iax){
              throw new gParseException(gParseException.ILLEGAL_INTEGER_ERROR,
				input, output.length());
            }
            out++;
            q = (q - t)/(base - t);   
            k += base;
          }

        }


      }
      // Moves past the code point just handled so the next search finds a larger one.
      delta++;
      n++;

    }
    return output.toString();
  }

  
  private String punycode_decode(String in)throws ParseException{

    try{
    ResourceBundle rb = ResourceBundle.getBundle(
      "com.wm.g11n.resources.AceMessages");
    
    
    
    int n = initial_n;
    int out = 0;
    int i = 0;
    int maxint = Integer.MAX_VALUE;
    int bias = initial_bias;
    StringBuffer output = new StringBuffer();
    
    // In java mode, the signature is removed before decoding, and input without it is returned
    // untouched.
    if (in.startsWith(signature) && javaMode){
      in = in.substring(signature.length());
    }
    
    else if (javaMode){
      return in;
    }
    
    // The last delimiter separates the copied prefix from the digit runs, so the prefix itself may
    // contain delimiter characters.
    int b = in.lastIndexOf((char)delimiter);

    if (b > 0){
    
      output.append (in.substring(0, b));
    }
       
    else if (b < 0){
    
      // Input without a delimiter holds nothing to decode and is returned as it is.
      return in;
    }

    char[] inputChars = in.toCharArray();
    // Digit reading starts just after the delimiter, and out starts at the prefix length as the
    // count of characters already placed.
    int inpos = b;
    if (inpos >= 0){
      inpos++;
      out = b;
    }

    else {
      inpos = 0;
    }

    while (inpos < inputChars.length){

      int t = 0;
      
      int oldi = i;
      int w = 1;

      int k = base;

      while (true){

        if (inpos >= inputChars.length){
          throw new ParseException
          (rb.getString("overflow"), inpos);
        }

        int digit = decodeDigit(inputChars[inpos++]);
        
        // The post-decrement means the reported offset is the index just past the rejected digit.
        if (digit >= base)
          throw new ParseException
          (rb.getString("base"), inpos--);
        
        // Checks before adding that digit*w cannot push i past Integer.MAX_VALUE.
        if (digit > (maxint - i)/w)
          throw new ParseException
          (rb.getString("prange"), inpos--);

        i += digit * w;
        if (k <= bias){
          t = tmin;
        }
        else if (k >= bias + tmax){
          t = tmax;
        }
        else t = k - bias;
        
        if (digit < t){
          break;
        }
        if (w > maxint/(base - t)){
          throw new ParseException
          (rb.getString("maxint"), inpos--);
        }
        w *= base - t;
        k += base;
      }
      // i now encodes both how far to advance the code point and where to insert it. Dividing by
      // out+1 gives the advance, and the remainder gives the position.
      bias = adapt(i - oldi, out + 1, (oldi == 0));
      if ((i / (out + 1)) > (maxint - n)){
        throw new ParseException
        (rb.getString("range"), inpos);
      }
      n += ( i / (out + 1));
     
      i %= (out + 1);

      // The position counts code points, so earlier surrogate pairs are stepped over whole.
      int pos = output.offsetByCodePoints(0, i);
      if (n > 0xffff){
        // Code points above 0xFFFF are split into a pair, e.g. 0x1F600 gives 0xF600/1024 = 61, so
        // 0xD83D, and 0x1F600 % 1024 = 0x200, so 0xDE00.
        int valhi = ((n - 0x10000)/1024)+0xD800;
        int vallo = (n % 1024)+0xDC00;
        output.insert(pos, (char)valhi);
        output.insert(pos + 1, (char)vallo);
      }
      else {
        output.insert(pos,(char)n);
      }
      i++;
      out++;
    }
    
    return output.toString();
    }
    catch (MissingResourceException mre){
      // A missing message bundle is reported as a parse failure with the input as its message and
      // offset -1.
      ParseException pe = new ParseException(in,-1);
      pe.fillInStackTrace();
      throw pe;
    }
  }
}
