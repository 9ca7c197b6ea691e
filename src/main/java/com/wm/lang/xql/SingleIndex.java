package com.wm.lang.xql;

/**
 * this is an index argument e.g., (<numeric> | <aggregate>).
 */
class SingleIndex
    implements SubscriptArgument
{
    int    index;

    SingleIndex(int i)
    {
        index = i;
    }

    public int addToResults(int count, ResultSet left, ResultSet results)
    {
        // A negative index counts back from the end, for example -1 with a size of 5 gives 4.
        int v = index;
        
        // negative indeces are relative to highest absolute index
        if (v < 0)
        {
            v += left.getSize();
        }
        
        // if, after adjustment, the index is still negative, or
        // if the index is not beyond the previously added index, 
        // then ignore it
        if ((v < 0) ||
            (v <= count))
        {
            return count;
        }

        // No upper bound is checked here, so an index at or past the size is passed to addValue as
        // it is.
        results.addValue(left, v);
        return v;
    }

    public boolean getBoolean(ResultSet left)
    {
        // negative indeces are relative to highest absolute index
        return index >= 0 ? (index < left.getSize()) : ((index + left.getSize()) >= 0);
    }

    public int getFirstIndex()
    {
        return index;
    }

    public String toXmlString()
    {
        return "<index>"+index+"</index>\n";
    }

    public String toXqlString()
    {
        return ""+index;
    }
}
