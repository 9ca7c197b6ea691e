package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Finds or creates the IData containers for a mapping path; several methods return null when
 * nothing is found or on error.
 */
public interface MapPathProcessorIf {

  /**
   * Lookup IData Container for the inputPipeline.
   * return null if not found.
   */
  MapFlatData getPathContainer(IData inputPipeline);

  /**
   * Lookup IData Container for the inputPipeline.
   * if not exist, use input as helper
   * return null if not found. 
   */
  MapFlatData getPathContainer(IData inputPipeline, IData helperInput);


  /**
   * create IData Container for the inputPipeline.
   * return MapFlatData which contains IData[] and sizes 
   * the number of IData objects are based on expectedSize. 
   */  
  MapFlatData createPathContainer(IData inputPipeline, int[] expectedSize);

  
  /**
   * return IData container associate with this path.
   * return null if error
   */

  MapFlatData getDataContainer(MapFlatData in);
  
  /**
   * Like createPathContainer, but starts from containers that were already found.
   */
  MapFlatData createDataContainer(MapFlatData in, int[] dataExpectedSize);
  
  /**
   * return data object associate with this path.
   * return null if error
   */
  MapFlatData getDataObject(MapFlatData inputPipeline);
  MapFlatData getDataObject(IData inputPipeline);


  MapWmPathInfo getPathInfo();
  void setPathInfo(MapWmPathInfo pathInfo);
}
