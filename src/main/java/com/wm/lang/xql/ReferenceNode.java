package com.wm.lang.xql;

/**
 * A cursor on one value of a result set: the context node of an
 * evaluation step.
 */
final class ReferenceNode
{
    ResultSet set;
    int index;

    /**
     * This cursor has no set, so getNode and the other readers throw until assign is called.
     */
    ReferenceNode()
    {
    }

    ReferenceNode(ResultSet set, int index)
    {
        assign(set, index);
    }

    void assign(ResultSet set, int index)
    {
        this.set = set;
        this.index = index;
    }

    /** Copies this cursor into dest. */
    void getMembers(ReferenceNode dest)
    {
        // The set itself is shared, not copied, so additions to it show through both cursors.
        dest.set = set;
        dest.index = index;
    }

    /** Copies src into this cursor. */
    void setMembers(ReferenceNode src)
    {
        set = src.set;
        index = src.index;
    }

    Object getNode()
    {
        return set.getValue(index);
    }

    int getPosition()
    {
        return set.getPosition(index);
    }

    int getIndex()
    {
        return index;
    }

    int getSetSize()
    {
        return set.getSize();
    }
}
