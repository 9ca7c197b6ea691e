package com.wm.data;

import com.wm.util.IDataEnumerator;

/**
 * Walks the cursor of a ValuesEmulator; subclasses tell what each element yields.
 */
public abstract class ValuesEmulatorEnumerator extends IDataEnumerator
{
    /**
     * The cursor is the ValuesEmulator's. IDataEnumerator does the walking.
     */
    protected ValuesEmulatorEnumerator(IDataCursor cursor)
    {
        super(cursor);
    }
}
