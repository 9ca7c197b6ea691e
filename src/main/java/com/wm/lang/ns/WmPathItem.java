/*
 * Holds one parsed step of a typed path: its name, optional NS name, its position among same-named
 * siblings, array and table indexes (numeric, or variable text when the index is INDEX_VAR), data
 * type, java wrapper type, dimension and a path-type class. The constructors chain from ten
 * arguments to nine to seven. The seven-argument constructor sets the fields and derives pathType,
 * and javaType is filled in last. toString writes the item back in the separator syntax that
 * WmPathInfo.parsePath reads. getDisplayString and getID give shorter forms. The visual-index
 * helpers map between the texts "none" and "end" and the INDEX_NONE and INDEX_APPEND sentinels.
 */
package com.wm.lang.ns;

public class WmPathItem
{
  public static final int PATH_NAME = 0;
  public static final int PATH_POSITION = 1;
  public static final int PATH_COMBO = 2;
  public static final int PATH_COMPLEX = 3;
  /**
   * TYPE_ANY, DIMENSION_ANY and INDEX_NONE share the value -1 and mean the part is absent;
   * INDEX_APPEND uses Integer.MAX_VALUE so it cannot collide with a real index.
   */
  public static final int TYPE_ANY = -1;
  public static final int DIMENSION_ANY = -1;
  public static final int INDEX_NONE = -1;
  public static final int INDEX_APPEND = Integer.MAX_VALUE;
  // special index value to indicate variable substution usage
  public static final int INDEX_VAR = -2;


  public static final String INDEX_NONE_VIS = "none";
  public static final String INDEX_APPEND_VIS = "end";

  
  String name;
  String nsName;
  int position;
  int arrayIndex;
  int tableIndex;
  String varArrayIndex;
  String varTableIndex;
  int type;
  int javaType;
  int dim;    
  /**
   * Holds one of the PATH_* codes; the constructor only ever picks PATH_NAME, PATH_POSITION or
   * PATH_COMBO, so PATH_COMPLEX can arrive only through setPathType.
   */
  int pathType;

  public WmPathItem(String name, String nsName, int position, int arrayIndex, int tableIndex, int type, int dim)
  {
    this.name = name;
    this.nsName = nsName;
    this.position = position;
    this.arrayIndex = arrayIndex;
    this.tableIndex = tableIndex;
    this.type = type;
    this.dim = dim;
    javaType = 0;

    // A non-empty name with position 1 gives PATH_COMBO, an empty or null name with position 0
    // gives PATH_POSITION, and any position of -1 or below gives PATH_NAME whatever the name.
    if ((name != null && name.length() > 0 && position > INDEX_NONE)) 
      this.pathType =  PATH_COMBO;
    else if ((name == null || name.length() == 0) && position > INDEX_NONE) 
      this.pathType =  PATH_POSITION;
    else
      this.pathType =  PATH_NAME;
  }

  /**
   * The variable strings are stored as given; they are read back by toString and getDisplayString
   * only when the matching index equals INDEX_VAR.
   */
  public WmPathItem(String name, String nsName, int position, int arrayIndex, String varArrayIndex, int tableIndex, String varTableIndex, int type, int dim)
  {
    this(name, nsName, position, arrayIndex, tableIndex, type, dim);
    this.varArrayIndex = varArrayIndex;
    this.varTableIndex = varTableIndex;
  }

  public WmPathItem(String name, String nsName, int position, int arrayIndex, String varArrayIndex, int tableIndex, String varTableIndex, int type, int javaType, int dim)
  {
    this(name, nsName, position, arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, dim);
    this.javaType = javaType;
  }

  public String getName()
  {
    // A null name is returned as an empty string, so callers can compare names without a null
    // check.
    return(name == null ? "" : name);
  }

  public String getNSName()
  {
    return(nsName);
  }

  public int getPosition()
  {
    return(position);
  }

  public int getArrayIndex()
  {
    return(arrayIndex);
  }

  public int getTableIndex()
  {
    return(tableIndex);
  }

  public String getVarArrayIndex()
  {
    return(varArrayIndex);
  }

  public String getVarTableIndex()
  {
    return(varTableIndex);
  }

  public int getType()
  {
    return(type);
  }

  public int getJavaType()
  {
    return(javaType);
  }

  /**
   * Returns the declared dimension unchanged, unlike getDimension, which subtracts one for each
   * index present.
   */
  public int getNodeDimension()
  {
    return(dim);
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setNSName(String nsName)
  {
    this.nsName = nsName;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }
  public void setArrayIndex(int arrayIndex)
  {
    this.arrayIndex = arrayIndex;
  }

  public void setTableIndex(int tableIndex)
  {
    this.tableIndex = tableIndex;
  }

  public void setVarArrayIndex(String varArrayIndex)
  {
    this.varArrayIndex = varArrayIndex;
  }

  public void setVarTableIndex(String varTableIndex)
  {
    this.varTableIndex = varTableIndex;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void setJavaType(int type)
  {
    this.javaType = type;
  }

  public void setNodeDimension(int dim)
  {
    this.dim = dim;
  }

  public String getVisualArrayIndex()
  {
    return(getVisualIndex(arrayIndex));
  } 
 
  public String getVisualTableIndex()
  {
    return(getVisualIndex(tableIndex));
  }

  /**
   * Accepts null or "none" for INDEX_NONE, "end" for INDEX_APPEND, otherwise integer text; other
   * text throws NumberFormatException. varArrayIndex is left as it was.
   */
  public void setArrayIndex(String number)
    throws Exception
  {
    arrayIndex = getIndex(number);
  }

  public void setTableIndex(String number)
    throws Exception
  {
    tableIndex = getIndex(number);
  }

  /**
   * Only the two sentinels get words; INDEX_VAR prints as "-2" rather than the variable text.
   */
  String getVisualIndex(int index)
  {
    if (index == INDEX_APPEND)
      return(INDEX_APPEND_VIS);
    else if (index == INDEX_NONE)
      return(INDEX_NONE_VIS);
    else
      return(Integer.toString(index));
  }

  int getIndex(String number)
    throws Exception
  {
    if (number == null || INDEX_NONE_VIS.equals(number))
      return(INDEX_NONE);
    if (INDEX_APPEND_VIS.equals(number)) 
      return(INDEX_APPEND);

    return(Integer.parseInt(number));
  }

  public int getPathType()
  {
    return(pathType);
  }

  public void setPathType(int type)
  {
    this.pathType = type;
  }

  public Object clone()
  {
    // Going through the nine-argument constructor recomputes pathType and leaves javaType at 0, so
    // both are copied back afterwards to keep any value set through setPathType or setJavaType.
    WmPathItem clone = new WmPathItem(name, nsName, position, arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, dim);
    clone.setPathType(pathType);
    clone.setJavaType(javaType);
    return(clone);
  }

  /**
   * A negative position is raised to 0, so a name with position -1 and the same name with position
   * 0 both give "/B(0)". Indexes print as plain numbers, and type, dimension and NS name are left
   * out.
   */
  public String getID()
  {
    StringBuffer sb = new StringBuffer();  
    sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_PATH).append(WmPathInfo.encodePathName(name)).toString());
    int pos = position;
    if (pos < 0)
      pos = 0;
    sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LPBRACKET).append(pos).append(WmPathInfo.SEPARATOR_RPBRACKET).toString());
    if (arrayIndex != INDEX_NONE)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LBRACKET).append(arrayIndex).append(WmPathInfo.SEPARATOR_RBRACKET).toString());
    if (tableIndex != INDEX_NONE)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LBRACKET).append(tableIndex).append(WmPathInfo.SEPARATOR_RBRACKET).toString());

    return(sb.toString());
  }

  /* get the effective dimension of the node represented by this path item.  
     This is not the same as the dimension value of the item in the path. 
     Any index value on this leve of the path has the effect of lowering
     the node dimention value. */

  public int getDimension()
  {
    // Example: dim 2 with arrayIndex 1 and tableIndex 3 gives 0. INDEX_VAR and INDEX_APPEND also
    // count as indexes here, because only INDEX_NONE is excluded.
    int dataDim = dim;
    if (arrayIndex != INDEX_NONE)
      dataDim--;
    if (tableIndex != INDEX_NONE)
      dataDim--;
    return(dataDim);
  }




  // ------------------ toString ----------------------------------------------------

  public String toString()
  {
    // Each part is written only when it is not its absent value. For example, name C, position 2,
    // arrayIndex 1, type 0 and dim 0 give "/C(2)[1];0;0", the same form parsePath reads.
    StringBuffer sb = new StringBuffer();  
    sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_PATH).append(WmPathInfo.encodePathName(name)).toString());
    if (position >= 0)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LPBRACKET).append(position).append(WmPathInfo.SEPARATOR_RPBRACKET).toString());
    if (arrayIndex != INDEX_NONE) {
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LBRACKET).
                append((arrayIndex == INDEX_VAR) ? varArrayIndex : String.valueOf(arrayIndex)).
                append(WmPathInfo.SEPARATOR_RBRACKET).toString());
    }
    if (tableIndex != INDEX_NONE) {
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LBRACKET).
                append((tableIndex == INDEX_VAR) ? varTableIndex : String.valueOf(tableIndex)).
                append(WmPathInfo.SEPARATOR_RBRACKET).toString());
    }
    if (type != TYPE_ANY)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_TYPE).append(Integer.toString(type)).toString());
    if (javaType != 0)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_JAVATYPE).append(Integer.toString(javaType)).toString());
    if (dim != DIMENSION_ANY)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_TYPE).append(Integer.toString(dim)).toString());
    if (nsName != null)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_TYPE).append(nsName).toString());
    return(sb.toString());
  }


  // ------------------ getDisplayString ----------------------------------------------------

  public String getDisplayString()
  {
    // Gives the same leading part as toString (name, position and indexes, with variable text
    // shown for INDEX_VAR) but drops the type, java type, dimension and NS name.
    StringBuffer sb = new StringBuffer();  
    sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_PATH).append(WmPathInfo.encodePathName(name)).toString());
    if (position >= 0)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LPBRACKET).append(position).append(WmPathInfo.SEPARATOR_RPBRACKET).toString());
    if (arrayIndex != INDEX_NONE)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LBRACKET).
                 append((arrayIndex == INDEX_VAR) ? varArrayIndex : String.valueOf(arrayIndex)).
                 append(WmPathInfo.SEPARATOR_RBRACKET).toString());
    if (tableIndex != INDEX_NONE)
      sb.append(new StringBuffer().append(WmPathInfo.SEPARATOR_LBRACKET).
                 append((tableIndex == INDEX_VAR) ? varTableIndex : String.valueOf(tableIndex)).
                 append(WmPathInfo.SEPARATOR_RBRACKET).toString());

    return(sb.toString());
  }
}
