/*
 * Copies a value between two pipeline paths that may pass through arrays, reading from the cloned
 * pipeline and writing into the original. The constructor records, for each target level, which
 * source level supplies its array length. copy reads the source as flat data, sizes the target
 * containers from those lengths and writes the values. It then restores tables found along the
 * target path and, if the target names a class, converts the written values. Each failed step logs
 * and returns early.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

public class MapCopy implements MapCopyIf
{

    MapWmPathInfo fromPath;
    MapWmPathInfo toPath;
    MapPathProcessorIf fromProcessor;
    MapPathProcessorIf toProcessor;
    /**
     * Holds one slot per target level, plus one when the target value is two-dimensional. Each
     * slot holds the source level whose size that level takes, or -1 for a level of size 1.
     */
    int commonPath[];

    public MapCopy(MapWmPathInfo from, MapWmPathInfo to)
    {
        fromPath = from;
        toPath = to;
        to.setBestEffort(false);
        fromProcessor = MapPathProcessorFactory.create(from);
        toProcessor = MapPathProcessorFactory.create(to);
        int len = to.getPathDepth();
        if(to.getDataDimension() == 2)
            len++;
        commonPath = new int[len];
        for(int i = 0; i < commonPath.length; i++)
            commonPath[i] = -1;

        // map each shared array dimension of the target path to the source level
        int sum = Math.min(from.getPathDimension(), to.getPathDimension());
        if(sum < 1)
            return;
        // Dimensions are counted from 1 up to the smaller of the two path dimensions; a dimension
        // missing on either side leaves its slot at -1. For example, an array at target level 2
        // and source level 0 gives commonPath[2] = 0.
        for(int i = 1; i <= sum; i++)
        {
            int toIndex = to.getIndexForDimension(i);
            int fromIndex = from.getIndexForDimension(i);
            if(toIndex != -1 && fromIndex != -1)
                commonPath[toIndex] = fromIndex;
        }

    }

    public void copy(IData original, IData cloned)
        throws Exception
    {
        MapError mapError = MapError.create(original);
        WmIDataList findTable[] = TableUtil.findTable(cloned, toPath.getPathItems());
        MapFlatData sourceObject = fromProcessor.getDataObject(cloned);
        // A size of -1 marks arrays of unequal lengths, which the flat data cannot carry.
        for(int i = 0; sourceObject != null && i < sourceObject.getSizes().length; i++)
            if(sourceObject.getSizes()[i] < 0)
                sourceObject = null;
        if(sourceObject == null)
        {
            // The MapError entry is written only when this journal level is enabled, and the same
            // holds in each failure branch below.
            if(JournalLogger.isLogEnabled(19, Debug2.FAC_FLOWMAP, 6))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.log(19, Debug2.FAC_FLOWMAP, 6, args);
                if(mapError != null)
                    mapError.logError("Copy", "(GC) No source data available at " + fromPath.getPathID());
            }
            return;
        }
        Object sourceData[] = sourceObject.getData();
        int sourceSize[] = sourceObject.getSizes();
        // For example, commonPath [-1, 0] with source sizes [3] gives expectedSize [1, 3]: one
        // target parent holding three values.
        int expectedSize[] = new int[commonPath.length];
        for(int i = 0; i < expectedSize.length; i++)
        {
            if(commonPath[i] != -1)
                expectedSize[i] = sourceSize[commonPath[i]];
            else
                expectedSize[i] = 1;
        }

        MapFlatData pathContainer = toProcessor.createPathContainer(original, expectedSize);
        if(pathContainer == null)
        {
            if(JournalLogger.isLogEnabled(20, Debug2.FAC_FLOWMAP, 6))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.log(20, Debug2.FAC_FLOWMAP, 6, args);
                if(mapError != null)
                    mapError.logError("Copy", "(GC-1) Cannot create target data at" + toPath.getPathID());
            }
            return;
        }
        // The data sizes are the last one or two expected sizes; for any other data dimension,
        // dataSize stays null.
        int dataSize[] = null;
        if(toPath.getDataDimension() == 1)
        {
            dataSize = new int[1];
            dataSize[0] = expectedSize[expectedSize.length - 1];
        } else
        if(toPath.getDataDimension() == 2)
        {
            dataSize = new int[2];
            dataSize[0] = expectedSize[expectedSize.length - 2];
            dataSize[1] = expectedSize[expectedSize.length - 1];
        }
        MapFlatData dataContainer = toProcessor.createDataContainer(pathContainer, dataSize);
        if(dataContainer == null)
        {
            if(JournalLogger.isLogEnabled(20, Debug2.FAC_FLOWMAP, 6))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.log(20, Debug2.FAC_FLOWMAP, 6, args);
                if(mapError != null)
                    mapError.logError("Copy", "(GC-2) Cannot create target data at" + toPath.getPathID());
            }
            return;
        }
        Object targetParent[] = dataContainer.getData();
        // IData parents receive the values through the target's data processor; other parents
        // receive the raw array.
        if(targetParent instanceof IData[])
            MapWmPathUtil.setData((IData[])targetParent, toPath.getDataProcessor(), sourceData, true, mapError);
        else
            MapWmPathUtil.setData(targetParent, sourceData, true, mapError);
        // Tables found in the cloned pipeline before the write are restored into the original
        // along the same path items.
        if(findTable != null && findTable.length > 0)
            TableUtil.recoverTable(original, toPath.getPathItems(), findTable);
        if(toPath.getClassName() != null)
            classNameSupport(original, mapError);
    }

    /**
     * Replaces each value at the target's data item in every IData parent with toPath.convertData
     * of it. A missing container, or parents that are not IData, only log, and only when that
     * journal level is enabled.
     */
    private void classNameSupport(IData pipeline, MapError mapError)
    {
        MapFlatData pathContainer = toProcessor.getPathContainer(pipeline);
        if(pathContainer == null)
        {
            if(JournalLogger.isLogEnabled(21, Debug2.FAC_FLOWMAP, 6))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.log(21, Debug2.FAC_FLOWMAP, 6, args);
                if(mapError != null)
                    mapError.logError("Copy", "(GC-1) Cannot support the required class name at" + toPath.getPathID());
            }
            return;
        }
        Object targetParent[] = pathContainer.getData();
        if(targetParent instanceof IData[])
        {
            WmPathItem dataPathItem = toPath.getDataPathItem();
            for(int i = 0; i < targetParent.length; i++)
            {
                Object data = IDataWmPathProcessor.get((IData)targetParent[i], dataPathItem);
                if(data != null)
                {
                    data = toPath.convertData(data);
                    IDataWmPathProcessor.put((IData)targetParent[i], data, dataPathItem);
                }
            }

            return;
        }
        if(JournalLogger.isLogEnabled(21, Debug2.FAC_FLOWMAP, 6))
        {
            Object args[] = {
                toPath.getPathDisplayString(), fromPath.getPathDisplayString()
            };
            JournalLogger.log(21, Debug2.FAC_FLOWMAP, 6, args);
            if(mapError != null)
                mapError.logError("Copy", "(GC-1) Cannot support the required class name at" + toPath.getPathID());
        }
    }
}
