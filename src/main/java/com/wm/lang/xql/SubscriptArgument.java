package com.wm.lang.xql;

/**
 * One argument of a subscript: a single index or a range.
 */
interface SubscriptArgument
{
    /** Adds the selected values of left to results; returns the new highest index used. */
    int addToResults(int prevMax, ResultSet left, ResultSet results);

    boolean getBoolean(ResultSet left);

    int getFirstIndex();

    String toXmlString();

    String toXqlString();
}
