package com.wm.g11n.text;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

/**
 * LACE coder. This coder does not support Java mode.
 */

public class LACECoder extends ACECoder{
    private CharSet unencodeChars;
    public final String prefix = "lq--";

    public LACECoder() {
        unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-");
        setJavaMode(false);
    }


    /*
     * (non-Javadoc)
     *
     * @see com.wm.g11n.text.wmBaseCoder#getDisplayName()
     */
    public String getDisplayName() {
        return "LACE";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.wm.g11n.text.wmBaseCoder#encode(java.lang.String)
     */
    public String encode(String value) throws ParseException{
        // The unencoded set is rebuilt on every call, so changes made through setUnencodedChars or
        // addUnencodedCharacter do not affect encoding.
        unencodeChars = new CharSet("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-");
        // Strings made only of letters, digits and '-' are returned unchanged with no prefix.
        if (unencodeChars.containsAll(value)) return value;

        return new StringBuffer("lq--").append(Base32.encode(compress(value))).toString();
    }

    /*
     *(non-Javadoc)
     * @see com.wm.g11n.text.wmBaseCoder#decode(java.lang.String)
     */
    public String decode(String value)  throws ParseException{
        if (value.startsWith("lq--")){
            value=value.substring("lq--".length());
            byte[] temp=Base32.decode(value);
            return decompress(temp);
        }
        else
            return value;
    }

    /* (non-Javadoc)
     * @see com.wm.g11n.text.wmBaseCoder#coderHasJavaMode()
     */
    public boolean coderHasJavaMode() {
        return false;
    }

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

    /**
     * Compresses the big-endian UTF-16 bytes of the value by grouping runs
     * of characters that share the same high byte.
     * <p>
     * @param String   The source to be compressed (can be Unicode)
     * @return byte[]  The compressed bytes, or null for strings shorter than two characters
     * @exception ParseException source contains characters that cannot be encoded
     */
    private byte[] compress(String p_sValue) throws ParseException {
        byte[] bytestream;
        bytestream=new byte[p_sValue.length()*2];

        try {
            int temp;
            for (int loc = 0, count=0; count <p_sValue.length(); count++){
                char ch=p_sValue.charAt(count);
                // ORing 0xff before the shift leaves the high byte as is, since the low byte is
                // discarded.
                temp = (ch | 0xff)>>8;    //high byte
                bytestream[loc++]=(byte) temp;
                temp = ch & 0xff;
                bytestream[loc++]=(byte) temp;
            }

        } catch (Exception e){
            throw new ParseException(e.toString(), 0);
        }

        /*Run-length grouping of high bytes*/

        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytestream.length-2);
        // Each group is a count, the shared high byte, then the low byte of every character in the
        // run: "ab" (0x0061 0x0062) becomes 2, 0, 0x61, 0x62.
        for (int i = 0, j =1; i < bytestream.length;){

            int  t = bytestream[i];
            int c = 1;
            i +=2;
            while((i >= bytestream.length)==false && bytestream[i]== t && c < Byte.MAX_VALUE) {
                c++;
                i+=2;
            }
            bos.write(c);
            bos.write(t);

            while(j< i){
                bos.write(bytestream[j]);
                j+=2;
            }

        }

        // If grouping makes the data longer than plain UTF-16, a leading 0xff marks the raw form;
        // decompress checks for that marker.
        if (bos.toByteArray().length>bytestream.length){
            // compression did not help, store the raw bytes behind a 0xff marker
            bos = new ByteArrayOutputStream(bytestream.length -1);
            bos.write(0xff);
            bos.write(bytestream,0,bytestream.length);
        }

        return bos.toByteArray();



    }


    private String decompress(byte[] p_aValue) throws ParseException {
        if(p_aValue.length == 1)
            throw new ParseException("failed in decompress step 1",0);
        String str;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(p_aValue.length);

        if(p_aValue[0] != (byte)0xff )
        { int i = 0 ;

        while( i< p_aValue.length){
            // compress keeps each count below 128, so the signed byte is the count; a truncated
            // group throws ArrayIndexOutOfBoundsException.
            int c = (int) p_aValue[i++];
            int t = (int) p_aValue[i++];
            int  j = i;
            for(; j< i+c; j++){
                bos.write(t);
                bos.write(p_aValue[j]);
            }
            i+=c;
        }
        }else{

            bos.write(p_aValue,1,p_aValue.length-1);


        }

        try {
            // The rebuilt bytes are big-endian UTF-16 with no byte-order mark, matching compress.
            str =  new String(bos.toByteArray(), "UnicodeBig");
        } catch (Exception e){
            throw new ParseException(e.toString(), 0);
        }
        return str;
    }
}
