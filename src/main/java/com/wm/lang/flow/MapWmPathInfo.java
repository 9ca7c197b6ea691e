/*
 * Resolves a path string into an array of path items and caches values derived from them: each
 * item's name, node dimension and type, two dimension totals, and a classification of the path
 * shape. create builds and validates an instance and returns null when parsing fails. compile then
 * walks the items against a schema record and builds one item processor per step. Later calls such
 * as getDataProcessor and getAbsPosition read those processors, so compile or getItemProcessors
 * must run first. Most accessors read the last item, which holds the data value. convertData can
 * rewrap an IData value, or an IData array, into instances of a configured class.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataCodable;

import java.lang.reflect.Method;

/**
 * Parses and stores the contents of a WmPath string
 *
 */
public class MapWmPathInfo
{
   /**
    * Values stored in pathChar: a path of one item, a path where only the last item adds
    * dimensions, or any other shape.
    */
   public static final int PATH_GENERAL = 0;
   public static final int PATH_SINGLE  = 1;
   public static final int PATH_SIMPLE  = 2;
   /**
    * Holds the original string until getPathString or getPathDisplayString rebuilds it from the
    * items and overwrites it.
    */
   String path;
   WmPathItem [] pathInfo;
   /**
    * Filled only by compile, so it stays null until compile or getItemProcessors has run.
    */
   WmPathItemProcessor [] itemProcs;
   /**
    * names, dims and types run parallel to pathInfo: entry i comes from item i and is filled once,
    * in init.
    */
   String [] names;
   int [] dims;
   int [] types;
   int pathDim;
   int nodePathDim;
   int pathChar;
   String className;
   /**
    * Defaults to true; this class only stores it and returns it.
    */
   boolean bestEffort = true;

   private MapWmPathInfo(String path)
   {
      this.path = path;
      init();
   }
   /**
    * Returns null for a null or empty path, for a path the parser rejects, and for any exception
    * thrown while building, so callers get either a parsed instance or null.
    */
   public static MapWmPathInfo create(String path)
   {
      if (path == null || path.length() == 0)
         return null;

      try {
         MapWmPathInfo aPathInfo = new MapWmPathInfo(path);
         if (aPathInfo.getPathItems() == null)
            return null;
         return aPathInfo;
      } catch (Exception e) {
         return null;
      }
   }
   /**
    * Each step's processor gets the record its parent step resolved to. Once a step does not
    * resolve to an NSRecord, that step and every later step get a null parent, and a null schema
    * gives null to all of them.
    */
   public void compile(NSRecord schemaInfo)
   {
      if (pathInfo == null || pathInfo.length < 1)
         return;
      
      itemProcs = new WmPathItemProcessor [pathInfo.length];
      NSRecord parent = schemaInfo;
      for (int i = 0; i < pathInfo.length; i++) {
         itemProcs[i] = new WmPathItemProcessor(parent, pathInfo[i]);
         NSField find = NSRecordWmPathProcessor.get(parent, pathInfo[i]);
         if (find instanceof NSRecord)
            parent = (NSRecord)find;
         else
            parent = null;
      }
   }
   private void init()
   {
      // On a parse failure, all derived arrays stay null and pathChar stays 0; create then drops
      // the instance because getPathItems returns null.
      pathInfo = WmPathInfo.parsePath(path);
      if (pathInfo == null) {
         JournalLogger.logDebugPlus(2, 6, Debug2.FAC_FLOWMAP, path);
         return;
      }

      names   = new String [pathInfo.length];
      for (int i = 0; i < pathInfo.length; i++)
         names[i] = pathInfo[i].getName();

      dims    = new int [pathInfo.length];
      for (int i = 0; i < pathInfo.length; i++)
         dims[i] = pathInfo[i].getNodeDimension();

      types   = new int [pathInfo.length];
      for (int i = 0; i < pathInfo.length; i++)
         types[i] = pathInfo[i].getType();

      // pathDim sums each item's getDimension, while nodePathDim below sums getNodeDimension; the
      // two totals are kept separately.
      pathDim = 0;
      for (int i = 0; i < pathInfo.length; i++)
         pathDim += pathInfo[i].getDimension();

      nodePathDim = 0;
      for (int i = 0; i < pathInfo.length; i++)
         nodePathDim += pathInfo[i].getNodeDimension();

      // Example: with item dimensions 0,0,1, pathDim is 1, which equals the last item's dimension,
      // so the path is SIMPLE. With 1,0,1 it is GENERAL. A multi-item path with no dimensions at
      // all gives 0 == 0 and is also SIMPLE.
      if (pathInfo.length == 1)
         pathChar = PATH_SINGLE;
      else if (pathDim == pathInfo[pathInfo.length - 1].getDimension())
         pathChar = PATH_SIMPLE;
      else
         pathChar = PATH_GENERAL;
   }
   public String []        getPathInfo()       { return names; }
   public WmPathItemProcessor [] getItemProcessors() 
   { 
      // Compiles lazily with no schema, so every processor is built with a null parent.
      if (itemProcs == null)
         compile(null);
      return itemProcs;
   }
   public int []           getTypeInfo()       { return types; }
   public int []           getNodeDimInfo()    { return dims; }
   public WmPathItem []    getPathItems()      { return pathInfo; }
   /**
    * Like the accessors around it, this indexes the last item and assumes a parsed, non-empty
    * path.
    */
   public WmPathItem       getDataPathItem()   { return pathInfo[pathInfo.length - 1]; }
   public WmPathItemProcessor getDataProcessor() { return itemProcs[itemProcs.length - 1]; }
   public int              getPathType()       { return pathInfo[pathInfo.length - 1].getType(); }
   public int              getPathDimension()  { return pathDim; }
   public int              getNodePathDimension()  { return nodePathDim; }
   /**
    * Rebuilds the string from the items on every call, so changes made to the items afterwards
    * (main changes an array index this way) show up in the result and in the stored path.
    */
   public String           getPathString() 
   { 
      if (pathInfo != null && pathInfo.length > 0) {
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < pathInfo.length; i++)
            sb.append(pathInfo[i].toString());
         path = sb.toString();
      }
      return path; 
   }
   public String getPathDisplayString() 
   { 
      if (pathInfo != null && pathInfo.length > 0) {
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < pathInfo.length; i++)
            sb.append(pathInfo[i].getDisplayString());
         // Overwrites path with the display form, so the field holds whichever form was built
         // last.
         path = sb.toString();
      }
      return path; 
   }
   public int  getPathCharacter()
   {
      return pathChar;
   }
   public void setPathCharacter(int mode)
   {
      pathChar = mode;
   }
   public String getDataName()
   {
      return pathInfo[pathInfo.length - 1].getName();
   }
   public int getJavaType()
   {
      return pathInfo[pathInfo.length - 1].getJavaType();
   }
   public int getDataType()
   {
      return pathInfo[pathInfo.length - 1].getType();
   }
   public int getDataDimension()
   {
      return pathInfo[pathInfo.length - 1].getDimension();
   }
   public int getPathDepth()
   {
      return pathInfo.length;
   }
   /**
    * Maps the num-th dimension, counted from the innermost one outward, to an item index; returns
    * -1 when num exceeds pathDim or no item matches, including for num <= 0.
    */
   public int getIndexForDimension(int num)
   {
      if (pathDim < num)
         return -1;

      int sum = 0;
      if (getDataDimension() == 1) {
         if (++sum == num)
            return pathInfo.length - 1;
      } else if (getDataDimension() == 2) {
         // A two-dimensional data item yields two slots: pathInfo.length, one past the last index,
         // for the inner dimension, then length-1. Example: dimensions 1,0,2 give pathDim 3; num 1
         // returns 3, num 2 returns 2, num 3 returns 0.
         if (++sum == num)
            return pathInfo.length;
         if (++sum == num)
            return pathInfo.length - 1;
      }

      // Earlier items count only when their dimension is exactly 1, walking from right to left.
      for (int i = pathInfo.length - 2; i >= 0; i--)
         if (pathInfo[i].getDimension() == 1)
            if (++sum == num)
               return i;
      return -1;
   }
   public String getPathID()
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < pathInfo.length; i++)
         sb.append(pathInfo[i].getID());
      return sb.toString();
   }
   public java.lang.String[] getPathIDInfo()
   {
      String [] id = new String [pathInfo.length];
      for (int i = 0; i < pathInfo.length; i++)
         id[i] = pathInfo[i].getID();
      return id;
   }

   public void setBestEffort(boolean b)
   {
      bestEffort = b;
   }
   public boolean isBestEffort()
   {
      return bestEffort;
   }
   /**
    * Returns null before compile, or when no processor reports a non-negative position; otherwise
    * negative entries are kept beside the found ones.
    */
   public int[] getAbsPosition()
   {
      if (itemProcs == null || itemProcs.length == 0)
         return null;

      int [] pos = new int [ itemProcs.length ];
      int find = 0;
      for (int i = 0; i < itemProcs.length; i++) {
         pos[i] = itemProcs[i].getAbsPosition();
         if (pos[i] >= 0)
            find++;
      }
      if (find == 0)
         return null;
      return pos;
   }
   /**
    * Also null until compile has built the processors; one entry per path item.
    */
   public WmPathItem [] getPosPathItems()
   {
      if (itemProcs == null || itemProcs.length == 0)
         return null;

      WmPathItem [] pos = new WmPathItem [itemProcs.length];
      for (int i = 0; i < itemProcs.length; i++)
         pos[i] = itemProcs[i].getPosPathItem();
      return pos;
   }
   
   public void setClassName(String className)
   {
      this.className = className;
   }
   public String getClassName()
   {
      return className;
   }
   /**
    * Returns data unchanged when there is no class name, when the data is null, when its array
    * depth differs from the path's data dimension, when its (component) class already matches, or
    * when the class cannot produce an IData through its static no-argument create.
    */
   Object convertData(Object data)
   {
      if (className == null || data == null)
         return data;

      int dataDim = getDataDimension(data);
      if (getDataDimension() != dataDim)
         return data;

      String dataName;
      if (data.getClass().isArray())
         dataName = data.getClass().getComponentType().getName();
      else
         dataName = data.getClass().getName();

      if (className.equals(dataName))
         return data;

      Object target = null;
      Method create = null;
      try {
         Class dataClass = Class.forName(className);
         // The instance made here is used for the type checks; reflection failures of any kind
         // fall back to the original data.
         create = dataClass.getMethod("create", null);
         target = create.invoke(null, null);
         if (!(target instanceof IData))
            return data;
      } catch (Exception e) {
         return data;
      }

      if (data instanceof IData) {
         // IDataCodable targets take the source through setIData; other targets get the source's
         // contents copied into them.
         if (target instanceof IDataCodable)
            ((IDataCodable)target).setIData((IData)data);
         else
            IDataUtil.copy((IData)data, (IData)target);
         return target;
      } else if (data instanceof IData []) {
         IData [] array = (IData [])data;
         IData [] targets = new IData [array.length];
         // A fresh instance is created for each array element, so an empty array gives an empty
         // result, and any failure to create one returns the original array.
         for (int i = 0; i < targets.length; i++) {
            try {
               targets[i] = (IData)create.invoke(null, null);
            } catch (Exception e) {
               return data;
            }
         }

         if (target instanceof IDataCodable) {
            for (int i = 0; i < targets.length; i++)
               ((IDataCodable)targets[i]).setIData(array[i]);
            return targets;
         } else {
            for (int i = 0; i < targets.length; i++)
               IDataUtil.copy(array[i], targets[i]);
            return targets;
         }
      }

      // Two-dimensional values pass the dimension check but are neither IData nor IData[], so they
      // arrive here unchanged.
      return data;
   }
   private int getDataDimension(Object data)
   {
      // Object[][] is tested first because a two-dimensional array is also an Object[]; primitive
      // arrays and scalars count as 0.
      if (data instanceof Object [][])
         return 2;
      if (data instanceof Object [])
         return 1;
      return 0;
   }
   /**
    * Demonstration: parses a sample path, prints it, changes the second item's array index and
    * prints the rebuilt string.
    */
   public static void main(String[] args)
   {
      String path = "/A(1)[1]/B;0;1";
      MapWmPathInfo pathInfo = MapWmPathInfo.create(path);
      System.out.println("path=" + pathInfo.getPathString());
      WmPathItem [] items = pathInfo.getPathItems();
      items[1].setArrayIndex(1);
      System.out.println("path=" + pathInfo.getPathString());
   }
}
