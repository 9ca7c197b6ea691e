/*
 * Copies one value between paths using the first parent on each side. It checks through the source
 * data processor that the field exists, reads it, creates the target's parent in the original
 * pipeline and writes the value there with the source's data dimension. A missing source logs,
 * when debug journaling is on, and returns. Tables found on the target path in the cloned pipeline
 * are restored afterward.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

public class MapCopySimple
    implements MapCopyIf
{

    MapWmPathInfo fromPath;
    MapWmPathInfo toPath;
    MapPathProcessorIf fromProcessor;
    MapPathProcessorIf toProcessor;

    public MapCopySimple(MapWmPathInfo from, MapWmPathInfo to)
    {
        fromPath = from;
        toPath = to;
        to.setBestEffort(false);
        fromProcessor = MapPathProcessorFactory.create(from);
        toProcessor = MapPathProcessorFactory.create(to);
    }

    public void copy(IData original, IData cloned)
        throws Exception
    {
        MapError mapError = MapError.create(original);
        WmIDataList findTable[] = TableUtil.findTable(cloned, toPath.getPathItems());
        // Both pipelines are passed to the lookup; only data[0], the first parent, is used as the
        // source container.
        MapFlatData pathContainer = fromProcessor.getPathContainer(cloned, original);
        IData sourceValues = null;
        if(pathContainer != null)
        {
            Object data[] = pathContainer.getData();
            sourceValues = (IData)data[0];
        }
        WmPathItemProcessor sourceProcessor = fromPath.getDataProcessor();
        boolean isExisted = false;
        if(sourceValues != null)
            isExisted = sourceProcessor.find(sourceValues);
        if(!isExisted)
        {
            if(JournalLogger.isLogEnabledDebugPlus(2, 19, Debug2.FAC_FLOWMAP))
            {
                Object args[] = {
                    toPath.getPathDisplayString(), fromPath.getPathDisplayString()
                };
                JournalLogger.logDebugPlus(2, 19, Debug2.FAC_FLOWMAP, args);
                if(mapError != null)
                    mapError.logError("Copy", "(Simple) No source data available at" + fromPath.getPathID());
            }
            return;
        }
        Object sourceData = sourceProcessor.get(sourceValues, original);
        // No expected sizes are passed, and only the first parent of the new container receives
        // the value.
        pathContainer = toProcessor.createPathContainer(original, null);
        IData targetValues = (IData)pathContainer.getData()[0];
        MapWmPathUtil.setData(targetValues, sourceData, fromPath.getDataDimension(), toPath.getDataProcessor(), true, mapError);
        if(findTable != null && findTable.length > 0)
            TableUtil.recoverTable(original, toPath.getPathItems(), findTable);
    }
}
