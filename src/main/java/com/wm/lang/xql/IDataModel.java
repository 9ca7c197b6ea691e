/*
 * Exposes an IData tree to the XQL query engine as an ObjectModel. IData and IData[] values act as
 * element nodes. The non-null values of an IData's entries, or the non-null elements of an
 * IData[], are their children, and String values are text children. Attribute, comment,
 * processing-instruction and node-name queries return nothing or null, and region queries throw.
 * Text is gathered by depth-first walks in cursor order. Document-order positions exist only after
 * needNodePositions() is called: it numbers every child once and stores the numbers per parent in
 * childPositionsHash, which the child-adding methods then read.
 */
package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.util.HashMap;

/**
* IDataModel provides an impartial interface to the possible hierarchies that
* can result from IData expressions.
* 
*/
public class IDataModel implements ObjectModel
{
	/*===================================================================*
 	 * Constants
 	 *===================================================================*/

	// initial estimate of the number of parent-child relationships in an IData document
	final static int INITIAL_PARENT_ESTIMATE = 20;
	
	/*===================================================================*
 	 * Static factory
 	 *===================================================================*/

	/** Compose an ObjectModel to interface the tree represented by the given IData */
	static ObjectModel getObjectModel(IData doc)
	{
		// Each call wraps the given tree in a new model, so the position table is built per model
		// and is not shared.
		return new IDataModel(doc);
	}
	
	/*===================================================================*
 	 * Static helpers
 	 *===================================================================*/

	private final static boolean DEBUG = false;

	// recurse through a rooted tree collecting data from the leaves
	static void recurseAppendRawText(StringBuffer appendTo, IData node)
	{
		// Walks depth-first in cursor order, appending leaf values back to back with no separators
		// or trimming. Null values and null array elements are skipped, and String[] elements are
		// appended as they are.
		IDataCursor cursor = node.getCursor();

		while(cursor.next())
		{
			Object value = cursor.getValue();
			
			if(value != null)
			{
				if(value instanceof IData)
					recurseAppendRawText(appendTo, (IData)value);
				else if(value instanceof IData[])
				{
					IData[] valueSet = (IData[])value;
					int valueSetLimit = valueSet.length;
					
					for(int i = 0; i < valueSetLimit; i++)
						if(valueSet[i] != null)
							recurseAppendRawText(appendTo, valueSet[i]);
				}
				else if(value instanceof String[])
				{
					String[] nodeSet = (String[])value;
					int nodeSetLimit = nodeSet.length;

					for(int i = 0; i < nodeSetLimit; i++)
						appendTo.append(nodeSet[i]);
				}
				else
					// no trimming or spacing required
					appendTo.append(value.toString());
			}
		}
		
		// The cursor is released only after the whole entry list, including nested subtrees, has
		// been walked.
		cursor.destroy();
	}
	/**
	 * Like recurseAppendRawText, but each leaf is trimmed and joined to earlier text by one space.
	 * hadSpace really means "non-white text has already been written", and the updated flag is
	 * returned so that callers and sibling subtrees share it. Example: leaves "  a ", "\t", "b"
	 * give "a b", because the tab leaf adds nothing and leaves the flag true.
	 */
	static boolean recurseAppendTextAsData(StringBuffer appendTo, IData node, boolean hadSpace)
	{
		IDataCursor cursor = node.getCursor();
		
		while(cursor.next())
		{
			Object value = cursor.getValue();
			
			if(value != null)
			{
				if(value instanceof IData)
					hadSpace = recurseAppendTextAsData(appendTo, (IData)value, hadSpace);
				else if(value instanceof IData[])
				{
					IData[] valueSet = (IData[])value;
					int valueSetLimit = valueSet.length;
					
					for(int i = 0; i < valueSetLimit; i++)
						if(valueSet[i] != null)
							hadSpace = recurseAppendTextAsData(appendTo, valueSet[i], hadSpace);
				}
				else if(value instanceof String[])
				{
					String[] nodeSet = (String[])value;
					int nodeSetLimit = nodeSet.length;

					// String[] elements bypass trimming and do not update hadSpace, so no space is
					// inserted before or after them.
					for(int i = 0; i < nodeSetLimit; i++)
						appendTo.append(nodeSet[i]);
				}
				else // leaf data
					hadSpace = appendTrimmedText(appendTo, value.toString(), hadSpace) || hadSpace;
			}
		}
		
		cursor.destroy();
		
		return hadSpace;
	}
	
	/**
	 * Appends data without leading or trailing whitespace, preceded by one space when
	 * spaceBetweenNonwhiteSubstrings is true. Returns true only if something non-white was
	 * appended. Example: ("  ab ", true) appends " ab" and returns true, while ("  ", true)
	 * appends nothing and returns false.
	 */
	static boolean appendTrimmedText(StringBuffer appendTo, String data, boolean spaceBetweenNonwhiteSubstrings)
	{
		int left = 0;
		// An empty string gives right = -1, so the first loop is skipped and false is returned.
		int right = data.length() - 1;
		
		// trim the leading whitespace
		while(left <= right && Character.isWhitespace(data.charAt(left)))
			left++; // only used as an index in this method

		// if there is a substring
		if(left <= right)
		{
			// determine how much of the end is all whitespace
			while(Character.isWhitespace(data.charAt(right)))
				right--; // only used as an index in this method
			
			// if there is a middle substring, copy it to the results
			if(left <= right)
			{
				// The backward scan cannot pass left, because charAt(left) is non-white, so it
				// needs no lower bound check. The single space goes before the text, never after
				// it.
				if(spaceBetweenNonwhiteSubstrings)
					appendTo.append(' ');

				do
				{
					appendTo.append(data.charAt(left++));
				}while(left <= right);

				// there was nonwhite text
				return true;
			}
			
			// there was no nonwhite text ... nothing appended
			return false;
		}

		// there was no nonwhite text ... nothing appended
		return false;
	}

	/*===================================================================*
 	 * Constructor
 	 *===================================================================*/

	/** private constructor, only for use by getObjectModel() */
	private IDataModel(IData iDocument)
	{
		// Only the tree is stored here; the position table stays null until needNodePositions() is
		// called.
		tree = iDocument;
	}

	/*===================================================================*
 	 * Relations for ObjectModel
 	 *===================================================================*/

	public Relation getRelation(RelationSpec spec)
	{
		// The spec's relation is cloned so that setting casters never changes the shared source
		// relation. Each side's caster is picked from its type code.
		Relation clone = spec.sourceRelation.getClone();
		
		// Type code 5 wraps the spec's caster in a CastIDataNodeToString bound to this model. Type
		// code 6 installs a caster that always throws. Any other code keeps the spec's caster
		// unchanged.
		if(spec.leftType == 5)
			clone.setLCaster(new CastIDataNodeToString(spec.leftCaster, this));
		else if(spec.leftType == 6)
			clone.setLCaster(new IllegalCast());
		else
			clone.setLCaster(spec.leftCaster);

		// The right side is chosen by the same three-way rule, independently of the left.
		if(spec.rightType == 5)
			clone.setRCaster(new CastIDataNodeToString(spec.rightCaster, this));
		else if(spec.rightType == 6)
			clone.setRCaster(new IllegalCast());
		else
			clone.setRCaster(spec.rightCaster);
			
		return clone;
	}

	/*===================================================================*
 	 * Instance data
 	 *===================================================================*/

	// the IData tree exposed by this model
	IData tree;
	
	// flag to keep track of when the hashtable has been built
	boolean needNodePositions = false;
	
	/**
	* Hashtable of each parent (IData or IData[]) in the tree
	* coupled to the position of each of its children.
	* positions are numbered from 0 in document order.
	*/
	HashMap childPositionsHash = null;
	
	/*===================================================================*
 	 * Methods
 	 *===================================================================*/

	public void needNodePositions() throws WattEvaluationException
	{
		// The table is built once per model, and later calls do nothing. Numbering starts at 0
		// with the root's first child; the root itself gets no number.
		if(!needNodePositions)
		{
			needNodePositions = true;
			childPositionsHash = new HashMap(IDataModel.INITIAL_PARENT_ESTIMATE);

			// Example: root {a: {x: "1"}, b: "2"} gives a=0, x=1, b=2. The table then holds root →
			// [0, 2] and a → [1].
			assignChildPositions(new List(), this.tree, 0);
		}
	}
	
	/*-------------------------------------------------------------------*
		Node addition for various typed loads
	 *-------------------------------------------------------------------*/

	/**
	* There are no attributes in IData.
	*/
	public void addAttributes(Object node, ResultSet results)
	{
		// IData has no attributes, so nothing is ever added.
		return;
	}

	/**
	* @see com.wm.lang.xql.IDataModel#addAttributes(Object, ResultSet)
	*/
	public void addAttributes(
		Object node,
		int prefixType,
		Name prefixOrUri,
		int nodetestType,
		Name nodetestName,
		ResultSet results)
	{
		return;
	}

	/**
	* @see com.wm.lang.xql.IDataModel#addElementChildren(Object, ResultSet)
	*/
	public void addChildren(Object root, ResultSet results) throws WMDocumentException
	{
		// IData children are all element-like, so this is the same as addElementChildren.
		addElementChildren(root, results);
	}

	/**
	* @see com.wm.lang.xql.IDataModel#addElementChildren(Object, ResultSet)
	*/
	public void addElementChildren(Object parent, ResultSet results) throws WMDocumentException
	{
		// Only IData and IData[] parents have children. Any other node adds nothing. Positions are
		// 0 unless needNodePositions() has run.
		if(parent instanceof IData)
		{
			IDataCursor cursor = ((IData)parent).getCursor();
			
			if(needNodePositions)
			{
				// positions[i] follows the cursor order and counts null-valued entries too, so i
				// advances even when a value is skipped. positions is null for an empty parent or
				// one not numbered from this tree, and then 0 is used.
				int[] positions = (int[])childPositionsHash.get(parent);
				
				for(int i = 0; cursor.next(); i++)
				{
					Object value = cursor.getValue();
					
					if(value != null)
						results.addValue(value, positions != null ? positions[i] : 0);
				}
			}
			else
			{
				while(cursor.next())
				{
					Object value = cursor.getValue();
					
					if(value != null)
						results.addValue(value, 0);
				}
			}
			
			cursor.destroy();
		}
		else if(parent instanceof IData[])
		{
			IData ids[] = (IData[])parent;
			int idsLimit = ids.length;
			
			if(needNodePositions)
			{
				// For arrays, positions[i] lines up with element i, and null elements also hold a
				// slot.
				int positions[] = (int[])childPositionsHash.get(parent);
				
				for(int i = 0; i < idsLimit; i++)
				{
					Object value = ids[i];

					if(value != null)
						results.addValue(value, positions != null ? positions[i] : 0);
				}
			}
			else
			{
				for(int i = 0; i < idsLimit; i++)
				{
					Object value = ids[i];

					if(value != null)
						results.addValue(value, 0);
				}
			}
		}
		else
			return;
	}

	/**
	* @see com.wm.lang.xql.IDataModel#addElementChildren(Object, int, Name, int, Name, ResultSet)
	*/
	public void addElementChildren(
		Object parent,
		int prefixType,
		Name prefixOrUri,
		int nodetestType,
		Name nodetestName,
		ResultSet results)
		throws WMDocumentException
	{
		// Only prefix types 1 and 2 can match; every other prefix adds nothing. A named test
		// compares each key to nodetestName.toString(), so duplicate keys each add their value.
		// IData[] parents add nothing under a named test.
		switch(prefixType)
		{
			case 1 :
			case 2 :
				switch(nodetestType)
				{
					// any name: same as all element children
					case 6 :
					{
						this.addElementChildren(parent, results);
					}break;

					// children whose key equals the requested name
					default :
					{
						if(parent instanceof IData)
						{
							IDataCursor cursor = ((IData)parent).getCursor();
							
							if(needNodePositions)
							{
								int[] positions = (int[])childPositionsHash.get(parent);
								
								// i counts every entry, not just matches, so the lookup stays
								// aligned with the numbering done by assignChildPositions.
								for(int i = 0; cursor.next(); i++)
								{
									String key = cursor.getKey();
									if(key != null && key.equals(nodetestName.toString()))
									{
										Object value = cursor.getValue();
										
										if(value != null)
										{
											results.addValue(value, positions != null ? positions[i] : 0);
										}
									}
								}
							}
							else
							{
								while(cursor.next())
								{
									String key = cursor.getKey();
									if(key != null && key.equals(nodetestName.toString()))
									{
										Object value = cursor.getValue();
										
										if(value != null)
										{
											results.addValue(value, 0);
										}
									}
								}
							}
							
							cursor.destroy();
						}
					}
				}
				break;

			// no results from any other type of prefix
			default :
			{
			}
		}
	}
	
	/**
	* @see com.wm.lang.xql.IDataModel#addTextChildren(Object, ResultSet)
	*/
	public void addTextChildren(Object parent, ResultSet results) throws WMDocumentException
	{
		// Only String values of an IData count as text; other parents add nothing. Passing null
		// results with an IData parent throws.
		if(parent instanceof IData)
		{
			if(results == null)
				throw new RuntimeException("IDataModel.addTextChildren got IData and results is null");
				
			IDataCursor cursor = ((IData)parent).getCursor();
			
			if(!needNodePositions)
			{
				while(cursor.next())
				{
					Object value = cursor.getValue();
					
					if(value != null && value instanceof String)
						results.addValue(value, 0);
				}
			}
			else
			{
				if(childPositionsHash == null)
					throw new RuntimeException("IDataModel.addTextChildren needNodePositions and childPositionsHash is null");

				int[] positions = (int[])childPositionsHash.get(parent);
				
				// When no positions were recorded for this parent, no text is added, even if it
				// holds String values.
				if(positions != null)
				{
					for(int i = 0; cursor.next(); i++)
					{
						Object value = cursor.getValue();
						
						if(value != null && value instanceof String)
							results.addValue(value, positions[i]);
					}
				}
			}
			
			cursor.destroy();
		}
	}
	
	/**
	* @see com.wm.lang.xql.IDataModel#addCommentChildren(Object, ResultSet)
	*/
	public void addCommentChildren(Object parent, ResultSet results) throws WMDocumentException
	{
		return;
	}
	
	/**
	* @see com.wm.lang.xql.IDataModel#addPIChildren(Object, ResultSet)
	*/
	public void addPIChildren(Object parent, ResultSet results) throws WMDocumentException
	{
		return;
	}

	/**
	* @see com.wm.lang.xql.IDataModel#addRegionNode(Object, Object, boolean, Object, boolean, ResultSet)
	*/
	public void addRegionNode(
		Object ancestorDoc,
		Object leftNode,
		boolean isMinClosed,
		Object rightNode,
		boolean isMaxClosed,
		ResultSet results)
	throws WMDocumentException
	{
		// Regions cannot be expressed over IData, so this always throws.
		throw new WMDocumentException(
			XqlExceptionBundle.class,
			XqlExceptionBundle.IDATA_REGION_UNSUPPORTED,
			"");
	}
	
	/*-------------------------------------------------------------------*
		Functions for retrieving data from a particular node

		These should be implemented only with regard to the representation
		of data within the object model. All comparison and modification
		is done independent of representation.
	 *-------------------------------------------------------------------*/
	 
	public String getAttributeName(Object attr) { return null; }
	/**
	 * IData carries no attributes, so every attribute accessor returns null.
	 */
	public String getAttributeNamePrefix(Object attr) { return null; }
	public String getAttributeNamespaceUri(Object attr) { return null; }
	public String getAttributeNameBase(Object attr) { return null; }
	public String getAttributeRawText(Object attr) { return null; }
	public String getAttributeText(Object attr) { return null; }
	public Object getAttributeValue(Object attr) { return null; }

	/**
	 * Nodes have no names or namespaces in this model; keys are matched only through the name-test
	 * overloads.
	 */
	public String getNodeName(Object node) { return null; }
	public String getNodeNamePrefix(Object node) { return null; }
	public String getNodeNameBase(Object node) { return null; }
	public String getNodeNamespaceUri(Object node) { return null; }

	/**
	 * The raw text is every leaf value concatenated with no separators. Null array elements are
	 * skipped. Any other non-null node gives its toString().
	 */
	public String getNodeRawText(Object node) throws WMDocumentException
	{
		if(node instanceof IData)
		{
			StringBuffer text = new StringBuffer();

			recurseAppendRawText(text, (IData)node);

			return text.toString();
		}

		// Elements are walked in order, so the text of element 0 comes first.
		if(node instanceof IData[])
		{
			StringBuffer text = new StringBuffer();
			IData[] ids = (IData[])node;
			int idsLimit = ids.length;
			
			for(int i = 0; i < idsLimit; i++)
			{
				IData id = ids[i];
				
				if(id != null)
					recurseAppendRawText(text, id);
			}

			return text.toString();
		}

		if(node instanceof String[])
		{
			StringBuffer text = new StringBuffer();
			String[] strings = (String[])node;
			int stringsLimit = strings.length;
			
			for(int i = 0; i < stringsLimit; i++)
				text.append(strings[i]);

			return text.toString();
		}

		return node.toString();
	}
	
	public String getCommentText(Object node) throws WMDocumentException { return null; }

	/**
	 * IData has no source form, so this always throws.
	 */
	public String getNodeSource(Object node) throws WMDocumentException
	{
		throw new WMDocumentException(
			XqlExceptionBundle.class,
			XqlExceptionBundle.IDATA_SOURCE_UNAVAILABLE,
			"");
	}

	/**
	 * Normalised text: each leaf is trimmed and non-empty leaves are joined by single spaces.
	 * Example: {a: " x ", b: {c: "y"}} gives "x y".
	 */
	public String getNodeText(Object node) throws WMDocumentException
	{
		if(node instanceof IData)
		{
			StringBuffer text = new StringBuffer();

			recurseAppendTextAsData(text, (IData)node, false);

			return text.toString();
		}

		if(node instanceof IData[])
		{
			StringBuffer text = new StringBuffer();
			IData[] ids = (IData[])node;
			int idsLimit = ids.length;
			// The flag carries over between elements, so text from successive array elements is
			// also separated by one space.
			boolean hadSpace = false;
			
			for(int i = 0; i < idsLimit; i++)
			{
				IData id = ids[i];
				
				if(id != null)
					hadSpace = IDataModel.recurseAppendTextAsData(text, id, hadSpace);
			}

			return text.toString();
		}

		// String[] nodes are concatenated without trimming, just as in getNodeRawText.
		if(node instanceof String[])
		{
			StringBuffer text = new StringBuffer();
			String[] strings = (String[])node;
			int stringsLimit = strings.length;
			
			for(int i = 0; i < stringsLimit; i++)
				text.append(strings[i]);

			return text.toString();
		}

		return node.toString();
	}
	
	/**
	 * Only IData and IData[] are recognised; strings and everything else report the unknown type.
	 */
	public Integer getNodeTypeInteger(Object node)
	{
		if(node instanceof IData)
			return ObjectModel.TYPE_INT_IDATA;

		if(node instanceof IData[])
			return ObjectModel.TYPE_INT_IDATA_ARRAY;

		return ObjectModel.TYPE_INT_UNKNOWN;
	}
	
	/**
	 * Text labels that match the type codes of getNodeTypeInteger.
	 */
	public String getNodeTypeString(Object node)
	{
		if(node instanceof IData)
			return "IData";

		if(node instanceof IData[])
			return "IData[]";

		return "unknown";
	}
	
	/**
	 * A node's value is its normalised text, so comparisons see trimmed, space-joined leaves.
	 */
	public Object getNodeValue(Object node) throws WMDocumentException { return getNodeText(node); }

	/*-------------------------------------------------------------------*
		Boolean methods for decisions when moving through the object model

		These should be implemented only with regard to the representation
		of data within by the object model. All comparison and modification
		is done independent of representation.
	 *-------------------------------------------------------------------*/

	public boolean hasAttributes(Object node){ return false; }
	/**
	 * IData has no attributes, comments or processing instructions, so these tests are always
	 * false.
	 */
	public boolean hasAttributes(Object node, int prefixType, Name prefixOrUri, int nodetestType, Name nodetestName) throws WMDocumentException { return false; }
	public boolean hasCommentChildren(Object parent) throws WMDocumentException { return false; }
	public boolean hasPIChildren(Object parent) throws WMDocumentException { return false; }

	/**
	* @see com.wm.lang.xql.IDataModel#hasElementChildren(Object)
	*/
	public boolean hasChildren(Object node) throws WMDocumentException
	{
		// Every child counts as an element child here.
		return this.hasElementChildren(node);
	}

	/**
	* @see com.wm.lang.xql.IDataModel#hasElementChildren(Object, int, Name, int, Name)
	*/
	public boolean hasElementChildren(Object parent) throws WMDocumentException
	{
		// Returns true at the first non-null value. The cursor is destroyed on both exits.
		if(parent instanceof IData)
		{
			IDataCursor cursor = ((IData)parent).getCursor();

			while(cursor.next())
			{
				if(cursor.getValue() != null)
				{
					cursor.destroy();
					return true;
				}
			}

			cursor.destroy();
			return false;
		}
		else if(parent instanceof IData[])
		{
			IData ids[] = (IData[])parent;
			int idsLimit = ids.length;
			
			for(int i = 0; i < idsLimit; i++)
			{
				Object value = ids[i];

				// One non-null element is enough. An array of only nulls has no children.
				if(value != null)
					return true;
			}
			
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	* @see com.wm.lang.xql.IDataModel#hasElementChildren(Object, int, Name, int, Name)
	*/
	public boolean hasElementChildren(
		Object parent,
		int prefixType,
		Name prefixOrUri,
		int nodetestType,
		Name nodetestName
	)
	throws WMDocumentException
	{
		// Follows the filtering of the named addElementChildren: only prefix types 1 and 2 can
		// match, and an IData[] parent never matches a named test. True as soon as a key equals
		// the name and its value is non-null.
		switch(prefixType)
		{
			case 1 :
			case 2 :
				switch(nodetestType)
				{
					// any name: same as any element child
					case 6 :
					{
						return hasElementChildren(parent);
					}

					// a non-null child whose key equals the requested name
					default :
					{
						if(parent instanceof IData)
						{
							IDataCursor cursor = ((IData)parent).getCursor();
							
							while(cursor.next())
							{
								if(cursor.getKey().equals(nodetestName.toString()) && cursor.getValue() != null)
								{
									cursor.destroy();
									return true;
								}
							}
							
							cursor.destroy();
							return false;
						}

						return false;
					}
				}

			// no results from any other type of prefix
			default :
			{
			}
		}

		// Reached only for prefix types other than 1 and 2.
		return false;		
	}
	
	/**
	 * True only when an IData holds at least one String value; arrays and leaves have no text
	 * children.
	 */
	public boolean hasTextChildren(Object parent) throws WMDocumentException
	{
		if(parent instanceof IData)
		{
			IDataCursor cursor = ((IData)parent).getCursor();
			
			while(cursor.next())
			{
				Object value = cursor.getValue();
				
				if((value != null) && (value instanceof String))
				{
					cursor.destroy();
					return true;
				}
			}
			
			cursor.destroy();
		}
		
		return false;
	}
	
	/**
	 * Region containment cannot be tested on IData, so this always throws.
	 */
	public boolean containsRegion(Object ancestorDoc, Object leftN, boolean isMinClosed, Object rightN, boolean isMaxClosed) throws WMDocumentException
	{
		throw new WMDocumentException(
			XqlExceptionBundle.class,
			XqlExceptionBundle.IDATA_REGION_UNSUPPORTED,
			"");
	}
	/**
	 * IData is never HTML, and it has no ID index, so getNodeById returns null.
	 */
	public boolean isHtml(Object node) throws WMDocumentException { return false; }

	public Node getNodeById(QueryContext host, String targetID) throws WattEvaluationException, WMDocumentException { return null; }

	/**
	 * Numbers the children of parent in preorder, starting at index, and returns the next unused
	 * number. Each child takes one number before its own subtree is numbered. Null-valued entries
	 * still use a number. parents holds the path of ancestors from the root to this node.
	 */
	int assignChildPositions(List parents, IData parent, int index) throws WattEvaluationException
	{
		parents.addElement(parent);

		IDataCursor cursor = parent.getCursor();

		// The array is sized by the entry count so that positions[i] follows the cursor order used
		// by the child-adding methods.
		int childLimit = IDataUtil.size(cursor);
		
		if(childLimit > 0)
		{
			int[] positions = new int[childLimit];
			Object child = null;
			
			for(int i = 0; cursor.next(); i++)
			{
				positions[i] = index++;

				child = cursor.getValue();
				if(child != null)
				{
					// A child already on the ancestor path would make the walk endless, so the
					// walk stops here with an exception.
					if(parents.contains(child))
						failDueToRecursion(parents, child);
					
					if(child instanceof IData)
						index = assignChildPositions(parents, (IData)child, index);
					else if(child instanceof IData[])
						index = assignChildPositions(parents, (IData[])child, index);
				}
			}

			// Only parents with at least one child are stored. Lookups for empty parents return
			// null.
			childPositionsHash.put(parent, positions);
		}

		cursor.destroy();
		
		// The node is removed after its subtree is done, so parents again holds only the ancestors
		// of the next sibling.
		parents.removeLastElement();
		
		return index;
	}

	/**
	 * Array version: element i gets a number, then its subtree is numbered. Null elements use a
	 * number but are not entered. The do-while is entered only when the array is non-empty.
	 */
	int assignChildPositions(List parents, IData[] parent, int index) throws WattEvaluationException
	{
		parents.addElement(parent);

		int childLimit = parent.length;
		
		if(childLimit > 0)
		{
			int[] positions = new int[childLimit];
			IData child = null;
			int i = 0;
			
			do
			{
				child = parent[i];
				positions[i++] = index++;
				if(child != null)
				{
					if(parents.contains(child))
						failDueToRecursion(parents, child);
					
					index = assignChildPositions(parents, child, index);
				}
			}while(i < childLimit);

			childPositionsHash.put(parent, positions);
		}
		
		parents.removeLastElement();
		
		return index;
	}
	
	/**
	 * The repeated node is appended so that the path in the message ends at the repeat. This
	 * method always throws.
	 */
	void failDueToRecursion(List parents, Object parent) throws WattEvaluationException
	{
		parents.addElement(parent);

		throw new WattEvaluationException(
			XqlExceptionBundle.class,
			XqlExceptionBundle.IDATA_HAS_RECURSION,
			"",
			buildQueryFromList(parents));
	}

	
	// return a concatenation of xpaths from the root (index 0) to the tip (index n) that specify the location of the tip
	public static String buildQueryFromList(List parents)
	{
		// Assumes the list runs from the root to the tip.
		return buildQueryFromList(parents, true);
	}
	
	/**
	 * Each adjacent pair must be a parent and one of its direct children, because the child is
	 * searched for by identity. With rootIsFirst false, the list runs from tip to root, and the
	 * steps are emitted starting from the tip.
	 */
	public static String buildQueryFromList(List parents, boolean rootIsFirst)
	{
		StringBuffer query = new StringBuffer();

		for(int i = 0; i < parents.size() - 1; i++)
		{
			Object parent = null;
			Object child = null;
			
			if(rootIsFirst)
			{
				parent = parents.elementAt(i);
				child = parents.elementAt(i+1);
			}
			else
			{
				parent = parents.elementAt(i+1);
				child = parents.elementAt(i);
			}
			
			if(parent instanceof IData[])
			{
				IData[] ids = (IData[])parent;
				int j = 0;
				
				while(ids[j] != child)
					j++;
				
				query.append(new StringBuffer().append("/*[").append(j).append("]").toString());
			}
			else
			{
				IDataCursor cursor = ((IData)parent).getCursor();

				// The scan stops on the entry holding this exact child object, and its key becomes
				// the step name.
				while(cursor.next())
				{
					if(cursor.getValue() == child)
						break;
				}
				
				// idx counts keys with the same name up to and including the child, starting from
				// -1, so the index is zero-based. Example: keys a, b, a with the child under the
				// second a gives "/a[1]".
				int idx = -1;
				String name = cursor.getKey();
				
				// The cursor is rewound because the first scan left it at the child.
				cursor.first();

				do
				{
					String curr = cursor.getKey();

					if((name == curr) || (name.equals(curr)))
						idx++;
					if(cursor.getValue() == child)
						break;
				}
				while(cursor.next());
				
				query.append(new StringBuffer().append("/").append(name).append("[").append(idx).append("]").toString());
				cursor.destroy();
			}
		}
		
		return query.toString();
	}
}
