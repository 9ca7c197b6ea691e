package com.wm.lang.flow;

/**
 * Chooses the path processor that fits the shape of a path: a simple one for paths whose only
 * array (if any) is the data item, the general one otherwise.
 */
class MapPathProcessorFactory
{
    static MapPathProcessorIf create(MapWmPathInfo path)
    {
        int c = path.getPathCharacter();
        // PATH_SINGLE also takes the simple processor; every other character, including unknown
        // values, gets the general one.
        if (c == MapWmPathInfo.PATH_SIMPLE || c == MapWmPathInfo.PATH_SINGLE)
            return new MapSimplePathProcessor(path);
        return new MapWmPathProcessor(path);
    }
}
