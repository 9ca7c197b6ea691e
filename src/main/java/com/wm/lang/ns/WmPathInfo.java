package com.wm.lang.ns;

import com.wm.util.StringParser;

import java.util.Vector;

/**
 * 
 * <B>WmPathInfo</B>
 *
 * Utility class for creating and interpreting Webmethods typed paths.
 *
 * A webmethods path is a string that describes a field in a record tree.
 * The path lists the items in order from the root down to the field,
 * each item separated by '/'.
 *
 * Each path item may have an encoded position, an array index, a table index,
 * a data type, a java wrapper type and a dimension. The position in parentheses
 * () gives the relative order of the item among sibling fields that share the
 * same name. The array index and the optional table index follow in brackets [].
 * An index value containing '%' is kept as a variable reference.
 *
 * Names that contain any of the separator characters are enclosed in quotes.
 *
 * The optional NS name appears at the end of a path item and names the record
 * referenced by the item.
 *
 * In general, a path item looks like:
 *
 * / name [ ( positionValue ) ] [ [ index ] [ [ tableIndex ] ] ] ; type [ . javaType ] ; dimension [ ; nsName ]
 *
 */

public class WmPathInfo
{
  public static final String SEPARATOR_PATH     = "/";
  public static final String SEPARATOR_TYPE     = ";";
  public static final String SEPARATOR_JAVATYPE = ".";
  public static final String SEPARATOR_LBRACKET = "[";
  public static final String SEPARATOR_RBRACKET = "]";
  public static final String SEPARATOR_LPBRACKET = "(";
  public static final String SEPARATOR_RPBRACKET = ")";
  private static final String FIELDNAME_ENCODECHAR = "\"";
  private static final String VARSUBST_CHAR = "%";

  // constructor ---------------------------------------------------------------

  public WmPathInfo()
  {
  }

  // public methods ---------------------------------------------------------------

  /**
   * Create a full path entry from the specified field. Also 
   * determine and code the records position with respect to siblings.
   * This allows field names with / in them.
   *
   */

  public static String createPath(NSField field, int arrayIndex)
  {
    StringBuffer p;

    if(field == null)
      return("");

    NSField parent = field.getParentRecord();
    if(parent == null)
      return("");

    // When the parent record sits inside a record reference, the path climbs to the reference
    // itself, so the parent item is written with the reference's target name.
    if(parent.getParentRecord() instanceof NSRecordRef) {
      parent = parent.getParentRecord();
    }

    p = new StringBuffer("");

    // get parent path
    p.append(createPath(parent, -1));
   
    // create the path
    p.append(SEPARATOR_PATH);
    p.append(encodePathName(field.getName()));

    // get position (if any) and add to name 
    int position = getPosition(field);
    if (position >= 0) {
      p.append(SEPARATOR_LPBRACKET);
      p.append(Integer.toString(position));
      p.append(SEPARATOR_RPBRACKET);
    }

    // if an arrayIndex is specified then
    // add that to the path
    if (arrayIndex != WmPathItem.INDEX_NONE) {
      p.append(SEPARATOR_LBRACKET);
      p.append(Integer.toString(arrayIndex));
      p.append(SEPARATOR_RBRACKET);
    }

    // Type and dimension are always written, even when zero, because parsePath reads them by their
    // order after ';'.
    p.append(SEPARATOR_TYPE);
    p.append(field.getType());    
    // A java wrapper type of 0 is left out. parsePath also defaults to 0 when no '.' part is
    // present.
    if (field.getJavaWrapperType() != 0) {
      p.append(SEPARATOR_JAVATYPE);
      p.append(field.getJavaWrapperType());
    }
    p.append(SEPARATOR_TYPE);
    p.append(field.getDimensions());

    // add the reference name if this is a record reference
    if(field instanceof NSRecordRef) {
      NSName ns = ((NSRecordRef)field).getTargetName();
      if (ns != null) {
        p.append(SEPARATOR_TYPE);
        p.append(ns.toString());
      }
    }

    return(p.toString());
  }

  /**
   * Create a path for a Field without an array index.
   */

  public static String createPath(NSField field)
  {
    return(createPath(field,WmPathItem.INDEX_NONE));
  }

  
  /**
   * Return the (encoded) position of this field with respect to
   * its sibling fields. 
   */

  public static int getPosition(NSField field)
  {
    // INDEX_NONE means no disambiguation is needed: the field is top level, its name is unique, or
    // it is not among its parent's fields of that name.
    NSRecord parent = field.getParentRecord();
    if(parent == null)
      return(WmPathItem.INDEX_NONE);

    NSField[] fields = parent.getFieldsByName(field.getName());
    if(fields == null || fields.length < 2)
      return(WmPathItem.INDEX_NONE);

    // Fields are matched by identity, not equality, so two equal siblings still get distinct
    // positions.
    for(int i=0;i<fields.length;i++)
    {
      if(field == fields[i])
        return(i); //positionValue
    }

    return(WmPathItem.INDEX_NONE);
  }  

  /**
   * Return a single path entry
   */

  public static String getPath(String name, int type, int dim)
  {
    StringBuffer p;

    p = new StringBuffer();

    // add the name
    p.append(SEPARATOR_PATH);
    p.append(encodePathName(name));

    // add in the type
    p.append(SEPARATOR_TYPE);
    p.append(type);

    // add in the dimensions
    p.append(SEPARATOR_TYPE);
    p.append(dim);

    return(p.toString());
  }

  /**
   * Return a full path from array of names and types
   */

  public static String getPath(String[] paths, int[] types, int[] dims)
  {
    StringBuffer p;

    p = new StringBuffer();

    // The three arrays are walked in parallel by index. types and dims must be at least as long as
    // paths.
    for(int i=0;i<paths.length;i++)
    {
      p.append(getPath(paths[i],types[i],dims[i]));
    }

    return(p.toString());
  }

  /**
   * Return a single path entry followed by a reference name
   */

  public static String getPath(String name, int type, int dim, NSName referenceName)
  {
    // referenceName must not be null here, because toString() is called on it directly.
    StringBuffer p;

    p = new StringBuffer(getPath(name,type,dim));

    // append the reference name for a reference table entry
    p.append(SEPARATOR_TYPE);
    p.append(referenceName.toString());

    return(p.toString());
  }


  /**
   * Parse out the path into it's components. Returns an array of WmPathItem objects
   */
  public static WmPathItem[] parsePath(String path)
  {
    String name;
    int type = WmPathItem.TYPE_ANY;
    int javaType;
    String nsName;
    int dim;
    int position;
    int arrayIndex;
    int tableIndex;
    String varArrayIndex, varTableIndex;

    // check for no path (happens in table handling)
    if(path == null || path.length() == 0)
      return(null);

    // create the storage vector
    Vector pathInfo = new Vector();

    // create a string parser using the PATH_SEPARATOR
    StringParser st = new StringParser(path,SEPARATOR_PATH,FIELDNAME_ENCODECHAR,true);

    javaType = 0;
    dim = WmPathItem.DIMENSION_ANY;
    while(st.hasMoreTokens())
    {
      name = st.nextToken();
      // Every field is reset on each item, so nothing leaks from one path item into the next.
      type = WmPathItem.TYPE_ANY;
      javaType = 0;
      dim = WmPathItem.DIMENSION_ANY;

      nsName = null;
      position = -1;
      arrayIndex = WmPathItem.INDEX_NONE;
      tableIndex = WmPathItem.INDEX_NONE;
      varArrayIndex = null;
      varTableIndex = null;
      int pos = -1; int ind = -1;

      // the data type is encoded in the format
      //    type ; dimension [; name_ref]
      // so lets parse that string into pieces

      StringParser dt = new StringParser(name,SEPARATOR_TYPE,FIELDNAME_ENCODECHAR,true);

      // the first portion is the name of the data 
      // element in the path
      if(dt.hasMoreTokens()) {
        String s = dt.nextToken();
        int quote = 0;
        // For a quoted name, brackets are searched only after the closing quote, so '(' or '['
        // inside the name is not taken as a position or index.
        if(s.startsWith(FIELDNAME_ENCODECHAR)) {
          quote = s.lastIndexOf(FIELDNAME_ENCODECHAR);
        }
        pos = s.indexOf(SEPARATOR_LPBRACKET, quote);
        ind = s.indexOf(SEPARATOR_LBRACKET, quote);
        if (quote > 0) {
          // name is enclosed in quotes
          name = s.substring(1, quote);
        }
        else if (pos != -1) {
          name = s.substring(0, pos);
        }
        else if (ind != -1) {
          name = s.substring(0, ind);
        }
        else {
          name = s;
        }

        if (pos != -1) {
          try {
            // An unclosed '(' or a non-numeric position such as "(2A)" leaves position at -1, not
            // an exception. For example, "C(2A)" gives name "C" with position -1.
            position = s.indexOf(SEPARATOR_RPBRACKET, quote);
            if (position != -1 && position > pos) {
              position = Integer.parseInt(s.substring(pos+1, position));
            }
          }
          catch(Exception e) {
            position = -1;
          }
        }
        if (ind != -1) {
          // The first [...] is the array index. A second [...] after it is the table index; a
          // third is ignored.
          pos = s.indexOf(SEPARATOR_RBRACKET, ind);
          if (pos != -1 && pos > ind) {
            try {
              // have an index
              if (s.substring(ind+1, pos).indexOf(VARSUBST_CHAR) != -1) {
                arrayIndex = WmPathItem.INDEX_VAR;
                varArrayIndex = s.substring(ind+1, pos);
              }
              else {
                arrayIndex = Integer.parseInt(s.substring(ind+1, pos));
              }
            }
            catch(Exception e) {
              arrayIndex = WmPathItem.INDEX_NONE;
            } 
            // The search for a table index starts after the first ']'. For example, "C(2)[1][3]"
            // gives arrayIndex 1 and tableIndex 3.
            ind = s.indexOf(SEPARATOR_LBRACKET, pos);
            if (ind != -1) {
              pos = s.indexOf(SEPARATOR_RBRACKET, ind);
              try {
                if (pos != -1 && pos > ind) {
                  // have a table index
                  if (s.substring(ind+1, pos).indexOf(VARSUBST_CHAR) != -1) {
                    tableIndex = WmPathItem.INDEX_VAR;
                    varTableIndex = s.substring(ind+1, pos);
                  }
                  else {
                    tableIndex = Integer.parseInt(s.substring(ind+1, pos));
                  }
                }
              }
              catch (Exception e) {
                tableIndex = WmPathItem.INDEX_NONE;
              }
            }
          }
        }
      }

      // it should be followed by the type 
      if(dt.hasMoreTokens())
      {
        try{
          String objType = dt.nextToken();
          // A type written as "type.javaType", e.g. "1.4", splits into type 1 and javaType 4. Any
          // parse failure resets both.
          int index = objType.indexOf(SEPARATOR_JAVATYPE);
          if (index != -1) {
            javaType = Integer.parseInt(objType.substring(index+1));
            type = Integer.parseInt(objType.substring(0, index));
          }
          else {
            type = Integer.parseInt(objType);
          }
        } catch(Exception e) {
          type = WmPathItem.TYPE_ANY;
          javaType = 0;
        }
      }

      // then the dimension
      if(dt.hasMoreTokens())
      {
        try{
          dim = Integer.parseInt(dt.nextToken());       
        } catch(Exception e) {
          dim = WmPathItem.DIMENSION_ANY;
        }
      }

      // finally the name of the data type if a reference
      if(dt.hasMoreTokens()) {
        nsName = dt.nextToken();
      }


      // add the info about this entrie to the list
      pathInfo.addElement(new WmPathItem(name,nsName,position,arrayIndex,varArrayIndex,tableIndex,
                                         varTableIndex, type,javaType,dim));

       
    }

    if(pathInfo.size() == 0)
      return(null);
    WmPathItem[] result = new WmPathItem[pathInfo.size()];
    pathInfo.copyInto(result);
    return(result);
  }

  /**
   * Encloses the name in quotes if it contains any separator
   */
  public static String encodePathName(String name)
  {
    // Only names that contain a separator or a quote are quoted. '.' is not in the list, because
    // it is only split inside the type token.
    if(containsSep(name))
      return(new String(new StringBuffer().append(FIELDNAME_ENCODECHAR).append(checkForQuotes(name)).append(FIELDNAME_ENCODECHAR).toString())); 

    return(name);
  }

  /**
   * Escapes every quote in the name
   */
  private static String checkForQuotes(String name)
  {
    // Each quote inside the name is replaced by the escape sequence below, before the whole name
    // is wrapped in quotes.
    StringBuffer xname = new StringBuffer(name.length() + 5);
    int idx = 0, offset = 0;
    while (idx >= 0) {
      idx = name.indexOf(FIELDNAME_ENCODECHAR.charAt(0), offset);
      if (idx >= 0) {
        xname.append(name.substring(offset, idx));
        xname.append("\\\\\"");
        offset = idx + 1;
      }
    }
    xname.append(name.substring(offset));
      
    return xname.toString();   
  }

  /**
   * Returns a boolean indicating whether this name contains 
   * any of the WmPathInfo separators
   */
  private static boolean containsSep(String name)
  {
    // A null name is not quoted and is returned as null by encodePathName.
    if (name == null)
      return(false);

    String sep = new String(SEPARATOR_PATH+SEPARATOR_TYPE+SEPARATOR_LBRACKET+SEPARATOR_RBRACKET+
                            SEPARATOR_LPBRACKET+SEPARATOR_RPBRACKET+FIELDNAME_ENCODECHAR);
    for (int i=0;i<sep.length(); i++) {
      if (name.indexOf(sep.charAt(i)) >= 0) {
        return(true);
      }
    }
    
    return(false);
  }

  
  // --------------------- testing functions -----------

  public static void main(String[] args)
  {
    String path = "/A;0;0/B(1);0;0/C(2)[1];0;0";
    System.out.println("path="+path);
    WmPathItem[] items = WmPathInfo.parsePath(path);
    for(int i=0;i<items.length;i++) {
      System.out.println("name="+items[i].getName()+"  pos="+items[i].getPosition()+
                         "  array="+items[i].getArrayIndex()+
                         "  type="+items[i].getType()+
                         "  dim="+items[i].getDimension());
    }

    path = "/A(;0;0/B(1);1;2/C(2A)[1];0;0";
    System.out.println("path="+path);
    items = WmPathInfo.parsePath(path);
    for(int i=0;i<items.length;i++) {
      System.out.println("name="+items[i].getName()+"  pos="+items[i].getPosition()+
                         "  array="+items[i].getArrayIndex()+
                         "  type="+items[i].getType()+
                         "  dim="+items[i].getDimension());
    }

    path = "/A(;0;0/B(1);1;2/C(2)[1][3];0;0";
    System.out.println("path="+path);
    items = WmPathInfo.parsePath(path);
    for(int i=0;i<items.length;i++) {
      System.out.println("name="+items[i].getName()+"  pos="+items[i].getPosition()+
                         "  array="+items[i].getArrayIndex()+"table="+items[i].getTableIndex()+
                         "  type="+items[i].getType()+
                         "  dim="+items[i].getDimension());
    }
  }

}
