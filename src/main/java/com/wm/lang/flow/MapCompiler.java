/*
 * Turns a flow map's nodes into an execution order and decides whether the pipeline must be cloned
 * before that order runs. init stores the source and target records and initializes every node.
 * reorderMaps then builds execNodes: first nodes without a target position, then positioned
 * copies, sets and invoke output copies sorted by lazySort, then deletes; an invoke is placed
 * ahead of a wrapped output copy that is not yet marked found. checkForClone compares the paths
 * the nodes read with the set maps and with the paths they write. clone gives each copy of the
 * compiler its own invoke objects and points the wrapped output copies at them.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapCompiler implements Cloneable
{

    /**
     * Lower bound for the base that weights position levels in lazySort; a larger index in any
     * position raises the base.
     */
    public static final int NODE_MAX = 512;
    FlowMap flowMap;
    /**
     * Ordered nodes built by init: FlowMapCopy, FlowMapSet, FlowMapDelete, FlowMapInvoke and
     * SuperMapCopy objects. It is null when the map has no nodes or init has not run.
     */
    Object[] execNodes;
    /**
     * Result of checkForClone, stored by init; it stays false when the map has no nodes.
     */
    boolean clonePipeline;
    NSRecord source;
    NSRecord target;
    /**
     * Cache for getDeleteMaps; an empty array means the map was asked and had none.
     */
    FlowMapDelete[] deletes;

    public MapCompiler(FlowMap map)
    {
        flowMap = map;
    }

    public boolean clonePipeline()
    {
        return clonePipeline;
    }

    public Object[] getExecNodes()
    {
        return execNodes;
    }

    /**
     * Must run before getExecNodes or clonePipeline return anything. source and target are stored
     * first because reorderMaps reaches addFieldsForInvoke, which initializes invoke output copies
     * against them.
     */
    public void init(NSRecord sourceRecord, NSRecord targetRecord)
    {
        source = sourceRecord;
        target = targetRecord;
        FlowElement nodes[] = flowMap.getNodes();
        if(nodes == null || nodes.length == 0)
        {
            execNodes = null;
            return;
        }
        // Every node is cast to MapIf, so a node of any other type throws ClassCastException here.
        for(int i = 0; i < nodes.length; i++)
            ((MapIf)nodes[i]).init(sourceRecord, targetRecord);

        execNodes = reorderMaps();
        clonePipeline = checkForClone();
    }

    /**
     * Returns true when a path the nodes read may be touched by a write. That is a read that
     * overlaps a validator set map at the same or a shallower depth, or a read that overlaps any
     * copy target. Reads come from plain copies and invoke input copies; writes come from plain
     * copies and wrapped invoke output copies. Set nodes in execNodes add no paths here.
     */
    boolean checkForClone()
    {
        if(execNodes == null || execNodes.length == 0)
            return false;
        Vector fromPaths = new Vector();
        Vector toPaths = new Vector();
        for(int i = 0; i < execNodes.length; i++)
            if(execNodes[i] instanceof FlowMapCopy)
            {
                fromPaths.addElement(((FlowMapCopy)execNodes[i]).getParsedFrom());
                toPaths.addElement(((FlowMapCopy)execNodes[i]).getParsedTo());
            } else
            if(execNodes[i] instanceof FlowMapInvoke)
            {
                FlowMap inputMap = ((FlowMapInvoke)execNodes[i]).getInputMap();
                if(inputMap != null)
                {
                    FlowMapCopy copies[] = inputMap.getCopyMaps();
                    if(copies != null)
                    {
                        int numTos = 0;
                        FlowMap outputMap = ((FlowElement)execNodes[i]).getOutputMap();
                        FlowElement copyTos[] = null;
                        if(outputMap != null)
                        {
                            copyTos = outputMap.getNodes();
                            if(copyTos != null)
                                numTos = copyTos.length;
                        }
                        // Only copies in the output map write back a field; other nodes leave a null.
                        String toStrings[] = new String[numTos];
                        for(int k = 0; k < numTos; k++)
                            toStrings[k] = copyTos[k] instanceof FlowMapCopy ? ((FlowMapCopy)copyTos[k]).getMapTo() : null;

                        for(int j = 0; j < copies.length; j++)
                        {
                            // an input copied from a field the invoke writes back to itself
                            boolean selfModify = false;
                            // An input whose source field equals a target of the same invoke's
                            // output copies is not counted as a read. For example, input copied
                            // from "x" with output copied back to "x" adds no read for "x". A null
                            // entry left by a non-copy node never equals the string.
                            String fromString = copies[j].getMapFrom();
                            for(int k = 0; k < numTos; k++)
                            {
                                if(!fromString.equals(toStrings[k]))
                                    continue;
                                selfModify = true;
                                break;
                            }

                            if(!selfModify)
                                fromPaths.addElement(copies[j].getParsedFrom());
                        }

                    }
                }
            } else
            if(execNodes[i] instanceof SuperMapCopy)
            {
                FlowMapCopy copy = ((SuperMapCopy)execNodes[i]).getMapCopy();
                toPaths.addElement(copy.getParsedTo());
            }

        // With no reads there is nothing to overlap, so the answer is false and the set maps are
        // not consulted.
        if(fromPaths.size() == 0)
            return false;
        MapWmPathInfo froms[] = new MapWmPathInfo[fromPaths.size()];
        fromPaths.copyInto(froms);
        if(findPreSetMaps(froms) != null)
            return true;
        if(toPaths.size() == 0)
            return false;
        MapWmPathInfo tos[] = new MapWmPathInfo[toPaths.size()];
        toPaths.copyInto(tos);
        MapValidator validator = flowMap.getValidator();
        // Tests every read against every write; the first overlap ends the scan.
        for(int i = 0; i < fromPaths.size(); i++)
        {
            for(int j = 0; j < tos.length; j++)
                if(validator.isOverlap(froms[i], tos[j]))
                    return true;

        }

        return false;
    }

    /**
     * Returns the validator's set maps whose path is no deeper than at least one read and overlaps
     * it. The break adds each set at most once. For example, a set at depth 1 can match a read at
     * depth 2, but a set at depth 3 never does. Returns null when froms is null, the validator has
     * no set maps, or nothing matches.
     */
    FlowMapSet[] findPreSetMaps(MapWmPathInfo froms[])
    {
        if(froms == null)
            return null;
        MapValidator validator = flowMap.getValidator();
        FlowMapSet setMaps[] = validator.getSetMaps();
        if(setMaps == null)
            return null;
        Vector sets = new Vector();
        for(int i = 0; i < setMaps.length; i++)
        {
            MapWmPathInfo setField = setMaps[i].getParsedPath();
            for(int j = 0; j < froms.length; j++)
                if(setField.getPathDepth() <= froms[j].getPathDepth() && validator.isOverlap(setField, froms[j]))
                {
                    sets.addElement(setMaps[i]);
                    break;
                }

        }

        if(sets.size() == 0)
        {
            return null;
        } else
        {
            setMaps = new FlowMapSet[sets.size()];
            sets.copyInto(setMaps);
            return setMaps;
        }
    }

    /**
     * Splits the map's top-level nodes into groups. Copies and sets with an absolute target
     * position are keyed by that int[] in order; arrays hash by identity, so two equal positions
     * stay separate keys. Nodes without a position go to nonorder, deletes go to deleteMaps, and
     * invokes are spread out by addFieldsForInvoke. A copy or set with no parsed path, and a node
     * of any other type, is left out of the result.
     */
    Object[] reorderMaps()
    {
        Hashtable order = new Hashtable();
        Vector nonorder = new Vector();
        Vector deleteMaps = new Vector();
        FlowElement nodes[] = flowMap.getNodes();
        for(int i = 0; i < nodes.length; i++)
            if(nodes[i] instanceof FlowMapCopy)
            {
                MapWmPathInfo pathInfo = ((FlowMapCopy)nodes[i]).getParsedTo();
                if(pathInfo == null)
                    continue;
                int pos[] = pathInfo.getAbsPosition();
                if(pos != null)
                    order.put(pos, nodes[i]);
                else
                    nonorder.addElement(nodes[i]);
            } else
            if(nodes[i] instanceof FlowMapSet)
            {
                MapWmPathInfo pathInfo = ((FlowMapSet)nodes[i]).getParsedPath();
                if(pathInfo == null)
                    continue;
                int pos[] = pathInfo.getAbsPosition();
                if(pos != null)
                    order.put(pos, nodes[i]);
                else
                    nonorder.addElement(nodes[i]);
            } else
            if(nodes[i] instanceof FlowMapDelete)
                deleteMaps.addElement(nodes[i]);
            else
            if(nodes[i] instanceof FlowMapInvoke)
                addFieldsForInvoke(order, nonorder, (FlowMapInvoke)nodes[i]);

        Object execOrder[] = null;
        if(order.size() > 0)
            execOrder = lazySort(order);
        // Rebuilds the unpositioned group so that a wrapped output copy not yet marked found is
        // preceded by its invoke; the copy is marked found at that point.
        if(nonorder.size() > 0)
        {
            int len = nonorder.size();
            Vector unordered = new Vector();
            for(int i = 0; i < len; i++)
            {
                Object node = nonorder.elementAt(i);
                if(node instanceof SuperMapCopy)
                {
                    SuperMapCopy copy = (SuperMapCopy)node;
                    if(!copy.isFound())
                    {
                        unordered.addElement(copy.getInvokeNode());
                        copy.setFound(true);
                    }
                }
                unordered.addElement(node);
            }

            nonorder = unordered;
        }
        if(execOrder != null)
        {
            // an invoke runs right before the first of its output copies
            Vector ordered = new Vector();
            for(int i = 0; i < execOrder.length; i++)
            {
                if(execOrder[i] instanceof SuperMapCopy)
                {
                    SuperMapCopy copy = (SuperMapCopy)execOrder[i];
                    if(!copy.isFound())
                    {
                        ordered.addElement(copy.getInvokeNode());
                        copy.setFound(true);
                    }
                }
                ordered.addElement(execOrder[i]);
            }

            execOrder = new Object[ordered.size()];
            ordered.copyInto(execOrder);
        }
        // The final layout is unpositioned nodes, then the sorted nodes with their invokes, then
        // every delete, so deletes run last.
        int num = nonorder.size() + deleteMaps.size();
        if(execOrder != null)
            num += execOrder.length;
        Object execs[] = new Object[num];
        int next = 0;
        int len = nonorder.size();
        for(int i = 0; i < len; i++)
            execs[next++] = nonorder.elementAt(i);

        if(execOrder != null)
        {
            for(int i = 0; i < execOrder.length; i++)
                execs[next++] = execOrder[i];

        }
        len = deleteMaps.size();
        for(int i = 0; i < deleteMaps.size(); i++)
            execs[next++] = deleteMaps.elementAt(i);

        return execs;
    }

    /**
     * Queues an invoke through its output copies. With no output map, the invoke goes into
     * nonorder unchanged. Otherwise each output FlowMapCopy is wrapped in a SuperMapCopy that
     * carries the invoke, and the wrapper is keyed by the copy's target position or queued
     * unordered. The invoke itself is not added here, and a copy with no parsed target adds
     * nothing.
     */
    void addFieldsForInvoke(Hashtable order, Vector nonorder, FlowMapInvoke invoke)
    {
        FlowMap map = invoke.getOutputMap();
        if(map == null)
        {
            nonorder.addElement(invoke);
            return;
        }
        FlowElement nodes[] = map.getNodes();
        // An invoke whose output map has no nodes runs unordered, like one with no output map.
        if(nodes == null || nodes.length == 0)
        {
            nonorder.addElement(invoke);
            return;
        }
        for(int i = 0; i < nodes.length; i++)
        {
            if(!(nodes[i] instanceof FlowMapCopy))
                continue;
            FlowMapCopy copy = (FlowMapCopy)nodes[i];
            // The copy is initialized against the records stored by init before its parsed target
            // is read below.
            copy.init(source, target);
            SuperMapCopy superCopy = new SuperMapCopy(invoke, copy);
            MapWmPathInfo pathInfo = ((FlowMapCopy)nodes[i]).getParsedTo();
            if(pathInfo == null)
                continue;
            int pos[] = pathInfo.getAbsPosition();
            if(pos != null)
                order.put(pos, superCopy);
            else
                nonorder.addElement(superCopy);
        }

    }

    /**
     * Orders the table's values by their int[] keys. Each key becomes the sum of (pos[j] + 1) *
     * base^(depth - 1 - j), where base is the largest index seen (at least NODE_MAX) and depth is
     * the longest key. With base 512 and depth 2, [0] gives 512, [0,3] gives 516 and [1] gives
     * 1024, so a parent precedes its children and both precede the next sibling. Returns null for
     * an empty table.
     */
    public static Object[] lazySort(Hashtable nodes)
    {
        if(nodes.size() == 0)
            return null;
        Object order[] = new Object[nodes.size()];
        // A single entry needs no sorting.
        if(order.length == 1)
        {
            Enumeration elements = nodes.elements();
            order[0] = elements.nextElement();
            return order;
        }
        Object pathPos[] = new Object[order.length];
        int nodeMax = NODE_MAX;
        int count = 0;
        int depth = 0;
        for(Enumeration keys = nodes.keys(); keys.hasMoreElements();)
        {
            int pos[] = (int[])keys.nextElement();
            if(pos != null)
            {
                for(int i = 0; i < pos.length; i++)
                    if(pos[i] > nodeMax)
                        nodeMax = pos[i];

            }
            pathPos[count++] = pos;
            if(pos.length > depth)
                depth = pos.length;
        }

        // each position becomes one number, its levels weighted by powers of the largest index
        BigInteger power[] = new BigInteger[depth];
        BigInteger inc = BigInteger.valueOf(nodeMax);
        for(int i = 0; i < depth; i++)
            power[i] = inc.pow((depth - i) - 1);

        BigInteger index[] = new BigInteger[order.length];
        for(int i = 0; i < pathPos.length; i++)
        {
            int pos[] = (int[])pathPos[i];
            BigInteger bigInt = BigInteger.valueOf(0L);
            for(int j = 0; j < pos.length; j++)
                bigInt = bigInt.add(power[j].multiply(BigInteger.valueOf(pos[j] + 1)));

            index[i] = bigInt;
        }

        // selection sort; on equal positions a set or an invoke output copy at i gives way
        for(int i = 0; i < pathPos.length; i++)
        {
            BigInteger bigInt = index[i];
            int min = i;
            for(int j = i + 1; j < pathPos.length; j++)
            {
                // compareTo gives 1 when the running minimum is larger, so index[j] becomes the
                // new minimum.
                int comp = bigInt.compareTo(index[j]);
                if(comp == 1)
                {
                    bigInt = index[j];
                    min = j;
                    continue;
                }
                if(comp != 0)
                    continue;
                // Example: if slot i holds a set and a copy at j has the same number, such as 516,
                // the copy takes slot i and the set moves to j.
                if(nodes.get(pathPos[i]) instanceof FlowMapSet)
                {
                    bigInt = index[j];
                    min = j;
                } else
                if(nodes.get(pathPos[i]) instanceof SuperMapCopy && !(nodes.get(pathPos[j]) instanceof FlowMapSet))
                {
                    bigInt = index[j];
                    min = j;
                }
            }

            // Numbers and keys are swapped together so that index stays aligned with pathPos.
            index[min] = index[i];
            index[i] = bigInt;
            Object swap = pathPos[min];
            pathPos[min] = pathPos[i];
            pathPos[i] = swap;
        }

        // Lookups use the same array objects that were stored as keys, so identity hashing finds
        // each value.
        for(int i = 0; i < order.length; i++)
            order[i] = nodes.get(pathPos[i]);

        return order;
    }

    /**
     * Fetches the map's delete nodes once and caches them; returns null when there are none.
     */
    FlowMapDelete[] getDeleteMaps()
    {
        if(deletes == null)
        {
            deletes = flowMap.getDeleteMaps();
            if(deletes == null)
                deletes = new FlowMapDelete[0];
        }
        if(deletes.length == 0)
            return null;
        else
            return deletes;
    }

    /**
     * A plain clone shares execNodes with this compiler. When any node is an invoke, specialClone
     * gives the copy its own invoke objects instead. The class implements Cloneable, so the catch
     * only satisfies the checked exception.
     */
    public Object clone()
    {
        try
        {
            if(execNodes != null)
            {
                for(int i = 0; i < execNodes.length; i++)
                    if(execNodes[i] instanceof FlowMapInvoke)
                        return specialClone();

            }
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * Builds a parallel node array. Invokes are cloned and given the original as donor, wrapped
     * output copies are cloned and pointed at the clone of their invoke, and all other nodes are
     * shared. The lookup reads newNodes at the invoke's index, so the invoke must appear earlier
     * in execNodes than its copy. The search loop has no bound and assumes the invoke is present.
     */
    private Object specialClone()
    {
        try
        {
            Object newNodes[] = new Object[execNodes.length];
            for(int i = 0; i < execNodes.length; i++)
            {
                Object node = execNodes[i];
                if(node instanceof FlowMapInvoke)
                {
                    newNodes[i] = ((FlowMapInvoke)node).clone();
                    ((FlowMapInvoke)newNodes[i]).donor = (FlowMapInvoke)node;
                } else
                if(node instanceof SuperMapCopy)
                {
                    // point the cloned output copy at the cloned invoke
                    SuperMapCopy superCopy = (SuperMapCopy)node;
                    FlowMapInvoke invoke = superCopy.invoke;
                    superCopy = (SuperMapCopy)superCopy.clone();
                    int invokeIndex = -1;
                    for(int x = 0; invokeIndex == -1; x++)
                        if(invoke == execNodes[x])
                            invokeIndex = x;

                    superCopy.invoke = (FlowMapInvoke)newNodes[invokeIndex];
                    newNodes[i] = superCopy;
                } else
                {
                    newNodes[i] = execNodes[i];
                }
            }

            // The clone keeps this compiler's source, target, deletes and flags; only execNodes is
            // replaced.
            MapCompiler compiler = (MapCompiler)super.clone();
            compiler.execNodes = newNodes;
            return compiler;
        }
        catch(CloneNotSupportedException e)
        {
            return null;
        }
    }
}
