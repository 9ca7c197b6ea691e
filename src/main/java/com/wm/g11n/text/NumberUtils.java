package com.wm.g11n.text;

import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.StringCharacterIterator;
import java.util.Locale;

public class NumberUtils
{
	private String intSection;
	private String fracSection;
	private Locale locale = Locale.getDefault();
	
	private int sign;
	private Number value; 


  private static final char EXP_CHAR = 'E'; 

  private static final char EXP_SYMBOL = '^'; 

	public static final int TYPE_BYTE = 101;
	public static final int TYPE_CHARACTER = 102;
	public static final int TYPE_DOUBLE = 103;
	public static final int TYPE_FLOAT = 104;
	public static final int TYPE_INTEGER = 105;
	public static final int TYPE_LONG = 106;
	public static final int TYPE_SHORT = 107;
	public static final int TYPE_DATE = 108;
	public static final int TYPE_STRING = 109;
	public static final int TYPE_TIME = 110;
	public static final int TYPE_DATETIME = 111;  

  //*************************************************************************
  //                 Protected Constructor
  //************************************************************************* 

  protected NumberUtils() {

  }  

  //*************************************************************************
  //                       STATIC INNER CLASS
  //************************************************************************* 

  /**
   *  This inner class is used to shield this class from illegal locale
   *  values and to provide the proper values when a parse is run 
   */

  protected static class ProcessorValues{

    private DecimalFormatSymbols dfs;
   
    private DecimalFormat df;

    private String POS_PREFIX;
  
    private String NEG_PREFIX;
 
    private String POS_SUFFIX;
  
    private String NEG_SUFFIX;
 
    private char DEC_SEP;
  
    private char GRP_SEP;
  
    private char MONEY_DEC_SEP;
  
    private int GRP_SIZE; 
    

    /**
     * Create a Processor Values object set up with the 
     * default locale. 
     */
   
    public ProcessorValues(){
      this(Locale.getDefault());
    }
    
    /**
     * Create a ProcessorValues object using the passed in locale
     * to set all of the locale specific values. If a locale is 
     * was created with real data that java does not support this 
     * method will attempt to find the closest value supported
     * by decrementing the values of the locale until a supported value
     * is found.
     */
   
    public ProcessorValues(Locale l)throws IllegalArgumentException{
      
      String language = l.getLanguage();
      String country = l.getCountry();
      String variant = l.getVariant();

      Locale loc = new Locale(language,country,variant);

      // Fallback order is: drop the variant, then the country, then the language (root locale),
      // then Locale.US. If US also fails, IllegalArgumentException is thrown. For de_CH_X the
      // tries are de_CH_X, de_CH, de, root, en_US.
      while(!(initialized(loc))){
        if (!(variant.equals(""))){
          loc = new Locale(language,country);
          variant = "";
		}
        else if (!(country.equals(""))){
          loc = new Locale(language,"");
          country = "";
		}
        else if (!(language.equals(""))){
          loc = new Locale("","");
          language = "";          
		}
        else if (loc.equals(Locale.US)) {
          throw new IllegalArgumentException();
		}   
        else loc = Locale.US;
      }
    }  

    /**
     * Used to set and test all Processor Values
     */
    
    public boolean initialized(Locale l){

      try{
        
        // Only IllegalArgumentException marks a locale as unusable. All fields are reassigned on
        // each attempt, so the values kept belong to the locale that succeeded.
        df = (DecimalFormat)NumberFormat.getInstance(l);
        dfs = df.getDecimalFormatSymbols();
        POS_PREFIX = df.getPositivePrefix();
        NEG_PREFIX = df.getNegativePrefix();
        POS_SUFFIX = df.getPositiveSuffix();
        NEG_SUFFIX = df.getNegativeSuffix();
        DEC_SEP = dfs.getDecimalSeparator();
        GRP_SEP = dfs.getGroupingSeparator();
        MONEY_DEC_SEP = dfs.getMonetaryDecimalSeparator();
        GRP_SIZE = df.getGroupingSize();
        
	  }
      catch (IllegalArgumentException iae){
        return false;
	  }
      return true;
	}
 
  }

  //*************************************************************************
  //                     STATIC UTILITY METHODS
  //************************************************************************* 

  /** Checks type 
   * 
   * @param  type One of the constants defined in this class
   * @return true if output is supported type
   */
 
  private static boolean checkType(int type){
    // Only numeric types pass. The character, date, time and string constants make parse return
    // null.
    switch(type){
      
    case TYPE_BYTE :
    case TYPE_DOUBLE :
    case TYPE_FLOAT :
    case TYPE_INTEGER :
    case TYPE_LONG :
    case TYPE_SHORT : return true;
    default : return false;   

    }

  }

  /** Converts Big Decimal into object
   * 
   * @param  type One of the constants defined in this class
   * @return Object converted from input
   */
  
  private static Number getValueOf(BigDecimal bd, int type){

    // The narrowing conversions drop any fraction and keep only the low-order bits on overflow;
    // for example, 300 as TYPE_BYTE gives 44. parse relies on this to spot out-of-range input by
    // comparing the result back.
    switch(type){

    case TYPE_BYTE : 
      return new Byte(bd.byteValue());

    case TYPE_DOUBLE : 
      return new Double(bd.doubleValue());

    case TYPE_FLOAT :
      return new Float(bd.floatValue());

    case TYPE_INTEGER :
      return new Integer(bd.intValue());

    case TYPE_LONG : 
      return new Long(bd.longValue());

    case TYPE_SHORT: 
      return new Short(bd.shortValue());

    default : return null;
    }
  }

  /** Converts String to object of type specified; the max and min
   *  values are accepted but not used
   *
   *  @param input  The  String needing to be converted
   *  @param l      The Locale
   *  @param max    The maximum number value
   *  @param min    The minimum number value
   *  @param type   One of the constants defined in this class
   *  @param integerOnly If true only integers are allowed
   * 	@return Number containing a value of the type specified
   */
  
  public static Number parse(String input, Locale l, Number max,
    Number min, int type, boolean integerOnly)throws gParseException{

    return parse(input, l, type, integerOnly);
  }




  /** Converts String to Number
   *
   *  @param input  The String needing to be converted
   *  @param l      The Locale
   *  @param type  One of the constants defined in this class
   *  @param integerOnly If true only integers are allowed
   * 	@return Number containing a value of the type specified
   */
  
  public static Number parse(String input, Locale l, int type, 
    boolean integerOnly)throws gParseException{

    //GET NULL OBJECT RETURNED IF INPUTS ARE NULL OR 0 LENGTH
    if (input == null){
      return null;
    }
    else if (input.length() ==0){
      return null;
    }

    //TEST FOR ILLEGAL DATA TYPES
    //IF INVALID TYPE NULL IS RETURNED
    if (!(checkType(type))){
      return null;
    }

    //DECLARE AND INITIALIZE VARIABLES
    StringBuffer int_part = new StringBuffer();
    StringBuffer frac_part = new StringBuffer();
    StringBuffer exp_part = new StringBuffer();       // EXPONENTIAL VALUE
                                                      // AS TEXT
    int sign;                                         // THE SIGN OF THE value
    Number n;                                         // TEMP NUMBER

    ProcessorValues pv;                               

    //CALLS PROTECTED CLASS THAT TESTS LOCALE FOR ERRORS
    //AND PROVIDES VALUES FOR TESTS
    try{
      pv = new ProcessorValues(l);                     
    }
    catch (IllegalArgumentException iae){
      throw new gParseException(gParseException.INTERNAL_ERROR,
        input, 0);
    }

    //TESTS SIGN OF VALUE AND REMOVES TEXT PREFIX OR SUFFIX
    //IF ANY FOUND
    StringBuffer sb = new StringBuffer();
    sign = detectSign(input, pv, sb);

    if (sign == 0){
      throw new gParseException(gParseException.SIGN_ERROR,
        input, 0);
	}
   
    input = sb.toString();

    //PARSES THE INTEGER PART OF THE NUMBER TESTING FOR LEGAL VALUES
    StringCharacterIterator sci = new StringCharacterIterator(input);
    int currentIndexPoint = sci.getBeginIndex();
    sci.setIndex(currentIndexPoint);
    char c;
    boolean lastFoundWasGrpSep = false;
    boolean foundDecSep = false;
    boolean foundExpStart = false;
    
    c = sci.current();

    while (c != CharacterIterator.DONE){
      
      //IF TWO GROUPING SEPARATORS FOUND THEN THE NUMBER IS NOT
      //FORMATTED PROPERLY AN EXCEPTION IS THROWN
      if (c==pv.GRP_SEP && lastFoundWasGrpSep){
        // Only doubled separators are rejected; group widths are never checked against GRP_SIZE.
        throw new gParseException
          (gParseException.GROUP_SEPARATOR_ERROR, input, sci.getIndex());
	  }
      //SET FLAG THAT GROUPING SEPARATOR WAS FOUND
      else if (c==pv.GRP_SEP){
        lastFoundWasGrpSep = true;
	  }
	  //IF A DECIMAL POINT IS FOUND THE SEPARATED INTEGER AND
      //TRACKING VARIABLES ARE UPDATED THIS SEPARATES THE NUMBER
      //INTO ITS INTEGER AND FRACTIONAL COMPONENTS
      else if (c==pv.DEC_SEP){
        currentIndexPoint = sci.getIndex();
        foundDecSep = true;
        break;
      }
      //IF A NUMBER IS FOUND IT IS ADDED TO THE INTEGER STRING BUFFER
      else if (Character.isDigit(c)){
        // isDigit accepts digits from any Unicode script. getNumericValue turns them into 0-9, so
        // the buffers hold only ASCII digits.
        int_part.append(Character.getNumericValue(c));
        lastFoundWasGrpSep = false;
      }
	  
      //UNBREAKABLE SPACE SEPARATORS CAN OCCUR IN MANY LOCALES 
      //A PLAIN SPACE IS THEN TREATED AS A GROUPING SEPARATOR
      else if (c==' ' && pv.GRP_SEP == '\u00a0'){
        lastFoundWasGrpSep = true;
	  }
  
	  //CHINESE CHARACTER FOR PERIOD SOMETIMES USED
      else if (c=='\u3002' && pv.DEC_SEP == '.'){
        currentIndexPoint = sci.getIndex();
        foundDecSep = true;
        break;
      }
	  
      //IF AN E OR EXPONENT SYMBOL IS FOUND THEN THE TRACKING VARIABLE
      //IS SET AND THE LOOP BROKEN OUT OF
      else if (Character.toUpperCase(c)==EXP_CHAR || c==EXP_SYMBOL){
        // Lowercase 'e' is accepted as well as 'E' and '^'.
        foundExpStart = true;
        break;
      }
      
      //ANY OTHER CHARACTER IS ILLEGAL AN EXCEPTION IS THROWN 
      else if (!(c==CharacterIterator.DONE))throw new
        gParseException(gParseException.ILLEGAL_CHARACTER, input, 
        sci.getIndex());

      // This is used as a position only once the loop breaks on a decimal separator.
      currentIndexPoint = sci.getIndex();
      c = sci.next();
    }

    //ADDS A MINUS SIGN TO THE FRONT OF THE INTEGER SECTION
    //IF THE VALUE IS NEGATIVE
    if (sign == -1){
      // The sign travels inside int_part, so every string built from it later carries the minus.
      int_part.insert(0, '-');
	}

    //SETS DECIMAL LOCATION
    int decLocation = currentIndexPoint;

    //IF DETECTED THIS CODE PROCESSES THE PART OF THE NUMBER 
    //TO THE RIGHT OF THE DECIMAL POINT TESTING FOR ERRORS
    //IN FORMATTING
    if (foundDecSep){
      
      // Restart at the separator itself; next() then steps to the first fractional character.
      sci.setIndex(currentIndexPoint);
      c = sci.next();
      
      //ONLY DIGITS OR THE START OF AN EXPONENT ARE ALLOWED
      //AFTER THE DECIMAL POINT
      while (c != CharacterIterator.DONE){
        
        if (Character.isDigit(c)){
            frac_part.append(Character.getNumericValue(c));
		  c = sci.next();
        }
        //AN E OR EXPONENT SYMBOL STARTS THE EXPONENT
        else if (Character.toUpperCase(c)==EXP_CHAR || c==EXP_SYMBOL){
          foundExpStart = true;
          break;
		}
          
        else throw new gParseException(gParseException.ILLEGAL_CHARACTER,
		  input,sci.getIndex());
        
      
	  }
    }

    //IF THERE WAS AN EXPONENTIAL VALUE THIS FINDS THE PROPER VALUE
    //AND TESTS IT FOR A VALID FORMAT
    if (foundExpStart){
     
      // sci still points at the exponent marker from whichever loop broke, so next() skips it.
      c = sci.next();
      
      while (c != CharacterIterator.DONE){
        
        //EXPONENT MAY HAVE A NEGATIVE SIGN
        if (c=='-' && exp_part.length() == 0){
          // Only a leading '-' is allowed, so a '+' in the exponent fails with code 5.
          exp_part.append(c);
		}
        //IF EACH CHARACTER IS NOT A VALID NUMBER AN EXCEPTION IS THROWN
        else if (!(Character.isDigit(c))){
          throw new gParseException(gParseException.EXPONENT_ERROR,input,sci.getIndex());
		}
          
        //ELSE ADD CHARACTER TO EXPONENT STRING BUFFER
        else{
          exp_part.append(Character.getNumericValue(c));
		}
        c=sci.next();
        
      }
    }

    //IF ERROR IN THE FRACTIONAL SECTION OF THE NUMBER
    //AN EXCEPTION IS THROWN
    try{
      // With integerOnly, fractional digits pass only when all are zero, so "5.00" is accepted and
      // "5.01" fails with code 7. An exponent skips this check, so "1.5E1" passes. More fractional
      // digits than an int holds, as in "1.99999999999", overflow parseInt and give code 100.
      if (integerOnly && frac_part.length() !=0 && !foundExpStart){
        int i = Integer.parseInt(frac_part.toString());
        if (i!=0){
          throw new gParseException(gParseException.ILLEGAL_INTEGER_ERROR,input, decLocation);
        }
      }
    }
    catch (NumberFormatException nfe){
      throw new gParseException(gParseException.INTERNAL_ERROR,input,
      decLocation);
    }

    //SETS LOCALE TO A VALUE THAT WILL WORK WITH ALL VALUES
    //TO NORMALIZE THE PARSE
    try{
      // The root-locale format is used because tryString is always rebuilt with '.' as decimal
      // separator and '-' as minus, whatever the input locale used.
      DecimalFormat dff = (DecimalFormat)NumberFormat.getInstance(new Locale("",""));
      ParsePosition pp = new ParsePosition(0);
      String tryString;
      if (foundExpStart){
        tryString = new StringBuffer().append(int_part.toString()).append('.')
		  .append(frac_part.toString()).append('E').append(exp_part.toString())
		  .toString();
        if (!checkForOverFlow(tryString, type)){
          throw new gParseException(gParseException.VALUE_OUT_OF_RANGE_ERROR,input,0);
		}
        dff.applyPattern("#########.##########E0;-#");
        n = dff.parse(tryString, pp);
        // parse(String, ParsePosition) signals failure by leaving the index at 0 rather than
        // throwing.
        if (pp.getIndex() == 0){
          throw new gParseException(gParseException.EXPONENT_ERROR, input,
          pp.getErrorIndex());
		}
      }
      else{

        //COMPARES THE VALUE CONVERTED TO THE REQUESTED TYPE WITH
        //THE ORIGINAL TO DETECT VALUES OUT OF RANGE
        tryString = new StringBuffer().append(int_part.toString()).append('.')
		  .append(frac_part.toString()).toString();
        try{
          BigDecimal bd = new BigDecimal(tryString);
          n = getValueOf(bd, type);
          // compareTo ignores scale, so "2.50" still equals 2.5. Any fraction dropped or value
          // wrapped by the narrowing shows up as a difference: "1.5" as TYPE_INTEGER becomes 1 and
          // "300" as TYPE_BYTE becomes 44, and both raise code 6.
          if (bd.compareTo((new BigDecimal(n.toString())))!= 0){
            throw new gParseException(gParseException.VALUE_OUT_OF_RANGE_ERROR,input ,0);
		  }
          pp.setIndex(0);
          // The value returned is the one DecimalFormat.parse produces, a Long or a Double. The
          // narrowed n served only the range check above.
          n = dff.parse(tryString, pp);
          if (pp.getIndex() == 0){
            throw new gParseException(gParseException.ILLEGAL_CHARACTER, input,
              pp.getErrorIndex());
		  }
        }
        catch (NumberFormatException nfe){
          // Reached when the collected text is not a valid BigDecimal, such as "." when no digits
          // were found. DecimalFormat then decides, and a failure at index 0 becomes code 100.
          n = dff.parse(tryString, pp);
          if (pp.getIndex() == 0){
            throw new gParseException(gParseException.INTERNAL_ERROR,
                                      input,pp.getErrorIndex());
		  }
        }
      }

      return n;
    }
    catch (NumberFormatException nfe){
      

      throw new gParseException(gParseException.INTERNAL_ERROR,input,0);
    }
    catch (gParseException g){
      // the range and format errors raised above keep their own codes
      throw g;
    }
    catch (ParseException p){
      throw new gParseException(gParseException.INTERNAL_ERROR,input,0);
    }

    
  }

    /**
	 * Placeholder for an overflow check of the value against the requested type.
	 * It does nothing and always returns true.
     */
  
  private static boolean checkForOverFlow(String s, int type){
    return true; 
  }



  public static String formatFloat(Float f, Locale aLocale)
    throws gParseException{

    //TESTS THE LOCALE FOR LEGALITY Etc
    ProcessorValues pv;
    try{
      pv = new ProcessorValues(aLocale);
    }
    catch (IllegalArgumentException iae){
        throw new gParseException(gParseException.INTERNAL_ERROR,
        f.toString(), 0);
	}
      
    //INFINITY CHAR
    if (Float.floatToIntBits(f) == Float.floatToIntBits(+1.5f / 0f)
    || Float.floatToIntBits(f) == Float.floatToIntBits(-1f / 0f)){
        // Negative infinity keeps its sign.
        return (f.floatValue() < 0 ? "-" : "") + "\u221E";
	}
     
    //UNICODE REPLACEMENT CHAR FOR NOT A NUMBER
    else if (Float.floatToIntBits(f) == Float.floatToIntBits(0f / 0f)){
      // Every NaN lands here, since floatToIntBits collapses all NaN bit patterns into one.
      return "\uFFFD";
	}
     
    else {

    //THE SIGN IS TAKEN FROM THE SIGN BIT SO NEGATIVE ZERO
    //IS FORMATTED AS NEGATIVE

      long sign = Float.floatToIntBits(f) >> 31 == 0 ? 1 : -1;
	  long exp = (Float.floatToIntBits(f) >> 23) & 0xff;
	  // A normal float is (0x800000 | fraction) * 2^(exp-150). A subnormal has no implicit bit and
	  // an effective exponent of 1, so its fraction is doubled to use the same -150 offset. For
	  // 1.0f the bits are 0x3F800000: exp is 127, mantissa is 8388608, and 8388608 * 2^-23 gives
	  // 1.0.
	  long mantissa= (exp == 0) ? (Float.floatToIntBits(f) & 0x7fffff) << 1 :
	  (Float.floatToIntBits(f) & 0x7fffff) | 0x800000;
	  exp -= 150;
    
	  long expsgn = 1;
	  if (exp < 0){
	    exp *= -1;
        expsgn = -1;
	  }
    
	  double fexp = 1.0;
	  for (int s = 0; s < exp; s++){
        if (expsgn > 0){
          fexp *= 2.0;
		}
      
        else{
          fexp /= 2.0;
		}
	  }

	  double value = mantissa * fexp;

      StringBuffer sb = new StringBuffer();
    
      // Float.toString can give exponent form such as 1.0E10. The 'E' is kept and no grouping
      // separators are added.
      sb.append((float)value);
    
      if (sign > 0){
        sb.insert(0, (pv.POS_PREFIX));
        sb.insert(sb.length(), (pv.POS_SUFFIX));
      }
    
      else{
        sb.insert(0, (pv.NEG_PREFIX));
        sb.insert(sb.length(), (pv.NEG_SUFFIX));
      }
    
      // This runs after the prefix and suffix are inserted, so every '.' in the whole string
      // becomes DEC_SEP, including one inside them.
      for (int s = 0; s < sb.length(); s++){
        if (sb.charAt(s) == '.'){
          sb.deleteCharAt(s);
          sb.insert(s, (pv.DEC_SEP));
        }
      }
      return sb.toString();
    }
   
  }


  public static String formatDouble(Double d, Locale aLocale)
    throws gParseException{

    ProcessorValues pv;

    //THIS IS A SAFETY FEATURE
    //THIS CODE COVERS FOR THE POSSIBILITIES THAT AN ILLEGAL LOCALE HAS BEEN CONSTRUCTED
    try{
      pv = new ProcessorValues(aLocale);
	}
      
    catch (IllegalArgumentException iae){
      System.out.println("boo");
        throw new gParseException(gParseException.INTERNAL_ERROR,
        d.toString(), 0);
	}
    
    //IF-ELSE CODE DEALS WITH SPECIAL POSSIBILITIES THAT HAVE SPECIAL CHARACTERS
    //IN THE PROPER LOCALES 
    
    long l = Double.doubleToLongBits(d.doubleValue());
    if (d.isInfinite()){
        // Negative infinity keeps its sign.
        return (d.doubleValue() < 0 ? "-" : "") + "\u221E";
	}
    else if (d.isNaN()){
        return "\uFFFD";
	}
    
    //TRANSLATES THE NUMBER INTO A STRING
    BigDecimal bd = new BigDecimal(d.doubleValue());
    // A BigDecimal built from -0.0 has signum 0, so negative zero takes the positive prefix here,
    // unlike formatFloat.
    int sign = bd.signum();
    int scale = bd.scale();
    StringBuffer sb = new StringBuffer();
    if (sign >= 0){
      sb.append(d.doubleValue());
	}
    else{
      // Only the magnitude is written, and the sign comes from the locale prefix and suffix. The
      // BigDecimal holds the exact binary value, so abs() converts back to the same magnitude.
      sb.append(bd.abs().doubleValue());
	}
    
    //APPENDS THE SIGN DATA TO THE PROPER SIDE OF THE STRING
    if (sign >= 0){
      sb.insert(0, (pv.POS_PREFIX));
      sb.insert(sb.length(), (pv.POS_SUFFIX));
    }
    
    else{
      sb.insert(0, (pv.NEG_PREFIX));
      sb.insert(sb.length(), (pv.NEG_SUFFIX));
	}
    
    //REPLACES PARTS OF THE STRING WITH THE PROPER LOCALE CHARACTERS
    for (int s = 0; s < sb.length(); s++){
      if (sb.charAt(s) == '.'){
        sb.deleteCharAt(s);
        sb.insert(s, (pv.DEC_SEP));
      }
    }

    return sb.toString();
        
  }

  
 /**
  * Trims the input, appends the number text without its sign marks to trimmedString, and returns 1
  * or -1. The locale prefix and suffix forms are tried before the plain '+', leading '-', trailing
  * '-' and parenthesised forms.
  */
 private static int detectSign(String s, 
   ProcessorValues pv, StringBuffer trimmedString){
  int sign = 0;
  if (s == null)s="";
  s = s.trim();  
  
  //TESTS
  //POSITIVE
  
  if (s.startsWith(pv.POS_PREFIX)  && pv.POS_SUFFIX.length() == 0
    && pv.POS_PREFIX.length()!= 0){
    // Prefix-only forms need an empty suffix, so a locale that has both is left to the combined
    // checks below.
    sign = 1;
    trimmedString.append(s.substring(pv.POS_PREFIX.length()));
    return sign;
  }

  //NEGATIVE 
  
  if (s.startsWith(pv.NEG_PREFIX) && pv.NEG_SUFFIX.length() ==0
    && pv.NEG_PREFIX.length()!=0){
    sign = -1;
    trimmedString.append(s.substring(pv.NEG_PREFIX.length()));
    return sign;
  }

  //NEGATIVE WITH PREFIX AND SUFFIX
  
  if (s.startsWith(pv.NEG_PREFIX) && s.endsWith(pv.NEG_SUFFIX)){
    sign = -1;
    s = s.substring(pv.NEG_PREFIX.length());
    trimmedString.append(s.substring(0, s.length() - pv.NEG_SUFFIX.length()));
    return sign;
  }
  
  //POSITIVE WITH SUFFIX AND PREFIX
  
  if (s.startsWith(pv.POS_PREFIX)  && s.endsWith(pv.POS_SUFFIX)
    && (pv.POS_PREFIX.length() + pv.POS_SUFFIX.length() != 0)){
    // The non-zero length guard keeps a locale with empty positive prefix and suffix from matching
    // every string here.
    sign = 1;
    s = s.substring(pv.POS_PREFIX.length());
    trimmedString.append(s.substring(0, s.length() - pv.POS_SUFFIX.length()));
    return sign;
  }
  
  // Whitespace-only input returns 1 with nothing appended.
  if (s.length() == 0){
    return 1;
  }

  //PLAIN SIGN CHARACTERS AND PARENTHESES

  if (s.startsWith("+")){
    sign = 1;
    trimmedString.append(s.substring(1));
    return sign;
  }
  else if (s.startsWith("-")){
    sign = -1;
    trimmedString.append(s.substring(1));
    return sign;
  }
  else if (s.endsWith("-")){
    // A trailing minus, as in "12-".
    sign = -1;
    trimmedString.append(s.substring(0,s.length()-1));
    return sign;
  }
  else if (s.startsWith("(") && s.endsWith(")")){
    // Accounting form: "(12)" is read as -12.
    sign = -1;
    trimmedString.append(s.substring(1,s.length()-1));
    return sign;
  }
  else{
    sign = 1;
    trimmedString.append(s);
  }

  
  return sign; 
}
  //*************************************************************************
  //                         ACCESSOR METHODS
  //************************************************************************* 

  public Locale getLocale(){

    return locale;

  }
}
