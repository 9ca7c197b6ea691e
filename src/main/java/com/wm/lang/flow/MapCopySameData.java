/*
 * Copies whole values between IData parents instead of going through flat data. It takes the
 * source path container from the cloned pipeline and builds a target container in the original,
 * sized by the shared array levels. It copies with both paths' data processors, then restores
 * tables found on the target path. Each failure logs and returns.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

public class MapCopySameData extends MapCopy
{

    /**
     * Target path depth; copy fills only this many expectedSize slots.
     */
    int toDepth;

    public MapCopySameData(MapWmPathInfo from, MapWmPathInfo to)
    {
        super(from, to);
        toDepth = to.getPathDepth();
    }

    public void copy(IData original, IData cloned)
    {
        MapError mapError = MapError.create(original);
        WmIDataList findTable[] = TableUtil.findTable(cloned, toPath.getPathItems());
        MapFlatData pathContainer = fromProcessor.getPathContainer(cloned);
        if(pathContainer == null)
        {
            if(JournalLogger.isLogEnabled(19, Debug2.FAC_FLOWMAP, 6))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.log(19, Debug2.FAC_FLOWMAP, 6, args);
                if(mapError != null)
                    mapError.logError("Copy", "(SDT-1) No source data available at" + fromPath.getPathID());
            }
            return;
        }
        // The source container must hold IData parents, or this cast fails.
        IData source[] = (IData[])pathContainer.getData();
        int sourceSize[] = pathContainer.getSizes();
        int expectedSize[] = new int[commonPath.length];
        // Levels past toDepth, such as the extra slot for a two-dimensional target, stay 0. For
        // example, source sizes [4] with commonPath [0] give expectedSize [4].
        for(int i = 0; i < toDepth; i++)
            if(commonPath[i] != -1)
                expectedSize[i] = sourceSize[commonPath[i]];
            else
                expectedSize[i] = 1;

        pathContainer = toProcessor.createPathContainer(original, expectedSize);
        if(pathContainer == null)
        {
            if(JournalLogger.isLogEnabled(20, Debug2.FAC_FLOWMAP, 6))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.log(20, Debug2.FAC_FLOWMAP, 6, args);
                if(mapError != null)
                    mapError.logError("Copy", "(SDT) Cannot create target data at" + toPath.getPathID());
            }
            return;
        }
        IData target[] = (IData[])pathContainer.getData();
        pathContainer.getSizes();
        MapWmPathUtil.setData(target, toPath.getDataProcessor(), source, fromPath.getDataProcessor(), true, mapError);
        if(findTable != null && findTable.length > 0)
            TableUtil.recoverTable(original, toPath.getPathItems(), findTable);
    }
}
