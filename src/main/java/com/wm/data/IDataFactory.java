package com.wm.data;

/**
 * Creates empty or filled IData documents.
 */
public final class IDataFactory
{
    private IDataFactory()
    {
    }

    public static IData create()
    {
        return ISMemDataImpl.create();
    }

    /** The size is only a hint; the document grows as needed. */
    public static IData create(int sizeHint)
    {
        // The hint is not passed on, so this gives the same document as create().
        return ISMemDataImpl.create();
    }

    /** Rows of {key, value}, inserted in order. */
    public static IData create(Object[][] keyValueRows)
    {
        return IDataUtil.create(keyValueRows);
    }
}
