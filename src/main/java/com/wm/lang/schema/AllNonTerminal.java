/*
 * A non-terminal for "all" groups that records the symbols already seen in _bag, so later symbols
 * can be checked against it; pushProduction does nothing.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

public class AllNonTerminal extends NonTerminal
{
    HashSet _bag;

    public AllNonTerminal(QName id, Model owner)
    {
        super(id, owner);
    }

    public void pushProduction(QName prefix, NodeWorkspace workspace)
    {
    }

    public void dropIntoBag(QName symbol)
    {
        _bag.add(symbol);
    }

    public boolean lookupInBag(QName symbol)
    {
        return _bag.contains(symbol);
    }
}
