/*
 * Names the blob format codes 5 to 8 and converts between each code and its name.
 */
package com.solrilor.nfast.marshall;

public class M_BlobFormat 
{
    public static final int Module=5;
    public static final int Token=6;
    public static final int Direct=7;
    public static final int Indirect=8;


    int value;

    public static String toString(long i) 
    {
	switch((int)i)  {
	case Module: 
	    return "Module";
	case Token: 
	    return "Token";
	case Direct: 
	    return "Direct";
	case Indirect: 
	    return "Indirect";
        default: 
	    // Codes with no case print as "???".
	    return "???";
        }
    }

    public static int toInt(String s) 
    {
	if (s.compareTo("Module")==0)
	    return Module;
	if (s.compareTo("Token")==0)
	    return Token;
	if (s.compareTo("Direct")==0)
	    return Direct;
	if (s.compareTo("Indirect")==0)
	    return Indirect;
        // Names must match exactly, including case; an unknown name gives -1, which is not one of
        // the codes.
        return -1 ;
    }
}
