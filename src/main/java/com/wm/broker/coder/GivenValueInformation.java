/*
 * Adds three flags to the base value details; toString appends each flag only when true, so an
 * entry with none set prints exactly as the base class does.
 */
package com.wm.broker.coder;

class GivenValueInformation extends ValueInformation
{
    boolean isTable;
    boolean isRecursive;
    boolean tracked;

    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        if (isTable)
        {
            sb.append(", isTable=");
            sb.append(isTable);
        }
        if (isRecursive)
        {
            sb.append(", isRecursive=");
            sb.append(isRecursive);
        }
        if (tracked)
        {
            sb.append(", tracked=");
            sb.append(tracked);
        }
        return sb.toString();
    }
}
