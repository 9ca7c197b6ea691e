package com.wm.data;

/**
 * A token of a TreePath: 1 is a key with its index, 2 a separator, 3 a step up ("..").
 */
class TreePathToken
{
    static final int KEY = 1;
    static final int SEPARATOR = 2;
    static final int UP = 3;

    /**
     * One of KEY, SEPARATOR or UP, set once.
     */
    private final int type;

    TreePathToken(int type)
    {
        this.type = type;
    }

    int getType()
    {
        return type;
    }
}
