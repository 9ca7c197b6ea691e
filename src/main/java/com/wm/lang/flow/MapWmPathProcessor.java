/*
 * Reads and builds nested IData structures along a MapWmPathInfo path, in stages that each produce
 * a MapFlatData: a flat array of values plus one size entry per level. getPathContainer follows
 * every item except the last and flattens array levels into one IData array. getDataContainer then
 * reads the last item from each container. getDataObject concatenates those values into a typed
 * list, and the overload taking a pipeline chains all three stages. The create variants follow the
 * same path but make missing records and arrays and store them into their parents. A size of -1
 * marks a level whose containers hold unequal counts.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.util.Vector;

/**
 * Performs operations on nested IData containers related to a MapWmPathInfo path.
 * 
 */

public class MapWmPathProcessor implements MapPathProcessorIf
{
   /**
    * Shared with the caller; item processors are read from it, so it must already be compiled or
    * able to compile lazily.
    */
   MapWmPathInfo pathInfo;

   public MapWmPathProcessor(MapWmPathInfo pathInfo)
   {
      this.pathInfo = pathInfo;
   }

   public MapWmPathInfo getPathInfo()
   {
      return pathInfo;
   }

   public void setPathInfo(MapWmPathInfo pathInfo)
   {
      this.pathInfo = pathInfo;
   }

   public MapFlatData getDataContainer(MapFlatData pathContainer)
   {
      // Scalar data needs no further container level, so the path container itself is returned
      // after its size is adjusted.
      if (pathContainer == null)
         return null;
      if (pathInfo.getDataDimension() == 0) {
         pathContainer.setSize(1, pathInfo.getPathDepth() - 1);
         return pathContainer;
      }

      // Assumes the data is the IData array that getPathContainer builds.
      IData [] next = (IData[]) pathContainer.getData();
      pathContainer.getSizes();
      if (next == null || next.length == 0)
         return null;
      Object [] obj = new Object [ next.length ];
      WmPathItemProcessor dataProc = pathInfo.getDataProcessor();
      // One container lacking the value makes the whole result null, so the path counts as absent.
      for (int i = 0; i < next.length; i++) {
         obj[i] = dataProc.get(next[i]);
         if (obj[i] == null) {
            return null;
         }
      }
      int dim = pathInfo.getDataDimension();
      pathInfo.getDataType();
      Object [] data = null;
      int [] dataSize = null;
      // Each entry is one container's whole array, not flattened, and the last size becomes the
      // number of containers.
      if (dim == 1) {
         data = obj;
         dataSize = pathContainer.getSizes();
         dataSize[dataSize.length - 1] = obj.length;
      }
      else if (dim == 2) {
         Vector collector = new Vector();
         for (int i = 0; i < obj.length; i++) {
            if (obj[i] instanceof Object [][] ) {
               Object [][] aValue = (Object [][])obj[i];
               for (int j = 0; j < aValue.length; j++)
                  collector.addElement(aValue[j]);
            }
         }
         // Only values of the Object[][] type are collected. Every collected row counts as one
         // entry: 2 containers with 3 rows each give 6 entries and a last size of 3. Containers
         // holding unequal row counts have no common size; -1 marks it, and MapCopy refuses it.
         if (collector.size() > 0) {
            data = new Object [ collector.size() ];
            collector.copyInto(data);
         }
         if (data == null)
            return null;
         dataSize = pathContainer.getSizes();
         // Integer division: 7 rows over 2 containers gives 3, and the check below then marks the
         // size -1.
         dataSize[dataSize.length - 1] = data.length/obj.length;
         for (int i = 0; i < obj.length; i++)
            if (((obj[i] instanceof Object [][]) ? ((Object [][]) obj[i]).length : 0) != data.length/obj.length)
               dataSize[dataSize.length - 1] = -1;
      }
      return (data == null) ? null : new MapFlatData(data, dataSize);
   }

   /**
    * For array data, every entry of the container is itself an array; their elements are
    * concatenated in order and null entries are skipped. For scalar data, one value is read from
    * each parent container.
    */
   public MapFlatData getDataObject(MapFlatData dataContainer)
   {
      if (dataContainer == null)
         return null;

      pathInfo.getDataName();
      int dim = pathInfo.getDataDimension();
      int type = pathInfo.getDataType();
      int javaType = pathInfo.getJavaType();
      Object [] data = null;
      int [] dataSize = null;

      if (dim != 0) {
         Object [] parent = dataContainer.getData();
         if (parent == null || parent.length == 0)
            return null;

         Vector collector = new Vector();
         Object [] aValue;
         for (int i = 0; i < parent.length; i++) {
            // Entries that are not arrays would fail this cast; only null entries are tolerated.
            aValue = (Object []) parent[i];
            if (aValue == null)
               continue;
            for (int j = 0; j < aValue.length; j++)
               collector.addElement(aValue[j]);
         }
         int size = collector.size() / parent.length;
         // Parents holding unequal counts (a null or empty one beside full ones) have no common
         // size; -1 marks it, and MapCopy refuses such data.
         for (int i = 0; i < parent.length; i++)
            if (((parent[i] == null) ? 0 : ((Object []) parent[i]).length) != collector.size() / parent.length)
               size = -1;
         // The list is typed from the field's type and Java type, so copyInto needs the collected
         // elements to fit that component type.
         data = MapWmPathUtil.createList(type, javaType, collector.size());
         collector.copyInto(data);
         // One-dimensional data replaces the last size; two-dimensional data keeps it and appends
         // the row length as a new level.
         if (dim == 1) {
            dataSize = dataContainer.getSizes();
            dataSize[dataSize.length - 1] = size;
         } else {
            int [] sizes = dataContainer.getSizes();
            dataSize = new int [ sizes.length + 1 ];
            System.arraycopy(sizes, 0, dataSize, 0, sizes.length);
            dataSize[dataSize.length - 1] = size;
         }
      } else {
         IData [] parent = (IData [])dataContainer.getData();
         data = new Object [ parent.length ];
         WmPathItemProcessor dataProc = pathInfo.getDataProcessor();
         for (int i = 0; i < parent.length; i++)
            data[i] = dataProc.get(parent[i]);
         dataSize = dataContainer.getSizes();
         // Each parent contributes exactly one value, so the last size is 1.
         dataSize[dataSize.length - 1] = 1;
      }
      return new MapFlatData(data, dataSize);
   }

   /**
    * Null from any stage means the value is not present in the pipeline.
    */
   public MapFlatData getDataObject(IData pipeline)
   {
      MapFlatData pathContainer = getPathContainer(pipeline);
      if (pathContainer == null)
         return null;
      MapFlatData dataContainer = getDataContainer(pathContainer);
      if (dataContainer == null)
         return null;
      return getDataObject(dataContainer);
   }

   public MapFlatData createDataContainer(MapFlatData pathContainer, int [] expectedSize)
   {
      // Existing data wins; new containers are made only when getDataContainer finds nothing.
      MapFlatData dataContainer = getDataContainer(pathContainer);
      if (dataContainer != null)
         return dataContainer;

      int type = pathInfo.getDataType();
      int dim  = pathInfo.getDataDimension();
      pathInfo.getDataName();

      // No scalar value is created here; the path container is returned for the caller to fill.
      if (dim == 0)
         return pathContainer;

      IData [] parents = (IData [])pathContainer.getData();
      int [] dataSize = pathContainer.getSizes();
      Object [] data = new Object [ parents.length ];
      WmPathItemProcessor dataProc = pathInfo.getDataProcessor();

      // A new array sized from expectedSize is made and stored into each parent; dimension 1 reads
      // expectedSize[0], dimension 2 reads both entries.
      for (int i = 0; i < parents.length; i++) {
         data[i] = createDataContainer(type, dim, expectedSize);
         dataProc.put(parents[i], data[i]);
      }
      if (dim == 1) {
         dataSize[dataSize.length - 1] = expectedSize[0];
      } else if (dim == 2) {
         // All created arrays share expectedSize[0] rows, so row j of parent i lands at i*rows+j.
         // Example: 2 parents and expectedSize {3,4} give 6 rows.
         Object [] aValue = (Object [])data[0];
         Object [] result = new Object [ data.length * aValue.length ];
         for (int i = 0; i < data.length; i++) {
            aValue = (Object [])data[i];
            int k = i * aValue.length;
            for (int j = 0; j < aValue.length; j++)
               result[j + k] = aValue[j];
         }
         data = result;
         int [] sizes = pathContainer.getSizes();
         // The last path size is replaced by expectedSize[0], and expectedSize[1] is appended as a
         // new level.
         dataSize = new int [ dataSize.length + 1 ];
         System.arraycopy(sizes, 0, dataSize, 0, sizes.length - 1);
         dataSize[sizes.length - 1] = expectedSize[0];
         dataSize[sizes.length] = expectedSize[1];

      }
      return new MapFlatData(data, dataSize);
   }
   /**
    * Two-dimensional containers are built only for strings; every other type and dimension
    * combination, and a scalar string, yields null.
    */
   Object createDataContainer(int type, int dim, int [] size)
   {
      Object obj = null;
      if (type == NSField.FIELD_STRING) {
         if (dim == 0)
            obj = null;
         else if (dim == 1)
            obj = new String [ size[0] ];
         else if (dim == 2)
            obj = new String [ size[0] ] [ size[1] ];
      } else if (type == NSField.FIELD_RECORD ||
                 type == NSField.FIELD_RECORD_REF) {
         if (dim == 0)
            obj = IDataFactory.create(1);
         else if (dim == 1)
            obj = new IData [ size[0] ];
      } else if (type == NSField.FIELD_OBJECT) {
         if (dim == 0)
            obj = new Object();
         else if (dim == 1)
            obj = new Object [ size[0] ];
      }
      return obj;
   }

   public MapFlatData getPathContainer(IData pipeline)
   {
      return getPathContainer(pipeline, null);
   }
   /**
    * dataSize gets one entry per item, but the loop stops before the last item, so that entry
    * stays 0 for the data stage.
    */
   public MapFlatData getPathContainer(IData pipeline, IData origPipe)
   {
      IData [] next = new IData [ 1 ];
      next[0] = pipeline;
      WmPathItem [] pathItems = pathInfo.getPathItems();
      WmPathItemProcessor [] itemProcs = pathInfo.getItemProcessors();
      int [] dataSize = new int [ pathItems.length ];
      boolean hasArray = false;
      for (int i = 0; i < dataSize.length - 1; i++) {
         if (pathItems[i].getDimension() == 0) {
            // Once an array level has been crossed, a missing scalar record is replaced by a new
            // empty IData, which is not stored into its parent. Before that, a missing record ends
            // the lookup.
            next = retrieveScalarContainer(next, itemProcs[i], hasArray);
            if (next == null)
               return null;
            dataSize[i] = 1;
         } else if (pathItems[i].getDimension() == 1) {
            IData [] containers = retrieveArrayContainer(next, itemProcs[i]);
            if (containers == null)
               return null;
            // Stores the per-container count. For example, 2 parents expanding to 6 records give a
            // size of 3. An empty array beside full ones leaves no common count: -1, as above.
            dataSize[i] = containers.length / next.length;
            for (int j = 0; j < next.length; j++) {
               Object o = itemProcs[i].get(next[j]);
               if (o instanceof IData[] && ((IData[]) o).length != containers.length / next.length)
                  dataSize[i] = -1;
            }
            next = containers;
            hasArray = true;
         } else {
            // Intermediate items of any dimension other than 0 or 1 are logged and the lookup
            // fails.
            JournalLogger.logDebugPlus(2, 8, Debug2.FAC_FLOWMAP, pathInfo.getPathID());
            return null;
         }
      }
      return new MapFlatData(next, dataSize);
   }
   /**
    * Sizes are copied from valuesSize instead of measured, so it needs at least one entry per
    * intermediate item. Missing scalar records and arrays are created and stored into the
    * pipeline.
    */
   public MapFlatData createPathContainer(IData pipeline, int [] valuesSize)
   {
      WmPathItem [] findPath = pathInfo.getPathItems();
      WmPathItemProcessor [] itemProcs = pathInfo.getItemProcessors();
      IData [] next = new IData [ 1 ];
      next[0] = pipeline;
      int [] dataSize = new int [findPath.length];
      for (int i = 0; i < findPath.length - 1; i++) {
         if (findPath[i].getDimension() == 0) {
            next = createScalarContainer(next, itemProcs[i]);
            dataSize[i] = valuesSize[i];
         } else if (findPath[i].getDimension() == 1) {
            IData [] containers = createArrayContainer(next, itemProcs[i], valuesSize[i]);
            if (containers == null)
               return null;
            dataSize[i] = valuesSize[i];
            next = containers;
         } else {
            JournalLogger.logDebugPlus(2, 8, Debug2.FAC_FLOWMAP, pathInfo.getPathID());
            return null;
         }
      }
      return new MapFlatData(next, dataSize);
   }

   /**
    * With create false this is all-or-nothing: one parent without an IData value returns null.
    */
   IData [] retrieveScalarContainer(IData [] parent, WmPathItemProcessor pathItem, boolean create)
   {
      if (parent == null || parent.length == 0)
         return null;

      IData [] data = new IData [ parent.length ];
      for (int j = 0; j < parent.length; j++) {
         Object o = pathItem.get(parent[j]);
         if (o instanceof IData)
            data[j] = (IData)o;
         else if (!create)
            return null;
         else
            data[j] = IDataFactory.create(1);
      }
      return data;
   }

   /**
    * Non-empty arrays must all share one length, otherwise null is returned; empty arrays are
    * accepted. It also returns null when no parent has an array, or when every array is empty.
    */
   IData [] retrieveArrayContainer(IData [] parent, WmPathItemProcessor pathItem)
   {
      Object [] objs = new Object [ parent.length ];
      int len = 0;
      int num = 0;
      int commonSize = 0;
      boolean found = false;
      for (int j = 0; j < parent.length; j++) {
         Object o = pathItem.get(parent[j]);
         if (o instanceof IData[]) {
            objs[j] = o;
            int curSize = ((IData[])o).length;
            if (commonSize == 0 && curSize != 0)
               commonSize = curSize;
            if (curSize != 0 && curSize != commonSize)
               return null;
            len += curSize;
            num++;
         } else {
            objs[j] = null;
            found = true;
         }
      }
      if (num == 0)
         return null;
      // fill parents lacking an array with new ones of the average size
      if (found) {
         // Example: arrays of lengths 2 and 0 plus one parent without an array give len 2, num 2,
         // so the missing one gets 1 record. These filled arrays are not stored into their
         // parents.
         len /= num;
         for (int j = 0; j < objs.length; j++)
            if (objs[j] == null) {
               IData [] o = new IData [ len ];
               for (int k = 0; k < len; k++)
                  o[k] = IDataFactory.create(1);
               objs[j] = o; 
            }
      }
      Vector collector = new Vector();
      for (int j = 0; j < parent.length; j++) {
         if (objs[j] instanceof IData[]) {
            IData [] aValue = (IData [])objs[j];
            for (int k = 0; k < aValue.length; k++) {
               // Null elements are replaced inside the parent's own array, so the pipeline is
               // changed even on a read.
               if (aValue[k] == null)
                  aValue[k] = IDataFactory.create(1);
               collector.addElement(aValue[k]);
            }
         }
      }
      if (collector.size() == 0)
         return null;
      IData [] data = new IData [ collector.size() ];
      collector.copyInto(data);
      return data;
   }

   /**
    * Never returns null for a non-empty parent: a missing or non-IData value is replaced by a new
    * record stored under the item.
    */
   IData [] createScalarContainer(IData [] parent, WmPathItemProcessor itemProc)
   {
      if (parent == null || parent.length == 0)
         return null;

      IData [] data = new IData [ parent.length ];
      for (int j = 0; j < parent.length; j++) {
         Object o = itemProc.get(parent[j]);
         if (o instanceof IData)
            data[j] = (IData)o;
         else
            data[j] = null;
         if (data[j] == null) {
            data[j] = IDataFactory.create(1);
            itemProc.put(parent[j], data[j]);
         }
      }
      return data;
   }

   IData [] createArrayContainer(IData [] parent, WmPathItemProcessor itemProc, int size)
   {
      if (parent == null || parent.length == 0)
         return null;
      // An existing uniform layout is returned as is; null from the lookup also covers parents
      // with uneven array lengths.
      IData [] data = retrieveArrayContainer(parent, itemProc);
      boolean hasRecords = false;
      for (int j = 0; j < parent.length; j++) {
         Object o = itemProc.get(parent[j]);
         if (o instanceof IData[] && ((IData[]) o).length > 0)
            hasRecords = true;
      }
      // New arrays are created only when no parent has any non-empty array and size is positive.
      // Otherwise the existing layout is returned as found, and may be null.
      if (data == null && size > 0 && !hasRecords) {
         data = new IData [ parent.length * size ];
         for (int j = 0; j < parent.length; j++) {
            IData [] aValue = new IData [ size ];
            for (int i = 0; i < size; i++)
               aValue[i] = IDataFactory.create(1);
            itemProc.put(parent[j], aValue);
            for (int k = 0; k < size; k++)
               data[k + j * size] = aValue[k];
         }
      }
      return data;
   }
}
