/*
 * Holds one candidate pattern for matching. It has a name, a type, and two pairs of parallel name
 * and type arrays (the unseries and lseries groups). It also has the position that
 * PatternProcessor.find returns when this set scores best.
 */
package com.wm.lang.flow;

public class PatternSet
{
	String 		name;		// can be empty
	int			type;
	String[]	uNames;		// unseries names
	int[] 		uTypes;		// unseries types
	String[] 	lNames;		// lseries names
	int[] 		lTypes;		// lseries types
	int			pos;

	public PatternSet(String name, int type, String[] uNames, int[] uTypes,
			String[] lNames, int[] lTypes, int pos)
	{
		this.name = name;
		this.type = type;
		this.uNames = uNames;
		this.uTypes = uTypes;
		this.lNames = lNames;
		this.lTypes = lTypes;
		this.pos = pos;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public String[] getUNames()
	{
		return uNames;
	}

	public int[] getUTypes()
	{
		return uTypes;
	}

	public String[] getLNames()
	{
		return lNames;
	}

	public int[] getLTypes()
	{
		return lTypes;
	}

	public int getPosition()
	{
		return pos;
	}

	/**
	 * Counts the names in both groups, and a null array counts as zero; for example, 2 unseries
	 * and 3 lseries names give 5.
	 */
	public int getSize()
	{
		int size = 0;
		if (uNames != null)
			size += uNames.length;
		if (lNames != null)
			size += lNames.length;
		return size;
	}

	/**
	 * Unlike getSize, this reads both name arrays without a null check, and it prints neither the
	 * types nor the position.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("name=" + name + "\n");
		sb.append("type=" + type + "\n");
		for (int i = 0; i < uNames.length; i++) {
			sb.append("uName: " +  uNames[i] + "\n");
		}
		for (int i = 0; i < lNames.length; i++) {
			sb.append("lName: " + lNames[i] + "\n");
		}
		return sb.toString();
	}

}
