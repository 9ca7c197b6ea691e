/*
 * Writes a value fixed at construction into a pipeline path, optionally replacing %name%
 * references in its string content with string values read from the pipeline. The constructor
 * converts the value for the target path, classifies its type and dimension, and builds a path
 * processor. Each set call uses a new RunTimeMapSet, which clones the value, records where
 * variables occur, substitutes them and writes the result through MapWmPathUtil.setData along a
 * route chosen by the path character.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;

import java.util.Vector;

/**
 * Handles "SET" mapping operation
 */


public class MapSet {

    private static final boolean debug = false;

    Object data;
    boolean variables;
    boolean overwrite;
    int dataType;
    int dataDim;

    MapWmPathInfo mapPath;
    MapPathProcessorIf pathProcessor;
    String targetName;
    int targetType;
    int targetDim;


    public MapSet(Object data,
                  boolean variables,
                  boolean overwrite,
                  MapWmPathInfo mapPath) {

      this.mapPath = mapPath;
      this.variables = variables;
      this.overwrite = overwrite;
      // Conversion runs before init, so dataType and dataDim describe the converted value rather
      // than the constructor argument.
      this.data = mapPath.convertData(data);
      targetName = mapPath.getDataName();
      targetType = mapPath.getDataType();
      targetDim = mapPath.getDataDimension();
      mapPath.setBestEffort(true);
      pathProcessor = MapPathProcessorFactory.create(mapPath);
      init();
    }



    private void init() {

      // Branch order matters: String[], String[][] and IData[] are also Object[], so they must be
      // tested before the Object[] branch, which only catches other arrays. A String[][] gets
      // FIELD_STRING with dimension 2, while an Integer[] gets FIELD_OBJECT with dimension 1. A
      // null value leaves both fields at 0.
      if ( data != null) {
        if ( data instanceof String)
        {
          dataType = NSField.FIELD_STRING;
          dataDim = 0;
        }
        else if ( data instanceof String [])
        {
          dataType = NSField.FIELD_STRING;
          dataDim = 1;
        }
        else if ( data instanceof String [][])
        {
          dataType = NSField.FIELD_STRING;
          dataDim = 2;
        }
        else if ( data instanceof IData)
        {
          dataType = NSField.FIELD_RECORD;
          dataDim = 0;
        }
        else if ( data instanceof IData [])
        {
          dataType = NSField.FIELD_RECORD;
          dataDim = 1;
        }
        else if ( data instanceof Object [])
        {
          dataType = NSField.FIELD_OBJECT;
          dataDim = 1;
        }
        else
        {
          dataType = NSField.FIELD_OBJECT;
          dataDim = 0;
        }
      }
    }

    public void set(IData inputRequest, IData inputPipeline) throws Exception
    {
      // A new runtime object per call gives each call fresh clonedData and subList fields, so
      // substituted strings are not carried from one call into the next.
      RunTimeMapSet rt = new RunTimeMapSet();
      rt.set(inputRequest, inputPipeline);
      rt = null;
    }



    /**
     * clonedData is the value to write, and subList records where its variables sit. For a plain
     * String, subList is the flat literal/path list from processPath. For arrays and records, it
     * holds one triple per string that contains variables: the containing String[] or IData inside
     * clonedData, the Integer index or WmPathItem within it, and that string's processed list.
     */
    class RunTimeMapSet {

        Object clonedData;
        Object[] subList;

        public RunTimeMapSet() {
            clonedData = MapUtil.cloneData(data);

            // the seeking table is only needed for variable substitution
            if (variables == false || data == null)
                return;

            // find and parse all vars out
            // recorded clonedData reference and index

            if (data instanceof String) {
                String [] finds = parseVars( (String) clonedData);
                // parseVars returns null for text without a complete variable, and processPath
                // passes null through, so subList stays null and substitute does nothing.
                subList = processPath(finds);
            } else {
                Vector vars = new Vector();
                if (clonedData instanceof String [])
                    seekVariables(vars, (String [])clonedData);
                else if (clonedData instanceof String [][])
                    seekVariables(vars, (String [][])clonedData);
                else if (clonedData instanceof IData)
                    seekVariables(vars, (IData) clonedData);
                else if (clonedData instanceof IData [])
                    seekVariables(vars, (IData [])clonedData);
                if (vars.size() > 0) {
                    subList = new Object[vars.size()];
                    vars.copyInto(subList);
                }
            }
        }

        void substitute(IData pipeline) {

            if (subList == null || subList.length < 1)
                return;

            if (data instanceof String) {
                // The whole string is rebuilt here. Unresolved variables come back wrapped in
                // ASCII percent signs, which is what the check below compares against the
                // original's fullwidth markers.
                clonedData  = substituteVars(subList, pipeline);
		// keep the original 'data' if the substituted result is a literal
		// %...% and the original used fullwidth percent signs
		if (clonedData != null  && clonedData instanceof String){
		  String strClonedData = (String) clonedData;
		  if (strClonedData.startsWith("%") && strClonedData.endsWith("%")){

	              if (((String)data).startsWith("\uFF05") ||
			  ((String)data).endsWith("\uFF05")){
		      clonedData = data;
		      }
		    }
		  }

                return;
            }

	    else if (data instanceof String [] || data instanceof String [][]
		|| data instanceof IData || data instanceof IData [] ) {

                Object [] vars;
                Object parent;
                Object [] list;
                // Each triple is written back into the clonedData structure it was found in. Rows
                // of a String[][] were recorded as their own String[] parents, so the String[]
                // branch covers both dimensions.
                for (int i = 0; i< subList.length; i++) {
                    vars = (Object[]) subList[i]; //parent is String[] or IData
                    parent = vars[0];
                    list = (Object[]) vars [2];
                    if (parent instanceof String [] ) {
                        String [] content  = (String [])parent;
                        content [((Integer)vars[1]).intValue()] = substituteVars(list, pipeline);
                    } else if (parent instanceof IData) {
                        IDataWmPathProcessor.put( (IData) parent,
                                                  substituteVars(list, pipeline),
                                                  (WmPathItem)vars[1]);
                    }
                }
            }
        }

        public void set(IData inputRequest, IData inputPipeline) throws Exception
        {
          // Nothing is written when there is no path or the converted value is null. Substitution
          // runs before the branches, so each branch writes the already substituted clonedData.
          if (mapPath == null || data == null) 
              return;

          MapError mapError  =  MapError.create(inputRequest);

          // handle variable substitution
          if (variables) 
              substitute(inputPipeline);


          // Three routes by path character. A single-level path writes straight into inputRequest.
          // A simple path first creates any missing intermediate records, then writes into the one
          // container. Any other path is handled below only when its dimension matches the data's.
          if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SINGLE ) {
            // set(.xyz)
              MapWmPathUtil.setData(inputRequest,
                                    MapUtil.cloneData(clonedData),
                                    dataDim,
				    mapPath.getDataProcessor(),
                                    overwrite,
				    mapError);

          } else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SIMPLE ) {
            // set(IDataPath)
            //
            MapFlatData mapData ;
            IData [] outputValues;

            // create path if not exist.
            mapData = pathProcessor.createPathContainer(inputRequest, null);
            outputValues = (IData []) mapData.getData();

            MapWmPathUtil.setData(outputValues[0],
                                  MapUtil.cloneData(clonedData),
                                  dataDim,
			          mapPath.getDataProcessor(),
                                  overwrite,
			          mapError);
	  }else {
            // set(IDataPath1.[i1].IDataPath2.[]....[], data[])

              if (mapPath.getDataDimension() == dataDim)
                {
                  MapFlatData mapData ;
                  IData [] outputValues;

                  // force server to create mapping path (IDataPath1.[i1].IDataPath2.[]....[])
                  int [] expectedSizes = new int[mapPath.getPathDepth()];
                  // For a path depth of 3 this yields sizes {1, 1, 1}.
                  for (int i=0; i<expectedSizes.length; i++) {
                      // force server create minimum one slot in each repeating structure so the assignment path would be valid
                      expectedSizes[i] = 1;
                  }
                  mapData = pathProcessor.createPathContainer(inputRequest, expectedSizes);
                  outputValues = (IData []) mapData.getData();
                  mapData.getSizes();

                  // set data into all target containers
                  Object [] sourceArrays = new Object[1];
                  // The value is wrapped as a one-element source array for the multi-container
                  // form of setData, which receives every record in outputValues.
                  sourceArrays[0] = MapUtil.cloneData(clonedData);

                  MapWmPathUtil.setData(outputValues,
                                        mapPath.getDataProcessor(),
                                        sourceArrays,
					overwrite,
					mapError);
                } else  if ( mapPath.getPathCharacter() == MapWmPathInfo.PATH_GENERAL ) {
                  // Reached only when the dimensions differ. For a path character outside the
                  // three tested, nothing is written and no error is raised.
                  throw new RuntimeException("Data doesn't have the same type or dimension.");
                }
            }

        }

        /**
         * Records one triple per element in which parseVars finds a variable, with the array
         * itself as parent and the element's Integer index. For t = {"a", "x%b%"}, only index 1 is
         * recorded.
         */
        void seekVariables(Vector varList, String t[] ) {
            if (t.length < 1)
                return;
            String [] finds;
            Object [] vars;
            for (int i =0; i < t.length; i++) {
                finds = MapSet.parseVars(t[i]);
                if (finds != null) {
                    vars = new Object[3];
                    vars[0] = t;
                    vars[1] = new Integer(i);
                    vars[2] = processPath(finds);
                    varList.addElement(vars);
                }
            }
        }

        void seekVariables(Vector varList, String t[][]) {
            if (t.length < 1)
                return;
            for (int i = 0; i < t.length; i++)
                seekVariables(varList, t[i]);
        }

        /**
         * Walks the record's entries in cursor order. index counts every entry, not only strings,
         * so it is the entry's position in the record, and it goes into the WmPathItem together
         * with the key. Nested arrays and records are scanned recursively, so each variable is
         * recorded against its innermost container.
         */
        void seekVariables(Vector varList, IData value ) {

            IDataCursor ic = value.getCursor();
            Object data;
            int index = 0;
            while (ic.next()) {
                data = ic.getValue();
                String [] finds;
                Object [] vars;
                if (data instanceof String) {
                    finds = MapSet.parseVars((String)data);

                    if (finds != null) {
                        vars = new Object[3];
                        vars[0] = value;

                        vars[1] = new WmPathItem(ic.getKey(), null, index, -1, -1, 1, 0);
                        ((WmPathItem)vars[1]).setPathType(1);

                        vars[2] = MapSet.processPath(finds);
                        varList.addElement(vars);
                    }
                }
                else if (data instanceof String [] )
                    seekVariables(varList, (String [])data);
                else if (data instanceof String [][])
                    seekVariables(varList, (String [][]) data);
                else if (data instanceof IData )
                    seekVariables(varList, (IData) data);
                else if (data instanceof IData [] )
                    seekVariables(varList, (IData []) data);
                index++;
            }
            ic.destroy();
        }

        void seekVariables(Vector varList, IData t[]) {
            if (t.length < 1)
                return;
            for (int i =0; i <t.length; i++)
                seekVariables(varList, t[i]);
        }
    }


    /**
     * Expects the alternating list from processPath: literal, path info, literal, and so on, with
     * an optional trailing literal. Each path is looked up in the pipeline and appended only if
     * its value is a String; otherwise the path text is put back between ASCII percent signs. With
     * name = "Bob", {"Hello ", path info for name, "!"} gives "Hello Bob!". A missing or
     * non-string name gives "Hello %name%!".
     */
    public static String substituteVars(Object[] list, IData pipeline) {
        StringBuffer sb = new StringBuffer();
        int length = list.length / 2 * 2;
        MapWmPathInfo pathInfo;
        Object ob;
        for (int i = 0; i < length; i += 2) {
            sb.append((String)list[i]);
            pathInfo = (MapWmPathInfo) list[i+1];
            ob = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
            if (ob instanceof String)
                sb.append((String)ob);
            else
                sb.append("%" + pathInfo.path + "%"); // add back
        }
        // if odd, we add the last string segment back in
        if (list.length / 2 * 2 != list.length )
            sb.append( (String)list[list.length -1]);
        return sb.toString();
    }


    /**
     * Splits text into alternating literal and variable-name tokens, accepting both ASCII '%' and
     * fullwidth U+FF05 as markers. A doubled marker is skipped rather than treated as a variable.
     * "a%b%c" gives {"a", "b", "c"} and "%x%" gives {"", "x", ""}. Text without a complete pair,
     * such as "a%b", "abc%" or "100%%", gives null.
     */
    public static String [] parseVars(String text) {
        if (text == null || !((text.indexOf('%') >= 0) || (text.indexOf('\uFF05')>=0)))
        {
           //no '%' exists.
        return null;
        }

        Vector tokens = new Vector();
        int index =0;
        int last = 0;
        int flag = 0;
        int begin, end;
        int single_percent;
        int double_percent;
        String [] tokenArray;
        do {
            begin = -1;
            while (begin < 0) {
                single_percent = text.indexOf('%', index);
                double_percent = text.indexOf('\uFF05', index);
                // Picks whichever marker occurs first. When neither occurs, both indices are -1
                // and begin becomes -1, which ends the search.
                if (((single_percent < double_percent) && (single_percent != -1))||(double_percent == -1) ){ 
                    begin = single_percent;
                 }else if ((double_percent < single_percent && double_percent != -1) ||
                   (single_percent == -1)) begin = double_percent;
                if (begin < 0)
                    break;
                if ( begin + 1 < text.length() && (text.charAt(begin + 1) == '%' ||text.charAt(begin + 1) == '\uFF05' )) {
                    // found '%%', which is not a substitution marker, skip it
                    index = begin + 2;
                    begin = -1;
                    continue;
                }
            }
            if (begin < 0)
                // no single '%' found
                break;
            if (begin + 1 >= text.length()) {
                // encounter a single '%' at the end of string, ignore it
                last = text.length();
                break;
            }
            end = -1;
            index = begin + 1;
            while (end < 0) {
                end = text.indexOf('%', index);
                if ( end < 0 ) 
                     end = text.indexOf('\uFF05', index);
                if ( end < 0)
                     break;
            }
            if (end < 0) {
             // only a single '%' found
                    break;
	    }

            // An empty literal is added when a variable starts right where the previous one ended.
            // This keeps literals at even positions and names at odd ones.
            if (begin == last)
                tokens.addElement(new String());
            else
                tokens.addElement(text.substring(last, begin));
            tokens.addElement(text.substring(begin + 1, end));
            index = last = end + 1;
            flag = index;
        } while (index < text.length());

        // add last element
        if (last < text.length() && tokens.size() > 1)
            tokens.addElement(text.substring(last));

        // add the remainder after the last complete variable
        if (last == text.length() && tokens.size() > 1)
            tokens.addElement(text.substring(flag, last));  
        if (tokens.size() < 2)
            return null;
        tokenArray = new String[tokens.size()];
        tokens.copyInto(tokenArray);
        return tokenArray;
    }


    /**
     * Keeps literals at even positions and replaces each odd-position name with
     * MapWmPathInfo.create of it. {"a", "b", "c"} becomes {"a", path info for b, "c"}, and a
     * trailing literal is copied over unchanged.
     */
    public static Object [] processPath(String [] list) {
        if (list == null || list.length < 1)
            return null;
        Object []result  = new Object[list.length];
        int length = list.length / 2 * 2;
        for (int i = 0; i < length; i+=2) {
            result[i] = list[i]; // String
            result[i+1] = MapWmPathInfo.create( list[i+1]);
        }
        // if list.length is odd, we add the last string segment back in
        if (list.length / 2 * 2 != list.length )
            result[result.length -1] = list[list.length -1];
        return result;
    }
}
