/*
 * Checks the copy, set, delete and invoke steps held in a FlowMap and prunes the ones that
 * conflict. Each step that assigns a value is mapped to its parsed target path in a lazily built
 * cache. Two kinds of test use that cache. Overlap tests reject a new target that shares a leading
 * path with a target already assigned. Common-parent tests reject a copy that spreads its source
 * dimensions over shared target levels differently from an existing copy. The boolean methods
 * report only pass or fail, while the message methods also store the last failure in error.
 * validate() applies both tests to the map itself and deletes the failing nodes.
 */
package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class MapValidator
{
  /**
   * The map being checked; getAllAssignedFields, hasValidCommonParents and validate read its live
   * node list, and validate changes it.
   */
  FlowMap flowMap;

  /**
   * Cache from each copy, set or delete node to the path it writes. It is filled from the whole
   * map only on the first getAllAssignedFields call, so later node changes are seen only through
   * addAssignedField or deleteAssignedField.
   */
  Hashtable assignedFields;

  /**
   * Last failure built by getValidation or validateCopy; its message is rendered in the default
   * locale.
   */
  LocalizedException error;

  public MapValidator(FlowMap flowMap)
  {
    this.flowMap = flowMap;
  }

  /**
   * Returns null rather than an empty array both for an empty map and for a map with no copy
   * nodes, so callers must null-check.
   */
  public FlowMapCopy[] getCopyMaps()
  {
    if (this.flowMap.getNodeCount() < 1) {
      return null;
    }
    Vector copys = new Vector();
    FlowElement[] nodes = this.flowMap.getNodes();
    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapCopy)) {
        copys.addElement(nodes[i]);
      }
    }
    if (copys.size() == 0) {
      return null;
    }
    FlowMapCopy[] copyMaps = new FlowMapCopy[copys.size()];
    copys.copyInto(copyMaps);
    return copyMaps;
  }

  /**
   * Same collection as getCopyMaps for set nodes; null when there are none.
   */
  public FlowMapSet[] getSetMaps() {
    if (this.flowMap.getNodeCount() < 1) {
      return null;
    }
    Vector sets = new Vector();
    FlowElement[] nodes = this.flowMap.getNodes();
    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapSet)) {
        sets.addElement(nodes[i]);
      }
    }
    if (sets.size() == 0) {
      return null;
    }
    FlowMapSet[] setMaps = new FlowMapSet[sets.size()];
    sets.copyInto(setMaps);
    return setMaps;
  }

  /**
   * Same collection as getCopyMaps for delete nodes; null when there are none.
   */
  public FlowMapDelete[] getDeleteMaps() {
    if (this.flowMap.getNodeCount() < 1) {
      return null;
    }
    Vector deletes = new Vector();
    FlowElement[] nodes = this.flowMap.getNodes();
    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapDelete)) {
        deletes.addElement(nodes[i]);
      }
    }
    if (deletes.size() == 0) {
      return null;
    }
    FlowMapDelete[] deleteMaps = new FlowMapDelete[deletes.size()];
    deletes.copyInto(deleteMaps);
    return deleteMaps;
  }

  /**
   * Same collection as getCopyMaps for invoke nodes; getInvalidTransformers builds on it.
   */
  public FlowMapInvoke[] getInvokeMaps()
  {
    if (this.flowMap.getNodeCount() < 1) {
      return null;
    }
    Vector invokes = new Vector();
    FlowElement[] nodes = this.flowMap.getNodes();
    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapInvoke)) {
        invokes.addElement(nodes[i]);
      }
    }
    if (invokes.size() == 0) {
      return null;
    }
    FlowMapInvoke[] invokeMaps = new FlowMapInvoke[invokes.size()];
    invokes.copyInto(invokeMaps);
    return invokeMaps;
  }

  /**
   * Boolean form of getValidation: a set node must pass its own isValid before its target is
   * checked for overlap, and an unknown element type yields false.
   */
  public boolean isValid(FlowElement map)
  {
    if (map == null) {
      return false;
    }
    if ((map instanceof FlowMapCopy)) {
      FlowMapCopy copy = (FlowMapCopy)map;
      boolean hasCond = copy.getCondition() != null;
      return isValidCopy(copy.getMapFrom(), copy.getMapTo(), hasCond);
    }if ((map instanceof FlowMapDelete))
      return isValidAssignedField(((FlowMapDelete)map).getField());
    if ((map instanceof FlowMapSet))
    {
      if (!((FlowMapSet)map).isValid())
        return false;
      return isValidAssignedField(((FlowMapSet)map).getField());
    }if ((map instanceof FlowMapInvoke))
      return isValidInvoke((FlowMapInvoke)map);
    return false;
  }
  /**
   * Returns null when the step passes, and also for invoke nodes and any other type; otherwise it
   * returns the localized message of the FlowException it stores in error.
   */
  public String getValidation(FlowElement map) {
    if (map == null) {
      this.error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NULL_FLOWMAP, "");
      return this.error.getLocalizedMessage(Locale.getDefault());
    }
    String path;
    if ((map instanceof FlowMapCopy)) {
      FlowMapCopy copy = (FlowMapCopy)map;
      boolean hasCond = copy.getCondition() != null;
      return validateCopy(copy.getMapFrom(), copy.getMapTo(), hasCond);
    }if ((map instanceof FlowMapDelete)) {
      path = ((FlowMapDelete)map).getField();
      if (!isValidAssignedField(path)) {
        this.error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.PATH_USED, "");
        return this.error.getLocalizedMessage(Locale.getDefault());
      }
      return null;
    }   if ((map instanceof FlowMapSet)) {
      if (!((FlowMapSet)map).isValid()) {
        this.error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.DATA_TYPE_NOT_MATCH, "");

        return this.error.getLocalizedMessage(Locale.getDefault());
      }

      if (!isValidAssignedField(((FlowMapSet)map).getField())) {
        this.error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.PATH_USED, "");

        return this.error.getLocalizedMessage(Locale.getDefault());
      }
      return null;
    }
    return null;
  }

  public boolean isValidAssignedField(String to)
  {
    // Checks the parsed target against every unconditional assigned target, so a path already held
    // by the map counts as a clash.
    MapWmPathInfo toPath = MapWmPathInfo.create(to);
    return isValidAssignedField(getAllAssignedFields(), toPath);
  }

  /**
   * Runs three checks in order and stops at the first failure: the copy's own path validation,
   * then overlap with existing targets, then common parents. The second argument to the debug log
   * (1, 2 or 3) tells which check failed.
   */
  public boolean isValidCopy(String from, String to, boolean condition)
  {
    MapWmPathInfo fromPath = MapWmPathInfo.create(from);
    MapWmPathInfo toPath = MapWmPathInfo.create(to);

    String validCopy = FlowMapCopy.getValidation(fromPath, toPath);
    if (validCopy != null) {
      JournalLogger.logDebugPlus(5, 1, Debug2.FAC_FLOWMAP, validCopy);

      return false;
    }
    // A copy with a condition skips the overlap check, just as getAllAssignedFields leaves
    // conditional copies out of the assigned set.
    if (!condition) {
      boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath);
      if (!isValidAssignedField) {
        JournalLogger.logDebugPlus(5, 2, Debug2.FAC_FLOWMAP, String.valueOf(isValidAssignedField));

        return false;
      }
    }
    boolean hasValidCommonParents = hasValidCommonParents(fromPath, toPath);
    if (!hasValidCommonParents) {
      JournalLogger.logDebugPlus(5, 3, Debug2.FAC_FLOWMAP, String.valueOf(hasValidCommonParents));

      return false;
    }
    return true;
  }

  boolean isValidInvoke(FlowMapInvoke mapInvoke)
  {
    return true;
  }

  /**
   * Message form of isValidCopy with the same check order; it returns null on success and
   * otherwise a localized message naming the target path ID.
   */
  public String validateCopy(String from, String to, boolean condition) {
    MapWmPathInfo fromPath = MapWmPathInfo.create(from);
    MapWmPathInfo toPath = MapWmPathInfo.create(to);

    String validCopy = FlowMapCopy.getValidation(fromPath, toPath);
    if (validCopy != null) {
      return validCopy;
    }
    if (!condition) {
      boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath);
      if (!isValidAssignedField) {
        this.error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.CANT_COPY_PATH, "", toPath.getPathID());

        return this.error.getLocalizedMessage(Locale.getDefault());
      }
    }
    boolean hasValidCommonParents = hasValidCommonParents(fromPath, toPath);
    if (!hasValidCommonParents) {
      this.error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.BAD_COPY, "", toPath.getPathID());

      return this.error.getLocalizedMessage(Locale.getDefault());
    }
    return null;
  }

  /**
   * First pass: each field from the last one down to index 1 is compared with every earlier field,
   * and at the first overlap its own node is deleted and the scan moves on to the next field.
   */
  public void validate()
  {
    MapWmPathInfo[] fields = getAllAssignedFields();
    if (fields == null) {
      return;
    }
    int numFields = fields.length;
    if (numFields == 0) {
      return;
    }
    // The outer loop stops at 1 because field 0 has no earlier field to overlap.
    for (int i = numFields - 1; i > 0; i--) {
      if (fields[i] != null)
      {
	for (int j = 0; j < i; j++) {
	  if ((fields[j] != null) && (isOverlap(fields[i], fields[j])))
	  {
	    System.out.println("Invalid assigned field: " + fields[i].getPathID() + " overlaps " + fields[j].getPathID());

	    // Field indexes follow the Hashtable enumeration, not node order, so field i is matched
	    // back to its own node before that node is deleted.
	    int idx = indexOfAssignedNode(fields[i]);
	    if (idx >= 0) {
	      System.out.println(" Rejecting: " + this.flowMap.getNodeAt(idx));

	      this.flowMap.deleteNodeAt(idx);
	    }
	    break;
	  }
	}
      }
    }
    FlowElement[] nodes = this.flowMap.getNodes();
    // Iterates a snapshot taken after the overlap pass, down to the first node.
    for (int i = nodes.length - 1; i >= 0; i--) {
      if ((nodes[i] instanceof FlowMapCopy)) {
        FlowMapCopy copy = (FlowMapCopy)nodes[i];
        // Taken out first so the common-parents check does not compare the copy with itself
        this.flowMap.deleteNodeAt(i);

        if ((!copy.isValid()) || (!hasValidCommonParents(copy.getParsedFrom(), copy.getParsedTo())))
        {
          System.err.println("Rejecting: " + nodes[i] + "  from=" + copy.getMapFrom() + "  to=" + copy.getMapTo());
        }
        else
        {
          // A copy that passes goes back at the slot it came from, so node order is unchanged.
          this.flowMap.insertNodeAt(copy, i);
        }
      } else if ((nodes[i] instanceof FlowMapSet)) {
        // Invalid set nodes are dropped; delete and invoke nodes are left alone in this pass.
        if (!((FlowMapSet)nodes[i]).isValid()) {
          System.err.println("Rejecting: " + nodes[i] + " field=" + ((FlowMapSet)nodes[i]).getField());

          this.flowMap.deleteNodeAt(i);
        }
      }
    }
  }
  // Returns the node index whose assigned path is this exact field object, or -1 when none.
  private int indexOfAssignedNode(MapWmPathInfo field) {
    // Matches by identity, so only the very object cached for a node is found, not an equal path.
    FlowElement[] nodes = this.flowMap.getNodes();
    for (int k = 0; k < nodes.length; k++) {
      if ((nodes[k] != null) && (this.assignedFields.get(nodes[k]) == field)) {
        return k;
      }
    }
    return -1;
  }

  /**
   * Valid when no existing copy whose first target item has the same name and position gives a
   * different dimension split on the shared leading path. Examples of a split: target dims {1,2}
   * with source dimension 2 give {0,2}, and another copy giving {1,1} there fails. Every copy node
   * is scanned even after a mismatch is found, and an empty map always passes.
   */
  boolean hasValidCommonParents(MapWmPathInfo newFrom, MapWmPathInfo newTo) {
    FlowElement[] nodes = this.flowMap.getNodes();
    if ((nodes == null) || (nodes.length == 0)) {
      return true;
    }

    int[] toDims = newTo.getNodeDimInfo();
    int fromPathDim = newFrom.getNodePathDimension();
    int[] commonDims = getCommonDims(toDims, fromPathDim);
    WmPathItem[] newToInfo = newTo.getPathItems();
    WmPathItem[] oldToInfo = null;

    boolean valid = true;

    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapCopy)) {
        FlowMapCopy copy = (FlowMapCopy)nodes[i];

        MapWmPathInfo oldTo = copy.getParsedTo();
        MapWmPathInfo oldFrom = copy.getParsedFrom();

        oldToInfo = oldTo.getPathItems();
        // Copies whose first target item differs in name or position share no parent and are
        // skipped.
        if ((newToInfo[0].getName() != null) && 
          (newToInfo[0].getName().equals(oldToInfo[0].getName())))
        {
          if (newToInfo[0].getPosition() == oldToInfo[0].getPosition()) {
            int[] oldCommonDims = getCommonDims(oldTo.getNodeDimInfo(), oldFrom.getNodePathDimension());

            // Along the shared leading path, both copies must spread their source dimensions the same way
            for (int j = 0; j < commonDims.length - 1 && j < oldToInfo.length && j < oldCommonDims.length; j++)
            {
              if ((newToInfo[j].getName() == null) || 
                (!newToInfo[j].getName().equals(oldToInfo[j].getName())) || 
                (newToInfo[j].getPosition() != oldToInfo[j].getPosition())) {
                break;
              }
              if (commonDims[j] != oldCommonDims[j]) {
                valid = false;
                break;
              }
            }
          }
        } } }
    return valid;
  }

  // Distributes the source path dimension over the target nodes, starting from the deepest one
  private int[] getCommonDims(int[] dims, int pathDim) {
    int[] commonDims = new int[dims.length];

    for (int i = 0; i < dims.length; i++) {
      commonDims[i] = 0;
    }
    for (int i = dims.length - 1; i >= 0; i--) {
      if (pathDim >= dims[i]) {
        commonDims[i] = dims[i];
        pathDim -= dims[i];
      } else if (pathDim > 0) {
        commonDims[i] = pathDim;
        pathDim = 0;
      }
    }
    return commonDims;
  }

  /**
   * A null or empty field list means nothing is assigned yet, so any target passes.
   */
  final boolean isValidAssignedField(MapWmPathInfo[] fields, MapWmPathInfo toPath) {
    if ((fields == null) || (fields.length == 0)) {
      return true;
    }
    for (int i = 0; i < fields.length; i++) {
      if (isOverlap(toPath, fields[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * String form of isOverlap; a null or empty path never overlaps.
   */
  final boolean isOverlap(String pathA, String pathB) {
    if ((pathA == null) || (pathA.length() == 0) || (pathB == null) || (pathB.length() == 0))
    {
      return false;
    }
    MapWmPathInfo mapA = MapWmPathInfo.create(pathA);
    MapWmPathInfo mapB = MapWmPathInfo.create(pathB);
    return isOverlap(mapA, mapB);
  }

  /**
   * Two paths overlap when one is a prefix of the other: each item up to the shorter length must
   * match in name, position and array index, and also in table index when an array index is set.
   * Items {a,b} and {a,b,c} overlap, and {a,b} and {a,c} do not. An item with a null name counts
   * as no overlap.
   */
  final boolean isOverlap(MapWmPathInfo mapA, MapWmPathInfo mapB) {
    if ((mapA == null) || (mapB == null)) {
      return false;
    }
    WmPathItem[] mapPathA = mapA.getPathItems();
    WmPathItem[] mapPathB = mapB.getPathItems();
    if ((mapPathA == null) || (mapPathB == null)) {
      return false;
    }

    int len = Math.min(mapPathA.length, mapPathB.length);
    for (int i = 0; i < len; i++) {
      String nameA = mapPathA[i].getName();
      String nameB = mapPathB[i].getName();
      if ((nameA == null) || (nameB == null)) {
        return false;
      }
      if (!nameA.equals(nameB)) {
        return false;
      }
      if (mapPathA[i].getPosition() != mapPathB[i].getPosition()) {
        return false;
      }
      if (mapPathA[i].getArrayIndex() != mapPathB[i].getArrayIndex()) {
        return false;
      }
      if ((mapPathA[i].getArrayIndex() != WmPathItem.INDEX_NONE) && 
        (mapPathA[i].getTableIndex() != mapPathB[i].getTableIndex())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds the cache on first use, then returns the targets of every cached node except
   * conditional copies, in Hashtable enumeration order rather than node order. Returns null when
   * nothing qualifies.
   */
  MapWmPathInfo[] getAllAssignedFields() {
    if (this.flowMap.getNodeCount() < 1) {
      return null;
    }
    if (this.assignedFields == null) {
      FlowElement[] nodes = this.flowMap.getNodes();
      for (int i = 0; i < nodes.length; i++) {
        addAssignedField(nodes[i]);
      }
    }
    if (this.assignedFields.size() > 0) {
      Vector v = new Vector();
      Enumeration keys = this.assignedFields.keys();
      while (keys.hasMoreElements()) {
        Object node = keys.nextElement();
        if (((node instanceof FlowMapCopy)) && 
          (((FlowMapCopy)node).getCondition() != null)) {
          continue;
        }
        v.addElement(this.assignedFields.get(node));
      }
      if (v.size() == 0) {
        return null;
      }
      MapWmPathInfo[] fields = new MapWmPathInfo[v.size()];
      v.copyInto(fields);
      return fields;
    }
    return null;
  }

  /**
   * A copy records its parsed target and a delete records its parsed path. A set is recorded only
   * when it has a parsed path, and other node types are ignored.
   */
  void addAssignedField(FlowElement node) {
    if (node == null) {
      return;
    }
    if (this.assignedFields == null) {
      this.assignedFields = new Hashtable();
    }
    if ((node instanceof FlowMapCopy))
      this.assignedFields.put(node, ((FlowMapCopy)node).getParsedTo());
    else if ((node instanceof FlowMapDelete))
      this.assignedFields.put(node, ((FlowMapDelete)node).getParsedPath());
    else if ((node instanceof FlowMapSet) && (((FlowMapSet)node).getParsedPath() != null))
      this.assignedFields.put(node, ((FlowMapSet)node).getParsedPath());
  }

  /**
   * Does nothing before the cache exists, since a later getAllAssignedFields builds it from the
   * current nodes anyway.
   */
  void deleteAssignedField(FlowElement node)
  {
    if ((this.assignedFields == null) || (node == null)) {
      return;
    }
    this.assignedFields.remove(node);
  }

  /**
   * Collects invoke nodes whose input map fails hasValidInputMap; null when there are no invoke
   * nodes or none fail.
   */
  FlowMapInvoke[] getInvalidTransformers()
  {
    FlowMapInvoke[] invokes = getInvokeMaps();
    if ((invokes == null) || (invokes.length == 0)) {
      return null;
    }
    Vector invalids = new Vector();
    for (int i = 0; i < invokes.length; i++) {
      if (!invokes[i].hasValidInputMap()) {
        invalids.addElement(invokes[i]);
      }
    }
    if (invalids.size() == 0) {
      return null;
    }
    invokes = new FlowMapInvoke[invalids.size()];
    invalids.copyInto(invokes);
    return invokes;
  }
}
