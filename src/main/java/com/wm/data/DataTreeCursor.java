/*
 * Adapts a DataSharedTreeCursor, whose calls throw DataException, to the non-throwing
 * IDataTreeCursor. A DataCursorEmulator created over the same tree cursor is what the superclass
 * wraps. up, down, navigate, getPath and getCursorClone call the tree directly and store any
 * failure in one field. getLastError hands that stored failure out before the emulator's own
 * errors.
 */
package com.wm.data;

/**
 * A tree cursor over a document's shared cursor that follows tree paths (see
 * DataSharedTreeCursor). Errors are kept, not thrown: read them with getLastError.
 */
public class DataTreeCursor extends DataCursorWrapper implements IDataTreeCursor
{
    private final DataSharedTreeCursor tree;
    private final DataCursorEmulator emulator;
    /**
     * Holds only the latest failed tree call; a second failure before getLastError overwrites the
     * first.
     */
    private DataException error;

    private DataTreeCursor(DataSharedTreeCursor tree)
    {
        // Every instance, clones included, gets its own emulator, created over its own tree
        // cursor.
        this(tree, DataCursorEmulator.create(tree));
    }

    private DataTreeCursor(DataSharedTreeCursor tree, DataCursorEmulator emulator)
    {
        super(emulator);
        this.tree = tree;
        this.emulator = emulator;
    }

    public static DataTreeCursor create(IData data)
    {
        return new DataTreeCursor(DataSharedTreeCursor.create(data.getSharedCursor()));
    }

    public boolean up()
    {
        try
        {
            return tree.up();
        }
        catch (DataException e)
        {
            error = e;
            return false;
        }
    }

    public boolean down()
    {
        try
        {
            return tree.down();
        }
        catch (DataException e)
        {
            error = e;
            return false;
        }
    }

    public boolean navigate(String path)
    {
        try
        {
            return tree.navigate(path);
        }
        catch (DataException e)
        {
            error = e;
            return false;
        }
    }

    public String getPath()
    {
        try
        {
            return tree.getPath();
        }
        catch (DataException e)
        {
            error = e;
            return null;
        }
    }

    public DataException getLastError()
    {
        // The tree error comes first and is cleared as it is read, so the next call falls through
        // to the emulator's errors.
        if (error != null)
        {
            DataException e = error;
            error = null;
            return e;
        }
        return emulator.getLastError();
    }

    public boolean hasMoreErrors()
    {
        return error != null || emulator.hasMoreErrors();
    }

    public IDataCursor getCursorClone()
    {
        try
        {
            // The clone starts with no stored error; if cloning fails, the error is kept on this
            // cursor and null is returned.
            return new DataTreeCursor((DataSharedTreeCursor) tree.getCursorClone());
        }
        catch (DataException e)
        {
            error = e;
            return null;
        }
    }
}
