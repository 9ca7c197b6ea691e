/*
 * Cursor that steps into nested IData values and back out. It wraps one active cursor at a time
 * and keeps the outer cursors on a stack: down() pushes the current cursor and switches to a tree
 * cursor of the value under it, and up() destroys the inner cursor and pops back.
 */
package com.wm.data;

import java.util.Enumeration;
import java.util.Stack;

public class TreeCursor extends DataCursorWrapper implements IDataTreeCursor {

    /**
     * Outer cursors, innermost on top; when empty, the wrapped cursor is the top level.
     */
    Stack stack;

    private TreeCursor( IDataCursor base ) {
        super(base);
        stack = new Stack();
    }

    public IDataCursor getCursorClone() {

        // Each stacked outer cursor is cloned in bottom-to-top order, so the clone can go up() to
        // the same positions.
        TreeCursor tc = new TreeCursor( super.getCursorClone() );

        for (Enumeration e=this.stack.elements(); e.hasMoreElements();) {
            IDataCursor ac = (IDataCursor)e.nextElement();
            tc.stack.addElement( ac.getCursorClone() );
        }

        return tc;

    }

    public boolean up() {
        if (!stack.empty()) {
            getCursor().destroy();
            setCursor((IDataCursor)stack.pop());
            return true;
        }
        return false;

    }

    public boolean down() {

        // Only an IData value can be entered; any other value, null included, returns false
        // without moving.
        Object v = getValue();
        if (v instanceof IData) {
            stack.push( getCursor() );
            setCursor( ((IData)v).getTreeCursor() );
            return true;
        }
        return false;
    }

    public void destroy() {
        while (up());
        getCursor().destroy();
    }

    /** Factory method */
    public static IDataTreeCursor create(IDataCursor base) {
        return new TreeCursor(base);
    }

}
