/*
 * Maps the use-limit kinds 1, 2 and 3 to and from their names; M_UseLimit uses toString when
 * printing its type.
 */
package com.solrilor.nfast.marshall;

public class M_UseLim
{
    int value;
    public static final int Global = 1;
    public static final int Auth = 2;
    public static final int Time = 3;

	public static String toString(long value)
	{
		switch((int) value)
		{
			case 1: return "Global";
			case 2: return "Auth";
			case 3: return "Time";
			default: return "???";
		}
	}

	public static int toInt(String s)
	{
		if(s.compareTo("Global") == 0) return 1;
		if(s.compareTo("Auth") == 0) return 2;
		if(s.compareTo("Time") == 0) return 3;
		// Unknown names give -1, which matches no kind.
		return -1;
	}

}
