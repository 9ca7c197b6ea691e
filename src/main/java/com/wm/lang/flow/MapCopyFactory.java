package com.wm.lang.flow;

/**
 * Chooses the copy implementation that fits the shapes of the source and target paths.
 */
class MapCopyFactory
{
    /**
     * Order matters: two single paths get MapCopySingle, any other pair with no general path gets
     * MapCopySimple, and only pairs with a general path are checked for shared parents.
     */
    static MapCopyIf create(MapWmPathInfo from, MapWmPathInfo to)
    {
        int f = from.getPathCharacter();
        int t = to.getPathCharacter();
        if (f == MapWmPathInfo.PATH_SINGLE && t == MapWmPathInfo.PATH_SINGLE)
            return new MapCopySingle(from, to);
        if (f != MapWmPathInfo.PATH_GENERAL && t != MapWmPathInfo.PATH_GENERAL)
            return new MapCopySimple(from, to);
        if (sameParents(from, to))
            return new MapCopySameData(from, to);
        return new MapCopy(from, to);
    }

    /** true when both values lie in the same records: equal paths up to the data item */
    static boolean sameParents(MapWmPathInfo from, MapWmPathInfo to)
    {
        String[] a = from.getPathIDInfo();
        String[] b = to.getPathIDInfo();
        if (a.length != b.length)
            return false;
        // Stops before the last entry, so only the enclosing path must match and the data items
        // may differ. Two empty paths count as the same parents.
        for (int i = 0; i < a.length - 1; i++)
            if (!a[i].equals(b[i]))
                return false;
        return true;
    }
}
