/*
 * Decodes a package license key string into a customer id, sequence id, type flags, license count,
 * expiry date and package name. The constructor waits one second, then calls getKeyBytes2, which
 * strips spaces, uppercases and unmaps the text, XORs its segments against a leading mask and
 * checks a checksum before returning raw bytes. The constructor slices those bytes into fields.
 * Any failure in that chain resets the numeric fields to defaults and the expiry to null, so a bad
 * key reads as expired rather than raising an error.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.util.ExtBitSet;
import com.wm.util.LocalizedException;

import java.util.Calendar;
import java.util.Date;

/**
 * Key information parsed from a package key string.
 */
public class PackageKeyInfo extends KeyInfo
{
    protected int cust_id = -1;
    protected int seq_id = -1;

    protected int type = NO_KEY;
    protected int licenses = 2;
    protected Date expires;
    protected String pkgName;
    protected String keyString;


    public String toString()
    {
        return "key: " + cust_id + ", " + seq_id + ", " + type + ", " + licenses + ", " + expires + "," + pkgName;
    }

    public boolean isPackage()
    {
        return (type & PACKAGE) > 0;
    }

    public boolean hasExpired()
    {
        // A key that failed to parse leaves expires null, so it is reported as expired rather than
        // as never expiring.
        if (expires == null)
        {
            return true;
        }
        return new Date().after(expires);
    }

    public Date getExpireDate()
    {
        return expires;
    }
    
    public String getKeyString()
    {
        return keyString;
    }

    public String getPackageName()
    {
        return pkgName;
    }
    
    public PackageKeyInfo(String key) throws Exception
    {
        // pause before parsing the key
        try
        {
            Thread.currentThread();
			Thread.sleep(1000);
        }
        catch (Exception e) {}

        if(key == null || key.length() < 12)
        {					 		  
		  cust_id = -1;
		  seq_id  = -1;

		  type = NO_KEY;
		  licenses = 2;
		  expires = null;
		  pkgName = null;
        }
                
        keyString = key;
        
        // parse key value
        try
        {
            // Null means the unmapped key was too short or failed its checksum; the exception
            // thrown below is caught at the end of this constructor.
            byte[] bBuffer= getKeyBytes2(key);   
            
            if(bBuffer == null)
            {
				// byte buffer is null
				throw new LocalizedException(
					ClientExceptionBundle.class, ClientExceptionBundle.KEYINFO_INVALID_KEY, "");				
            }
        
            byte[] bCustId = new byte[2];
            byte[] bSeqId = new byte[2];
            byte[] bType = new byte[2];
            byte[] bLic = new byte[2];
            byte[] bDate = new byte[3];
                        
            // Byte layout: 0-1 customer id, 2-3 sequence id, 4-5 type, 6-7 licenses, 8-10 expiry
            // date. A decoded buffer shorter than 11 bytes makes arraycopy throw, which also ends
            // in the defaults.
            System.arraycopy(bBuffer, 0, bCustId, 0, 2);
            System.arraycopy(bBuffer, 2, bSeqId, 0, 2);
        
            System.arraycopy(bBuffer, 4, bType, 0, 2);
            System.arraycopy(bBuffer, 6, bLic, 0, 2);
            System.arraycopy(bBuffer, 8, bDate, 0, 3);
                
            cust_id = byteToInt2(bCustId);
            seq_id = byteToInt2(bSeqId);
            type = byteToInt2(bType);
            licenses = byteToInt2(bLic);
            // Java bytes are signed, so negative year bytes are shifted into 0..255: a stored -100
            // becomes 156, giving year 2056 after the 1900 offset.
            short expy = (short)bDate[2];
            if (expy < 0)
                expy += 0x100;
            Calendar cal = Calendar.getInstance();
            // Byte 1 goes straight into Calendar's zero-based month and byte 0 is the day of
            // month. Hours, minutes and seconds are zeroed in local time, but milliseconds keep
            // the value from getInstance.
            cal.set(expy + 1900, bDate[1], bDate[0], 0, 0, 0);
            
            expires = cal.getTime();
			
        }
        catch (Exception e)
        {		
            cust_id = -1;
            seq_id  = -1;

            type = NO_KEY;
            licenses = 2;
            expires = null;
        }
    }
    
    
    private byte[] getKeyBytes2(String key)
    {        
        if (key == null)
        {
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        
        // Uppercasing and dropping spaces make grouped or lower-case key input decode the same as
        // the compact form.
        key = key.toUpperCase();
        
        for (int i = 0; i < key.length(); i++)
        {            
            if (key.charAt(i) != ' ')
            {
                sb.append(key.charAt(i));
            }
        }
        
        key = new String(byteUnMap(sb.toString().getBytes()));
        
        if (key.length() < 26)
        {
            return null;
        }    
            
        // The unmapped text splits into a 4-char mask, an 18-char body, a 4-char checksum and,
        // from index 28 on, the package name; indices 26-27 are not read. A 26- or 27-char text
        // makes the last substring throw, which the constructor catches.
        byte[] rbs = key.substring(0, 4).getBytes();
        byte[] kbs = key.substring(4, 22).getBytes();
        byte[] cbs = key.substring(22, 26).getBytes();
        byte[] pbs = key.substring(28, key.length()).getBytes();
        
        ExtBitSet nrbs = new ExtBitSet( rbs, 5, 8 );
        ExtBitSet nkbs = new ExtBitSet( kbs, 5, 8 );

        // The body and the package name are each XORed with the mask segment, so both depend on
        // the first four characters.
        nkbs.xor(nrbs);
        byte[] kbytes = nkbs.getBytes(8);

        ExtBitSet pkbs = new ExtBitSet( pbs, 5, 8 );
        pkbs.xor(nrbs);
        pkgName = new String(pkbs.getBytes(8));    
        
        ExtBitSet ncbs = new ExtBitSet( cbs, 5, 8 );
        int cksum = byteToInt2(ncbs.getBytes(8));
                        
        // The stored checksum is accepted if it matches either of the two checksum routines.
        if ((cksum != checksum(kbytes)) && (cksum != checksum2(kbytes)))
        {     
			return null;
        }
    
        return kbytes;
    }   
}
