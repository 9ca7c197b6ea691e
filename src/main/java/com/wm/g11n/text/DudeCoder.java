package com.wm.g11n.text;

import java.text.ParseException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Coder implementing the DUDE encoding. Outside Java mode the whole string is
 * encoded and prefixed with a signature; in Java mode only characters outside
 * the set of unencoded characters are encoded, enclosed between an escape-in
 * and an escape-out character.
 */
public class DudeCoder extends ACECoder{

    /**
     * This CharSet holds the characters that are not encoded in Java mode.
     */
    private CharSet unencodeChars;

    /* Configuration variables */
    private static final int PRESERVE_STATE_ACROSS_BREAKS = 0;

    /** The shift in ACE character */
    private static final char ESCAPE_IN = '$';

    /** The shift out ACE character */
    private static final char ESCAPE_OUT = '_';

    /** The ACE signature used for DUDECoder*/
    private static final String signature = "dq--";

    /** The base-32 digits used for encoding */
    private static final char[] base32 ={'a','b','c','d','e','f','g','h','i','j','k',
                                         'm','n','p','q','r','s','t','u','v','w','x',
                                         'y','z','2','3','4','5','6','7','8','9'};

    private static ResourceBundle nxl_rb = ResourceBundle.getBundle("com.wm.g11n.resources.AceMessagesNXL");

    /**
     * Creates a coder; the unencoded characters are read from the resource
     * bundle, falling back to a default set if the key is missing.
     */
    public DudeCoder() {
        try {
                unencodeChars = new CharSet(nxl_rb.getString("unencoded.characters"));
        } catch (MissingResourceException mre) {
            unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@%-");

        }
    }

    /* (non-Javadoc)
     * @see com.wm.g11n.text.wmBaseCoder#getDisplayName()
     */
    public String getDisplayName() {
        return "DUDE";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.g11n.text.wmBaseCoder#encode(java.lang.String)
     */
    public String encode(String value) throws ParseException{
        return encodeACE(value);
    }

    /*
     *(non-Javadoc)
     * @see com.wm.g11n.text.wmBaseCoder#decode(java.lang.String)
     */
    public String decode(String value)  throws ParseException{
        return decodeACE(value);
    }

    /**
     * Returns the characters that are not encoded.
     */
    public String getUnencodedChars(){
        return unencodeChars.toString();
    }

    /**
     * Adds a character to the set of unencoded characters.
     */
    public void addUnencodedCharacter(Character value){
        unencodeChars.add(value);
    }

    /**
     * Replaces the set of unencoded characters.
     */
    public void setUnencodedChars(String list){
        unencodeChars.clear();//clear current values
        unencodeChars.addAll(list);

    }


    /******************** Begin private helper methods ********************/

    /**
     * Encode the source using the DUDE scheme
     * <p>
     * @param String   The source to be encoded (can be Unicode);
     *                 exception thrown if contains ISO control characters
     * @return String  The source encoded
     * @exception ParseException source contains characters that cannot be encoded
     */
    private String encodeACE(String input)
        throws ParseException
    {
        //control characters cannot be encoded
        int pos = containsControls(input);
        if (pos != -1)
            throw new ParseException(input, pos);
        //implied else okay

        boolean shiftMode = false; //set to true by escapeIn and false by escapeOut
        // The first character is XORed against 0x60, so a plain 'a' (0x61) gives diff 1 and
        // encodes as the single digit 'b'.
        int prev = 0x0060;//initial previous character
        StringBuffer output = new StringBuffer();
        if (javaMode==false){ //then let's throw in the prefix and go to work
            output.append(signature);
        }
        char [] c = input.toCharArray();

        for (int x=0; x<c.length; x++)
        {
            // Characters of the unencoded set pass through only in Java mode; outside it every
            // character is encoded, letters and digits included.
            if (unencodeChars.contains(c[x])&&javaMode==true) //then nothing doing
            {
                if (shiftMode == false) {
                    output.append(c[x]);
                }
                else
                {
                    // Leaving shift mode must write ESCAPE_OUT first, or the decoder would read
                    // the next literal as a base-32 digit.
                    shiftMode = false;
                    output.append(ESCAPE_OUT);
                    output.append(c[x]);
                }
                continue;
            }
            if (shiftMode == false && javaMode == true)
            {
                shiftMode = true;
                output.append(ESCAPE_IN);
            }

            // ok, let's encode it now
            int diff = prev ^ (int)c[x];  //so diff is some number in range 0x0000 to 0xffff
            int k=1;

            // k counts the nibbles up to the highest non-zero one, never less than one, so a
            // repeated character (diff 0) still emits one digit.
            for (int t=(diff>>4); t!=0; t>>=4) //get the number of characters needed to output, which is a function of the non-zero nibbles
                k++;

            char [] y = new char[k];
            y[y.length-1] = base32[diff & 0x000f];
            for (k=y.length-1; k>0; k--)         //starting with the last byte so no mirroring is req'd.
            {
                diff  = diff >> 4;                   //bitshift
                y[k-1] = base32[(diff & 0x000f) | 0x0010]; //0x0010 prefixed every subsequent nibble unit.
            }
            for (k=0; k<y.length; k++) output.append(y[k]);

            // prev is updated only for encoded characters, so literals between escaped runs do not
            // change the XOR chain; the decoder keeps prev the same way.
            prev = (int)c[x];
        }

        // An escaped run left open at the end of the input is closed here so the output always has
        // balanced escapes.
        if ((shiftMode == true) && (javaMode==true)) //cleanup when starting in escaped, ending non-escaped
            output.append(ESCAPE_OUT);

        return output.toString();
    }


    /**
     * Decode the source using the DUDE scheme
     * <p>
     * @param String   The source to be decoded
     * @return String  The source decoded
     * @exception ParseException source contains characters that cannot be decoded
     */
    private String decodeACE(String input)
        throws ParseException
    {
        boolean shiftMode = false;//in Java mode, escape characters switch the mode
        if (javaMode == false)//then strip the prefix and decode everything
        {
            // Outside Java mode the whole input is a digit stream; the signature is stripped if
            // present but is not required.
            shiftMode = true;
            if (input.startsWith(signature))
            {
                input = input.substring(signature.length());
            }
        }

        int prev = 0x0060;//initial previous character
        StringBuffer output = new StringBuffer();
        char [] c = input.toCharArray();
        int tmp;

        int diff = 0;
        for (int x=0; x<c.length; x++)
        {
            if (c[x] == ESCAPE_IN)
            {
                // ESCAPE_IN toggles the mode, while ESCAPE_OUT only ends shift mode and is kept as
                // a literal when outside it.
                if (shiftMode==true) shiftMode = false;
                else shiftMode = true;
            }
            else if (c[x] == ESCAPE_OUT)
            {
                if (shiftMode==true) shiftMode = false;
                else output.append(c[x]);
            }
            else //not a control character, let's have a go!
            {
                if (shiftMode == true)//requires a little work to figure out the character
                {
                    try{
                        tmp = c[x];
                        diff = 0;
                        do {
                            tmp = baseDecode(tmp);
                            if (tmp >= 0)
                            {
                                diff = diff << 4;//shift chars over..
                                diff = diff | (tmp & 0x000f);  //msb is already 0
                            }
                            // A digit whose value is below 16 lacks the continuation bit and ends
                            // the character. If the input ends inside a character, a
                            // ParseException is thrown.
                            if ((tmp >> 4) == 0) break;  //this was the last char
                            if (x + 1 >= c.length) throw new ParseException(input, x);
                            tmp = c[++x];
                        } while (true);
                        prev = prev ^ diff;
                        output.append(new Character((char)prev));
                    } catch (IllegalArgumentException e) {
                        throw new ParseException(input,x);
                    }
                }
                else output.append(c[x]);
            }

        }
        return output.toString();
    }


    // Supporting ops

    /**
     * Maps base-32 encoding characters to their integer values
     *
     * @param  int  base-32 coded digits and lowercase characters except 'l'
     * @return int  values from 0 to 31
     */
    private int baseDecode(int c) throws IllegalArgumentException{
        // The digit alphabet skips '0', '1' and 'l', so those and anything outside '2'-'9' and
        // 'a'-'z' are rejected.
        if (c<50) throw new IllegalArgumentException();        //48, 49 are really '0' and '1'
        if (c<=57) return c-26;                                //50 to 57 are characters '2' to '9'
        if (c>122) throw new IllegalArgumentException();       //anything over 'z' is a nogo

        // Letters from 'm' on are shifted down one more because 'l' has no value: 'm' (109) maps
        // to 11 and 'o' (111) to 12.
        if (c>=111) return c-99;               //support 'a' to 'z', excluding 'l'
        if (c>=108) return c-98;
        if (c>=97)  return c-97;
        throw new IllegalArgumentException();
    }


    /**
     * Finds the first ISO control character in a string
     * @param String the source string to parse
     * @return int   the position of the control, or -1 if there is none
     */
    private int containsControls(String input)
    {
        char [] c = input.toCharArray();
        for (int x=0;x<c.length;x++)
        {
            if (Character.isISOControl(c[x])==true) return x;
        }
        return -1;
    }


    /* (non-Javadoc)
     * @see com.wm.g11n.text.wmBaseCoder#coderHasJavaMode()
     */
    public boolean coderHasJavaMode() {
        return true;
    }
}
