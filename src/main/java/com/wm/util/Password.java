/*
 * Keeps a password both as clear text (gStrPasswd) and in encoded form (gPasswd), and keeps the
 * two in step: setting the clear text encodes it, and setting the encoded text decodes it. The
 * encoding id comes from the constructor or the watt.password.encrypt system property, but each
 * switch has only a default branch, so every id takes the Base64 path.
 */
package com.wm.util;

public class Password
{
    public static final int PASSWORD_BASE64 = 1;

    String      gStrPasswd; // clear-text passwd
    byte[]      gPasswd;    // encoded passwd
    int         gEncoding;  // type of encoding
    byte[]      gKey;

    public Password(String passwd) {
        // A non-numeric property value throws NumberFormatException from this constructor.
        this(passwd,Integer.parseInt(System.getProperty("watt.password.encrypt", Integer.toString(PASSWORD_BASE64))));
    }

    public Password(String passwd, int encoding) {
        gStrPasswd = passwd;
        gEncoding = encoding;
        encode(gStrPasswd);
    }

    protected void encode(String passwd) 
    {
        if(passwd == null || passwd.length() == 0) gPasswd = null;

        switch(gEncoding) {
          default:
              String temp = Base64.encode(passwd);
              if(temp == null || temp.length() == 0) return;
              gPasswd = EncUtil.getNetBytes(temp);
              break;  
        }
    }
    
    protected void decode(String passwd)
    {
        if(passwd == null || passwd.length() == 0) {
            gStrPasswd = ""; gPasswd = null;
        }

        switch(gEncoding) {
            default:
                gStrPasswd = Base64.decode(passwd);
                // gPasswd holds the bytes of the encoded input itself, not a fresh encoding of the
                // decoded text.
                gPasswd = EncUtil.getNetBytes(passwd);
        }
    }

    public String getClearPasswd()
    {
        return gStrPasswd;
    }

    public String getPasswd()
    {
        // Returns "" when no encoded form is held; otherwise builds a String from the bytes with
        // the platform default charset.
        if(gPasswd == null)
            return "";
        else
            return new String(gPasswd);
    }

    public void setPasswd(String passwd)
    {
        decode(passwd);
    }
    
    public void setClearPasswd(String passwd)
    {
        gStrPasswd = passwd;
        encode(gStrPasswd);
    }


    public static void main (String [] args) {
        Password p = new Password("samplePass");
        System.err.println(p.getClearPasswd() + ":" + p.getPasswd());
        p.setClearPasswd("otherPass");
        System.err.println(p.getClearPasswd() + ":" + p.getPasswd());
    }
}
