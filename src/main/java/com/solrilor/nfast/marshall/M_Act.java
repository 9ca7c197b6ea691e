/*
 * Maps the seven action kinds to the fixed integer codes 0 to 6 and converts in both directions:
 * toString gives the name for a code and toInt gives the code for a name, so both tables must be
 * kept in step when a kind is added.
 */
package com.solrilor.nfast.marshall;

/*** Act ***/
public class M_Act {
	static public final int NoAction=0;
	static public final int OpPermissions=1;
	static public final int MakeBlob=2;
	static public final int MakeArchiveBlob=3;
	static public final int NSOPermissions=4;
	static public final int DeriveKey=5;
	static public final int NVMemOpPerms=6;
	int value;

	static public String toString(long value)
	{
		String s=null;
		// The long is cast to int before switching, so only its low 32 bits pick the case; any
		// code with no case yields "???".
		switch ((int)value) {
		case NoAction : s="NoAction"; break;
		case OpPermissions : s="OpPermissions"; break;
		case MakeBlob : s="MakeBlob"; break;
		case MakeArchiveBlob : s="MakeArchiveBlob"; break;
		case NSOPermissions : s="NSOPermissions"; break;
		case DeriveKey : s="DeriveKey"; break;
		case NVMemOpPerms : s="NVMemOpPerms"; break;
		default: s="???"; break;
		}
		return s;
	}
	static public int toInt(String s)
	{
		if (s.compareTo("NoAction")==0) return 0;
		if (s.compareTo("OpPermissions")==0) return 1;
		if (s.compareTo("MakeBlob")==0) return 2;
		if (s.compareTo("MakeArchiveBlob")==0) return 3;
		if (s.compareTo("NSOPermissions")==0) return 4;
		if (s.compareTo("DeriveKey")==0) return 5;
		if (s.compareTo("NVMemOpPerms")==0) return 6;
		// Unknown names return -1, which no constant uses; the match is case-sensitive, so
		// "makeblob" also gives -1.
		return -1;
	}
}
