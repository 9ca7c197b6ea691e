/*
 * A subscript range from start to end, inclusive. A negative bound counts back from the end of the
 * left set.
 */
package com.wm.lang.xql;

class IndexRange implements SubscriptArgument
{
	int start;
	int end;
	
	IndexRange(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public int addToResults(int prevMaxIndex, ResultSet leftSet, ResultSet results)
	{
		int leftSetSize = leftSet.getSize();
		
		int left;
		int right;

		// Example: with size 5, the range -2 to -1 resolves to 3 to 4.
		if(start >= 0)
			left = start;
		else
			left = start + leftSetSize;

		if(end >= 0)
			right = end;
		else
			right = end + leftSetSize;

		if(left < 0)
			left = 0;
		// Indices up to prevMaxIndex are skipped so earlier subscripts are not added twice. The
		// new highest index is returned.
		if(left <= prevMaxIndex)
			left = prevMaxIndex + 1;

		if(right >= leftSetSize)
			right = leftSetSize - 1;

		if(left <= right)
		{
			for(int i = left; i <= right; i++)
				results.addValue(leftSet, i);

			return right;
		}
		
		return prevMaxIndex;
	}

	public boolean getBoolean(ResultSet leftSet)
	{
		int leftSetSize = leftSet.getSize();
		
		int left;
		int right;

		if(start >= 0)
			left = start;
		else
			left = start + leftSetSize;

		if(end >= 0)
			right = end;
		else
			right = end + leftSetSize;
		
		// True when the resolved range overlaps 0 to size-1. prevMaxIndex plays no part here.
		return (left <= right) && (left < leftSetSize) && (right >= 0);
	}
	
	public int getFirstIndex() { return this.start; }

	public String toXmlString()
	{
		return
			new StringBuffer()
			.append("<range><start>")
			.append(start)
			.append("</start><end>")
			.append(end)
			.append("</end></range>\n")
			.toString();
	}

	public String toXqlString()
	{
		return
			new StringBuffer()
			.append(start)
			.append(" $to$ ")
			.append(end)
			.toString();
	}
}
