/*
 * A Terminal built with a false flag that keeps its owning Model and a counter raised only by
 * increment; pushProduction does nothing.
 */
package com.wm.lang.schema;

import com.wm.util.QName;

public class NonTerminal extends Terminal {
    
    Model _owner;
    int _count = 0;
    
    public NonTerminal(QName id, Model owner) {
        super (id, false);
        _owner = owner;
    }

    public int getCount() {
        return _count;
    }
    public void pushProduction(QName prefix, NodeWorkspace workspace) {}
    public void increment() {
        _count++;
    }
    
}
