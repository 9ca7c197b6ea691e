/*
 * Removes the field at one path from a pipeline in two calls: markDelete, then deleteMarker, both
 * delegating to IDataWmPathProcessor for the path's data item. The two methods resolve target
 * records in exactly the same way, so on an unchanged pipeline they reach the same containers. The
 * path character picks the scope. A single-level path acts on the pipeline itself, a simple path
 * on the one container its processor returns, and a general path on every container returned.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathItem;

/**
 * "Delete" Handler
 */


public class MapDelete {


   MapWmPathInfo mapPath;
  MapPathProcessorIf pathProcessor;

  public MapDelete(MapWmPathInfo pathInfo) {
    mapPath = pathInfo;
    // Best-effort is set on the path info object itself, which the caller also holds, before the
    // processor is built from it.
    mapPath.setBestEffort(true);
    pathProcessor = MapPathProcessorFactory.create(pathInfo);
  }

  public void markDelete(IData pipeline)
  {
   if ( mapPath == null) {
     return;
   }

   if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_SINGLE ) {
     IDataWmPathProcessor.markDelete(pipeline, mapPath.getDataPathItem());
   } else if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_SIMPLE)
   {
     MapFlatData path =pathProcessor.getPathContainer(pipeline);
     // A null result means the path does not resolve in this pipeline, so nothing is marked. A
     // path character other than the three tested is ignored in the same way.
     if ( path != null) {
       Object[] containers = path.getData();
       IDataWmPathProcessor.markDelete((IData)containers[0], mapPath.getDataPathItem());
     }
   }
   else if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_GENERAL)
   {
     MapFlatData path =pathProcessor.getPathContainer(pipeline);
     if ( path != null) {
       Object[] containers = path.getData();
       WmPathItem pathItem = mapPath.getDataPathItem();
       for ( int i=0; i<containers.length; i++) {
         IDataWmPathProcessor.markDelete((IData)containers[i], pathItem);
       }
     }
   }
  }

  public void deleteMarker(IData pipeline)
  {
    if ( mapPath == null) {
      return;
    }

    if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_SINGLE ) {
      IDataWmPathProcessor.deleteMarker(pipeline, mapPath.getDataPathItem());
    } else if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_SIMPLE)
    {
      MapFlatData path =pathProcessor.getPathContainer(pipeline);
      if ( path != null) {
        Object[] containers = path.getData();
        IDataWmPathProcessor.deleteMarker((IData)containers[0], mapPath.getDataPathItem());
      }
    }
    else if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_GENERAL)
    {
      MapFlatData path =pathProcessor.getPathContainer(pipeline);
      if ( path != null) {
        Object[] containers = path.getData();
        WmPathItem pathItem = mapPath.getDataPathItem();
        for ( int i=0; i<containers.length; i++) {
          IDataWmPathProcessor.deleteMarker((IData)containers[i], pathItem);
        }
      }
    }
  }
}
