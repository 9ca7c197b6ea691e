/*
 * Resolves a path without repeating levels to the single record that holds its final field.
 * getPathContainer returns null as soon as a step is not an IData. createPathContainer instead
 * fills such steps with new records. Both wrap the resulting record in a MapFlatData with one
 * entry and size 1.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Handle single dimensional IData Path without REPEATING node. 
 */

public class MapSimplePathProcessor extends MapWmPathProcessor {

  public MapSimplePathProcessor(MapWmPathInfo pathInfo) {
      super(pathInfo);
  }

  public MapFlatData getPathContainer(IData inputPipeline) {
    return getPathContainer(inputPipeline, null);
  }


  /* (non-Javadoc)
   * @see com.wm.lang.flow.MapPathProcessorIf#getPathContainer(com.wm.data.IData, com.wm.data.IData)
   */


  public MapFlatData getPathContainer(IData inputPipeline, IData helperInput) {
      IData next = inputPipeline;
      WmPathItemProcessor itemProcs [] =  pathInfo.getItemProcessors();
      // Stops before the last item processor because that item is the data field itself, so the
      // loop ends on the record that holds it. A one-item path yields inputPipeline unchanged.
      for (int i=0; i<itemProcs.length-1; i++) {
        Object o = itemProcs[i].get(next, helperInput);
        if (o instanceof IData)
	  next = (IData) o;
        else
          next = null;

        if (next == null) {
           return null;
        }
      }
     IData[] data = new IData[1];
     data[0] = next;
     int[] size = new int[1]  ;
     size[0] = 1;
     return new MapFlatData(data, size);
  }
  
  
  public MapFlatData createPathContainer(IData inputPipeline, int[] expectedSize)
  {
      WmPathItemProcessor itemProcs [] =  pathInfo.getItemProcessors();
      IData next = inputPipeline;
      
      for (int i=0; i<itemProcs.length-1; i++) {
        Object o = itemProcs[i].get(next);
        IData obj;
        if ( o instanceof IData)
          obj = (IData) o;
        else
          obj = null;
        
        // A missing step, or one holding a value that is not a record, gets a new one-slot record
        // put at that step. This way next is never null for the following step.
        if ( obj == null ) {
          obj = IDataFactory.create(1);
          itemProcs[i].put(next, obj);
        }
        next = obj;
      }
  
      IData[] data = new IData[1];
      data[0] = next;
      int[] size = new int[1]  ;
      size[0] = 1;
      return new MapFlatData(data, size);
  }
}
