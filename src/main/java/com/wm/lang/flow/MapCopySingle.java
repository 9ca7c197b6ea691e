/*
 * Copies the value found at one source path into one target path. copy first probes the source
 * with its item processor. If nothing is there, it returns without touching output, logging at
 * debug level when that is enabled. Otherwise it fetches the value and passes it to
 * MapWmPathUtil.setData with overwrite on. Table information along the target path is read from
 * the input before the write and, when non-empty, handed to TableUtil.recoverTable afterwards.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

/**
 * MapCopy implementation for "copy single(A, .)" or copy single(., A1.A2)"
 */



public class MapCopySingle implements MapCopyIf {

  MapWmPathInfo fromPath;
  MapWmPathInfo toPath;

  public MapCopySingle(MapWmPathInfo fromPath, MapWmPathInfo toPath) {
    this.fromPath = fromPath;
    this.toPath = toPath;
  }


  public void copy(IData output, IData input) throws Exception {
    MapError mapError = MapError.create(output);
    // Looked up before setData runs, so it reflects the input as it was before this copy changed
    // anything.
    WmIDataList [] findTable = TableUtil.findTable(input, toPath.getPathItems());

    WmPathItemProcessor sProc = fromPath.getDataProcessor();
    boolean isExisted = sProc.find(input);
    if ( !isExisted ) {
      if (JournalLogger.isLogEnabledDebugPlus(2, 19, Debug2.FAC_FLOWMAP))
      {
         Object [] classDebugMessage = new Object[2];
         classDebugMessage[0] = toPath.getPathDisplayString();
         classDebugMessage[1] = fromPath.getPathDisplayString();
         JournalLogger.logDebugPlus(2, 19, Debug2.FAC_FLOWMAP, classDebugMessage);
         if ( mapError != null ) {
           String message = "(Single) No source data available at" + fromPath.getPathID();
           mapError.logError("Copy", message );
         }
      }
      return;
    }

    Object sourceData = sProc.get(input);
    // The source path's dimension is passed along with the target's processor, so setData knows
    // the shape of sourceData it receives.
    MapWmPathUtil.setData(output, sourceData, 
			  fromPath.getDataDimension(), 
			  toPath.getDataProcessor(),
			  true,
			  mapError);

    if (findTable != null && findTable.length > 0) {
      //more than one table involved. recover is needed.
      TableUtil.recoverTable(output, toPath.getPathItems(), findTable);
    }
  }
}
