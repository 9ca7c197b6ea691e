/*
 * Evaluates a reference expression against a Node tree and returns a string, a node, or an array
 * or table of either. Each getter builds an ORNObjectRef through getObjectRef and asks it for a
 * table of matched nodes. Node getters return those nodes, swapping in reference nodes for non-XML
 * trees. String getters read a property on each node, trying attributes first and then keywords
 * such as TEXT or INDEX. The WithIdentities variants also leave node positions in the identities
 * field, and getBestResultsWithIdentities chooses the result shape and records it in
 * bestResultType. Static helpers find a node's ancestor path by position and turn it into an
 * absolute reference string.
 */
package com.wm.lang.widl;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.TreeExpression;
import com.wm.lang.xql.VariableUtils;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

public class ORNReference extends TreeExpression
{
	String	expression;				// reference object expression
	/**
	 * Last reference built by getObjectRef, kept only when the expression has no variables; it is
	 * reused, as a clone, only for a request of the same type.
	 */
	ORNObjectRef cachedRef;
	/**
	 * Reference used by getPropertyArray to read a property's type value, cached under the same
	 * no-variables rule as cachedRef.
	 */
	ORNObjectRef cachedTypeRef;

	boolean	hasVariables;		// does the expression have variables?
	Object identities;			// positions of the matched elements from the last call
	String bestResultType;		// stores the type of result from the last
								//	getBestResultsWithIdentities call

	static TreeExpression create ( String text ) throws WattException
	{
		return new ORNReference ( text );
	}
	
	/**
	 * Gives null instead of throwing when the constructor rejects the text, for example when it is
	 * blank.
	 */
	static TreeExpression createIfNotName ( String text, TreeExpression oldExpr )
	{
		try
		{
			return create ( text );
		}
		catch ( WattException x )
		{
			return null;
		}
	}
	
	/**
	 * The expression is trimmed before the emptiness check, so whitespace-only text is rejected
	 * like null. The hasVariables flag set here decides whether getObjectRef and getObjectTypeRef
	 * may cache what they build.
	 */
	public ORNReference ( String expression )
		throws	WattException
	{
		if ( expression == null )
			throw new WattExpressionException ( "Expression is empty" );

		expression = expression.trim();

		if ( expression.length() == 0 )
			throw new WattExpressionException ( "Expression is empty" );

		this.hasVariables = VariableUtils.hasVariables ( expression );
		this.expression = expression;
	}

	public ORNReference ( Node node )
		throws	WattException, WMDocumentException
	{
		// The node's text as data becomes the expression, so the same trimming and empty checks
		// apply.
		this ( node.getTextAsData() );
	}

	public String getExpression()
	{
		return this.expression;
	}

	/**
	 * With no variables the same instance is returned unchanged; otherwise the expansion becomes a
	 * new reference, which throws if it trims to empty.
	 */
	public TreeExpression getSubstitution ( Values variables )
		throws	WattException
	{
		if ( !hasVariables )
			return this;

		String expansion = VariableUtils.substitute ( expression, variables );

		// This is an identity test, not equals: only when substitute hands back the very same
		// String is this instance reused.
		if ( expansion == expression )
			return this;

		return new ORNReference ( expansion );
	}

	public String toString()
	{
		return "<ORNReference: " + expression + ">";
	}

	/**
	 * The tree node is both the starting point of the lookup and the document that the REFERENCE
	 * and INDEX keywords measure against.
	 */
	public String getString ( Object tree )
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;
		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			oref = getObjectRef(expression, ORNObjectRef.PROPERTY, node.isXML());

			return getProperty(oref, node, expression, node);
		}
		throw new WattEvaluationException ( "Tree type not supported" );
	}

	/**
	 * Returns the same value as getString. Afterwards identities holds the position, as a string,
	 * of the node that holds the property, or null if the value or that node is missing.
	 */
	public String getStringWithIdentities(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		identities = null;

		if (tree instanceof Node)
		{
			Node rNode;
			String res;
			String saveExpression;
			Node node = (Node)tree;
			boolean isXML = node.isXML();

			saveExpression = expression;

			oref = getObjectRef(expression, ORNObjectRef.PROPERTY, isXML);

			res = getProperty(oref, node, expression, node);

			if (res != null)
			{
				node = (Node)tree;
				// The string reference finds the node that holds the property.
				oref = getObjectRef(saveExpression, ORNObjectRef.PROPERTY, isXML);

				rNode = getObject(oref, node);

				if (rNode != null)
				{
					String pos = new String(Integer.toString(rNode.getPosition()));
					identities = pos;
				}
			}

			return res;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * A single-step reference reads the property array directly from the tree node. Otherwise row
	 * 0 of the node table is used. If the reference denotes a property array, the whole array
	 * comes from the first matched node. Otherwise each matched node yields one string, the first
	 * element of its property array, with null for a missing node or value. For example, three
	 * matches where the second lacks the property give {a, null, c}.
	 */
	public String[] getStringArray(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			oref = getObjectRef(expression, ORNObjectRef.PROPERTY, node.isXML());

			if (oref.size() == 1) {
				return getPropertyArray(oref, node, node);
			}
			else
			{
				Node[] o = getObjectArray(oref, node);

				if (o == null)
					return null;

				if (oref.isPropArray())
					return getPropertyArray(oref, o[0], node);
				else
				{
					String[] sol = new String[o.length];
					String[] temp = null;

					for (int i = 0; i<sol.length; i++)
					{
						if (o[i] != null)
						{
							temp = getPropertyArray(oref, o[i], node);

							if (temp != null && temp.length > 0)
								sol[i] = temp[0];
							else
								sol[i] = null;
						}
						else
							sol[i] = null;
					}

					return sol;
				}
			}

		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * Returns the same results as getStringArray. identities is set only in the per-node branch,
	 * to position strings aligned with the result; the single-step and property-array branches
	 * leave it null.
	 */
	public String[] getStringArrayWithIdentities(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;

			identities = null;
			oref = getObjectRef(expression, ORNObjectRef.PROPERTY, node.isXML());

			if (oref.size() == 1) 
			{
				return getPropertyArray(oref, node, node);
			}
			else
			{
				Node[] o = getObjectArray(oref, node);

				if (o == null)
					return null;

				if (oref.isPropArray())
					return getPropertyArray(oref, o[0], node);
				else
				{
					String[] sol = new String[o.length];
					String[] temp = null;

					for (int i = 0; i<sol.length; i++)
					{
						if (o[i] != null)
						{
							temp = getPropertyArray(oref, o[i], node);

							if (temp != null && temp.length > 0)
								sol[i] = temp[0];
							else
								sol[i] = null;
						}
						else
							sol[i] = null;
					}
					String[] pos = new String[o.length];
					for (int i = 0; i < o.length; i++)
					{
						if (o[i] != null)
							pos[i] = new String(Integer.toString(o[i].getPosition()));
					}
					identities = pos;

					return sol;
				}
			}

		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * A single-step reference is treated as a 1x1 table holding the tree node itself. For a
	 * property array, each node in row 0 yields one result row, so rows can differ in length.
	 * Otherwise the result has the node table's shape, with width taken from row 0, and each cell
	 * holds the first property value or null.
	 */
	public String[][] getStringTable(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			oref = getObjectRef(expression, ORNObjectRef.PROPERTY, node.isXML());

			Node[][] o;

			if (oref.size() == 1) 
			{
				o = new Node[1][1];
				o[0][0] = node;
			}
			else
			{
				o = getObjectTable(oref, node);
			}

			if (o == null)
				return null;

			String[][] sol = null;
			String[] temp = null;

			if (oref.isPropArray())
			{
				sol = new String[o[0].length][];
				for (int i = 0; i<o[0].length; i++)
				{
					sol[i] = getPropertyArray(oref, o[0][i], node);
				}

				return sol;
			}
			else
			{
				sol = new String[o.length][o[0].length];

				for (int i = 0; i<o.length; i++)
				{
					for (int j = 0; j<o[0].length; j++)
					{
						if (o[i][j] != null)
						{
							temp = getPropertyArray(oref, o[i][j], node);

							if (temp != null && temp.length > 0)
								sol[i][j] = temp[0];
							else
								sol[i][j] = null;
						}
						else
							sol[i][j] = null;
					}
				}

				return sol;
			}

		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * Returns the same strings as getStringTable and stores matching position strings in
	 * identities.
	 */
	public String[][] getStringTableWithIdentities(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;

			identities = null;
			oref = getObjectRef(expression, ORNObjectRef.PROPERTY, node.isXML());

			Node[][] o;

			if (oref.size() == 1) 
			{
				o = new Node[1][1];
				o[0][0] = node;
			}
			else
			{
				o = getObjectTable(oref, node);
			}

			if (o == null)
				return null;

			String[][] sol = null;
			String[] temp = null;

			if (oref.isPropArray())
			{
				sol = new String[o[0].length][];
				for (int i = 0; i<o[0].length; i++)
				{
					sol[i] = getPropertyArray(oref, o[0][i], node);
				}
				// The position table is shaped like the node table, but only row 0 is filled, with
				// the positions of the nodes whose property arrays form the result rows.
				String[][] pos = new String[o.length][o[0].length];
				for (int i = 0; i < o[0].length; i++)
				{
					if (o[0][i] != null)
						pos[0][i] = new String(Integer.toString(o[0][i].getPosition()));
				}
				identities = pos;

				return sol;
			}
			else
			{
				sol = new String[o.length][o[0].length];

				for (int i = 0; i<o.length; i++)
				{
					for (int j = 0; j<o[0].length; j++)
					{
						if (o[i][j] != null)
						{
							temp = getPropertyArray(oref, o[i][j], node);

							if (temp != null && temp.length > 0)
								sol[i][j] = temp[0];
							else
								sol[i][j] = null;
						}
						else
							sol[i][j] = null;
					}
				}

				// Positions line up cell for cell with the string result; cells without a node
				// stay null.
				String[][] pos = new String[o.length][o[0].length];
				for (int i = 0; i < o.length; i++)
				{
					for (int j = 0; j < o[0].length; j++)
					{
						if (o[i][j] != null)
							pos[i][j] = Integer.toString(o[i][j].getPosition());
					}
				}
				identities = pos;

				return sol;
			}

		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * For non-XML trees the matched node is replaced by its reference node; XML trees get the
	 * matched node itself. Gives null when nothing matches.
	 */
	public Node getNode(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			oref = getObjectRef(expression, ORNObjectRef.OBJECT, node.isXML());

			Node n = getObject(oref, node);

			if (n != null)
			{
				Node tmp = getObject(oref, node);

				if ( tmp != null && !node.isXML() )
					return tmp.getReferenceNode();
				else
					return tmp;
			}
			else
				return null;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * identities holds the position of the node actually returned, which for non-XML trees is
	 * taken after the switch to the reference node.
	 */
	public Node getNodeWithIdentities(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node res;
			Node node = (Node)tree;
			boolean isXML = node.isXML();

			identities = null;
			oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);

			res = getObject(oref, node);

			if (res != null && !isXML)
				res = res.getReferenceNode();

			if (res != null)
			{
				String pos = new String(Integer.toString(res.getPosition()));
				identities = pos;
			}

			return res;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * Copies row 0 of the object table into a new array; for non-XML trees each entry becomes its
	 * reference node, and null entries stay null.
	 */
	public Node[] getNodeArray(Object tree) 
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			boolean isXML = node.isXML();
			oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
			Node[] o = getObjectArray(oref, node);
			Node[] e;

			if (o == null)
				return null;

			e = new Node[o.length];

			if (isXML)
			{
				for (int i = 0; i<o.length; i++)
					e[i] = o[i];
			}
			else
			{
				for (int i = 0; i<o.length; i++)
				{
					if ( o[i] != null )
						e[i] = o[i].getReferenceNode();
				}
			}

			return e;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * Positions in identities come from the matched nodes, not from the reference nodes returned
	 * for non-XML trees.
	 */
	public Node[] getNodeArrayWithIdentities(Object tree) 
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			identities = null;
			boolean isXML = node.isXML();
			oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
			Node[] o = getObjectArray(oref, node);
			Node[] e;

			if (o == null)
				return null;

			e = new Node[o.length];

			if (isXML)
			{
				for (int i = 0; i<o.length; i++)
					e[i] = o[i];
			}
			else
			{
				for (int i = 0; i<o.length; i++)
				{
					if ( o[i] != null )
						e[i] = o[i].getReferenceNode();
				}
			}

			String[] pos = new String[o.length];
			for (int i = 0; i < o.length; i++)
			{
				if (o[i] != null)
					pos[i] = new String(Integer.toString(o[i].getPosition()));
			}
			identities = pos;

			return e;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * The copy is sized by the width of row 0, and each row is copied up to its own length.
	 */
	public Node[][] getNodeTable(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			boolean isXML = node.isXML();
			oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);

			Node[][] o = getObjectTable(oref, node);
			Node[][] e;

			if (o == null)
				return null;

			e = new Node[o.length][o[0].length];

	        if ( isXML )
	        {
	            for ( int i = 0; i<o.length;i++ )
	            {
	                for ( int j = 0; j<o[i].length;j++ )
                        e[i][j] = o[i][j];
                }
            }
	        else
	        {
	            for ( int i = 0; i<o.length;i++ )
	            {
	                for ( int j = 0; j<o[i].length;j++ )
	                {
						if ( o[i][j] != null )
							e[i][j] = o[i][j].getReferenceNode();
                    }
                }
            }

			return e;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * As in getNodeArrayWithIdentities, positions are read from the matched nodes before the
	 * reference-node swap.
	 */
	public Node[][] getNodeTableWithIdentities(Object tree)
		throws WattException, WMDocumentException
	{
		ORNObjectRef oref;

		if ( tree instanceof Node )
		{
			Node node = (Node)tree;
			boolean isXML = node.isXML();
			identities = null;
			oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);

			Node[][] o = getObjectTable(oref, node);
			Node[][] e;

			if (o == null)
				return null;

			e = new Node[o.length][o[0].length];

	        if ( isXML )
	        {
	            for ( int i = 0; i<o.length;i++ )
	            {
	                for ( int j = 0; j<o[i].length;j++ )
                        e[i][j] = o[i][j];
                }
            }
	        else
	        {
	            for ( int i = 0; i<o.length;i++ )
	            {
	                for ( int j = 0; j<o[i].length;j++ )
	                {
						if ( o[i][j] != null )
							e[i][j] = o[i][j].getReferenceNode();
                    }
                }
            }

			String[][] pos = new String[o.length][o[0].length];
			for (int i = 0; i < o.length; i++)
			{
				for (int j = 0; j < o[i].length; j++)
				{
					if (o[i][j] != null)
						pos[i][j] = new String(Integer.toString(o[i][j].getPosition()));
				}
			}
			identities = pos;

			return e;
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	/**
	 * Holds whatever the last WithIdentities call left: a String, a String[] or a String[][] of
	 * node positions shaped like that result, or null.
	 */
	public Object getIdentities()
	{
		return identities;
	}

	/**
	 * First evaluates an OBJECT reference; for non-XML trees the search starts from the tree's
	 * reference node. If nothing matches, it retries as a PROPERTY reference: XML trees evaluate a
	 * new property table, and non-XML trees call getStringTableWithIdentities on the original
	 * tree. The shape of the table found then selects the matching WithIdentities getter, which
	 * runs again on the original tree and sets identities.
	 */
	public Object getBestResultsWithIdentities ( Object tree )
		throws WattException
	{
		ORNObjectRef oref;
		Object[][] o;

		if ( tree instanceof Node )
		{
			int resType = ORNObjectRef.OBJECT;
			Node node = (Node)tree;
			identities = null;
			boolean isXML = node.isXML();

			if ( !isXML )
			{
				node = node.getReferenceNode();
			}
			oref = getObjectRef(expression, resType, isXML);
			o = getObjectTable(oref, node);

			if (o == null)
			{
				resType = ORNObjectRef.PROPERTY;

				// Invalidate the cache so a fresh reference is built
				// for the string result type.
				if ( isXML )
				{
					// Clearing the cache makes the next getObjectRef call build a fresh reference
					// rather than clone the OBJECT one.
					cachedRef = null;
					oref = getObjectRef(expression, resType, isXML);
					o = getObjectTable(oref, node);
				}
				else
				{
					cachedRef = null;
					o = getStringTableWithIdentities(tree);
				}
			}

			if (o == null)
			{
				bestResultType = null;
				return null;
			}
			else
			{
				// Shape rules: more than one row gives a table, exactly one cell gives a single
				// value, and one row with several cells gives an array. For example, a 3x2 table
				// picks the table form, 1x1 picks String, 1x4 picks String[], and one row with no
				// cells throws.
				if (resType == ORNObjectRef.PROPERTY)
				{
					// String stuff
					if (o.length > 1)
					{
						// String[][]
						bestResultType = "String[][]";
						return getStringTableWithIdentities(tree);
					}
					else if (o.length == 1 && o[0].length == 1)
					{
						// String
						bestResultType = "String";
						return getStringWithIdentities(tree);
					}
					else if (o[0].length > 1)
					{
						// String[]
						bestResultType = "String[]";
						return getStringArrayWithIdentities(tree);
					}
					else
						throw new WattEvaluationException("getBestResultWithIdentities unknown result size");
				}
				else
				{
					// Node stuff
					if (o.length > 1)
					{
						// Node[][]
						bestResultType = "Object[][]";
						return getNodeTableWithIdentities(tree);
					}
					else if (o.length == 1 && o[0].length == 1)
					{
						// Node
						bestResultType = "Object";
						return getNodeWithIdentities(tree);
					}
					else if (o[0].length > 1)
					{
						// Node[]
						bestResultType = "Object[]";
						return getNodeArrayWithIdentities(tree);
					}
					else
						throw new WattEvaluationException("getBestResultWithIdentities unknown result size");
				}
			}
		}
		throw new WattEvaluationException ("Tree type not supported");
	}

	public String getBestResultType()
	{
		return bestResultType;
	}

	/**
	 * Returns the first cell of the object table, or null when the reference matches nothing.
	 */
	private Node getObject(ORNObjectRef ref, Node node)
		throws WattException, WMDocumentException
	{
		Node[][] e = ref.getObjectTable(node);

		if (e == null)
			return null;

		return e[0][0];
	}

	/**
	 * Returns row 0 of the object table, or null when there is no table.
	 */
	private Node[] getObjectArray(ORNObjectRef ref, Node node)
		throws WattException, WMDocumentException
	{
		Node[][] e = ref.getObjectTable(node);

		if (e == null)
			return null;

		return e[0];
	}

	private Node[][] getObjectTable(ORNObjectRef ref, Node node)
		throws WattException, WMDocumentException
	{
		return ref.getObjectTable(node);
	}

	/**
	 * Reads in two stages. The ref names a property type, and that type's value is read from the
	 * node through the cached type reference, using type code 1. ref.getPropArray then splits that
	 * value into the result. Gives null when there is no type name or no value.
	 */
	private String[] getPropertyArray(ORNObjectRef ref, Node node, Node doc)
		throws WattException, WMDocumentException
	{
		ORNObjectRef typeRef;
		String type;

		type = ref.getPropType();

		if (type == null)
			return null;

		typeRef = getObjectTypeRef(type, 1, node.isXML());

		String src = getProperty(typeRef, node, type, doc);

		if (src == null)
			return null;

		return ref.getPropArray(src);
	}

	/**
	 * Counts, from zero, the earlier element siblings that share the node's local name and prefix,
	 * skipping non-element and non-query-returnable children. The parent comes from the path:
	 * entry 0 is the node and entry 1 its parent, and a path of size one or less means the parent
	 * is doc. For example, siblings a, b, a before the node a give 2.
	 */
	private static int getIndex(Node doc, Node node)
		throws WMDocumentException
	{
		int iCtr = 0;
		Node sibling;
		Node parent = null;
		List path = new List();

		getNodePath(doc, node.getPosition(), path);

		if (path.size() > 1)
			parent = (Node)path.elementAt(1);
		else
			parent = doc;

		for (sibling = parent.getFirstChild(); sibling != null && sibling != node; sibling = parent.getNextSiblingOfChild(sibling))
		{
			if (sibling.getNodeType() != Node.ELEMENT_NODE
					|| sibling.isQueryReturnable() == false)
				continue;

			// Prefixes match when both are the same object, which covers both being null, or when
			// they are equal.
			if (node.getLocalName() != null
					&& node.getLocalName().equals(sibling.getLocalName())
					&& (node.getNamespacePrefix() == sibling.getNamespacePrefix()
					|| (node.getNamespacePrefix() != null
					&& node.getNamespacePrefix().equals(sibling.getNamespacePrefix())))) {
				iCtr++;
			}
		}

		return (iCtr);
	}

	/**
	 * Returns the value of the first attribute whose prefix matches (both null, or equal) and
	 * whose local name is equal, or null if there is none.
	 */
	public static String getAttributeValueByPrefix(Node node, Name prefix, Name localname)
	{
		for (Attribute attr = node.getFirstAttribute(); attr != null; attr = attr.getNext())
		{
			if (((attr.getNamespacePrefix()==null && prefix==null)||
					(attr.getNamespacePrefix()!=null && prefix!=null && attr.getNamespacePrefix().equals(prefix)))
					&& attr.getLocalName().equals(localname))
			{	
				return attr.getValue();
			}
		}
		return null;
	}

	/**
	 * A multi-step reference first resolves the target node and returns the first element of its
	 * property array. A single-step reference reads the named property directly on the node.
	 */
	private String getProperty(ORNObjectRef oref, Node node, String ref, Node doc)
		throws WattException, WMDocumentException
	{
		if (oref.size() > 1) {
			Node o = getObject(oref, node);
			if ( o == null )
				return null;
			else
			{
				String[] res = getPropertyArray(oref, o, doc);

				if (res == null || res.length == 0)
					return null;
				else
					return (res[0]);
			}
		}
		else {
			boolean match = false;
			String res;
			// A bracket suffix such as text[2] is cut to text and flagged, so the bracket part is
			// applied afterwards through oref.getPropArray. A bracket at the very start is not
			// cut.
			int len = ref.indexOf('[');
			if (len > 0) {
				match = true;
				ref = ref.substring(0, len);
			}
			Name prefixName = ParseName.getPrefix(ref);
	        Name localName = ParseName.getLocalName(ref);
	        
			// On non-XML trees the attribute lookup uses the upper-cased local name.
			if ( !node.isXML() )
			{
				localName = Name.create(localName.toString().toUpperCase());
			}
			
			res = getAttributeValueByPrefix(node,prefixName,localName);

			// Keywords are consulted only when no attribute of that name exists, so an attribute
			// named text hides the TEXT keyword. Keywords match case-insensitively, and an unknown
			// name leaves res null.
			if (res == null)
			{
				ref = ref.toUpperCase();
				if (ref.equals("SOURCE") || ref.equals("SRC"))
				{
					StringBuffer sb=new StringBuffer();
					node.appendOriginalMarkup(sb);
					res=  sb.toString();
				}
				else if (ref.equals("TEXT") || ref.equals("VALUE") ||
						ref.equals("TXT") || ref.equals("VAL"))
				{
					res = node.getText();
				}
				else if (ref.equals("ETEXT") || ref.equals("ETXT"))
				{
					res = node.getTextOfChildren();
				}
				else if (ref.equals("REFERENCE") || ref.equals("REF"))
				{
					// Gives the absolute doc.… path of this node inside doc, without a text
					// suffix.
					res = getAbsoluteObjectRef(doc, node, null, false);
				}
				else if (ref.equals("INDEX") || ref.equals("IDX"))
				{
					res = Integer.toString(getIndex(doc, node));
				}
				else if ( ref.equals("TAGTYPE") || ref.equals("TTYPE") )
				{
					// Builds prefix:local, for example x and item give x:item; an empty or null
					// prefix adds no colon.
					if ( node.getNamespacePrefix() != null )
					{
						res = node.getNamespacePrefix().toString();

						if ( res.length()>0 )
						{
							res = res.concat(":");
						}
					}
					else
					{
						res = "";
					}
					res += node.getLocalName().toString();
				}
				else if (ref.equals("TITLE"))
				{
					// TITLE runs a nested reference for the text of the first title element under
					// this node.
					ORNReference query = (ORNReference)ORNReference.create("title[0].text");
					res = query.getString(node);
				}
				else if (ref.equals("URL"))
				{
					res = node.getDocument().getURL();
				}
				else if (ref.equals("CSOURCE") || ref.equals("CSRC"))
				{
					StringBuffer sb=new StringBuffer();
					node.appendGeneratedMarkup(sb);
					res = sb.toString();
				}
			}

			// After a bracket suffix, the first element of the split value replaces res; if the
			// split yields nothing, the whole value is kept.
			if (match) {
				String[] ra = oref.getPropArray(res);

				if (ra != null && ra.length > 0)
					res = ra[0];
			}

			return res;
		}
	}

	/**
	 * Once a reference is cached, later calls for its type ignore ref and isXML and return a
	 * clone, so a caller's changes never reach the cached copy; another type builds a new one.
	 * The reference is cached only when the expression has no variables, because a variable
	 * expression may expand differently on each use. If clone fails, the cached instance itself
	 * is returned.
	 */
	ORNObjectRef getObjectRef ( String ref, int type, boolean isXML )
		throws WattException
	{
		ORNObjectRef oref = this.cachedRef;

		if ( oref == null || oref.type != type )
		{
			oref = new ORNObjectRef ( ref, type, isXML );

			if ( hasVariables == false )
				cachedRef = oref;
		}
		else
		{
			try
			{
				oref = (ORNObjectRef)oref.clone();
			}
			catch ( Exception x )
			{
			}
		}

		return oref;
	}

	/**
	 * Unlike getObjectRef, this cache is not keyed by type. Once set, every call returns a clone
	 * of it, and ref, type and isXML are not consulted. If cloning fails, the cached instance
	 * itself is returned.
	 */
	ORNObjectRef getObjectTypeRef ( String ref, int type, boolean isXML )
		throws WattException
	{
		ORNObjectRef oref = this.cachedTypeRef;

		if ( oref == null )
		{
			oref = new ORNObjectRef ( ref, type, isXML );

			if ( hasVariables == false )
				cachedTypeRef = oref;
		}
		else
		{
			try
			{
				oref = (ORNObjectRef)oref.clone();
			}
			catch ( Exception x )
			{
			}
		}

		return oref;
	}

	/**
	 * A null local name matches any attribute. Without a prefix, only attributes with no namespace
	 * URI qualify; with one, the attribute's prefix must equal it. Returns the first match's
	 * value.
	 */
	private String getAttributeValue(Node node, Name prefixName, Name localName)
	{
		Attribute child = node.getFirstAttribute();
		Name nUri;

		while (child != null)
		{
			if (localName == null || localName.equals("*") || localName.equals(child.getLocalName()))
			{
				if (prefixName == null)
				{
					nUri = child.getNamespaceUri();

					if (nUri == null)
						return child.getValue();
				}
				else
				{
					nUri = child.getNamespacePrefix();

					if (nUri != null && nUri.equals(prefixName))
						return child.getValue();
				}
			}

			child = child.getNext();
		}

		return null;
	}

	/**
	 * Finds the node with position nodeId in the subtree of node, or null. path is filled from the
	 * target upward: entry 0 is the target, then its ancestors, the last being a child of node.
	 * Neither node nor a target equal to node is added. For example, doc > html > body gives
	 * [body, html]. The positional search runs first; on failure path is cleared and a full
	 * traversal runs.
	 */
	public static Node getNodePath(Node node, int nodeId, List path) throws WMDocumentException
	{
		Node result = quicklyGetNodePath(node, nodeId, path);
		if (result == null)
		{
			// the positional search failed, retry with a full traversal
			path.reset();
			result = slowlyGetNodePath(node, nodeId, path);
		}

		return result;
	}

	/**
	 * Relies on child positions increasing in sibling order. It descends only into the last child
	 * whose position does not exceed nodeId, and each level appends its child on the way back up.
	 */
	private static Node quicklyGetNodePath(Node node, int nodeId, List path) throws WMDocumentException
	{
		Node theNode, child;

		if (node == null)
			return null;

		if (node.getPosition() == nodeId)
			return node;

		child = node.getFirstChild();
		if (child == null)
		{
			return null;
		}

		Node lookAhead = node.getNextSiblingOfChild(child);
		// For example, children at positions 5, 9 and 14 with nodeId 11 select the child at 9.
		while (lookAhead != null && nodeId >= lookAhead.getPosition())
		{
			child = lookAhead;
			lookAhead = node.getNextSiblingOfChild(lookAhead);
		}

		if ((theNode = getNodePath(child, nodeId, path)) != null)
		{
			path.addElement(child);
			return theNode;
		}

		return null;
	}

	/**
	 * Depth-first search over every child in order, appending each ancestor on the way back, so
	 * its cost grows with the subtree size.
	 */
	private static Node slowlyGetNodePath(Node node, int nodeId, List path) throws WMDocumentException
	{
		Node theNode, child;

		if (node == null)
		{
			return null;
		}

		if (node.getPosition() == nodeId)
		{
			return node;
		}

		child = node.getFirstChild();

		while (child != null)
		{
			if ((theNode = slowlyGetNodePath(child, nodeId, path)) != null)
			{
				path.addElement(child);
				return theNode;
			}
			
			child = node.getNextSiblingOfChild(child);
		}

		return null;
	}

	/**
	 * Walks the path from its last entry (the outermost) to entry 0 (the target), appending
	 * prefix:local[index]. for each entry and skipping entries without a local name. For example,
	 * [body, html] gives doc.html[0].body[0], lower-cased for non-XML trees. An attribute href
	 * gives doc.html[0].body[0].href, and textQuery gives doc.html[0].body[0].text. An empty path
	 * gives doc, doc.href or doc.text.
	 */
	public static String getAbsoluteObjectRef(Node doc, List v, String attribute,  boolean textQuery) throws WMDocumentException
	{
		String query;
		Node o = null;
		StringBuffer name = new StringBuffer();

		if (v == null)
			return null;

		int vSize = v.size();
		for (int i=vSize; i>0; i--)
		{
			String tmpName;

			o = (Node)v.elementAt(i-1);

			if (o.getLocalName() != null)
			{
				if (o.getNamespacePrefix() != null)
				{
					tmpName = o.getNamespacePrefix().toString();
					if (tmpName.length() > 0)
					{
						tmpName = tmpName.concat(":");
					}
				}
				else
				{
					tmpName = "";
				}
				name.append(tmpName).append(o.getLocalName()).append("[").append(getIndex(doc, o)).append("].");
			}
		}

		// The XML check uses the last entry visited, which is the target node.
		if (v.size() == 0)
			query = "doc";
		else if (o.isXML())
			query = "doc." + name.toString();
		else
			query = "doc." + name.toString().toLowerCase();

		if (attribute != null)
		{
			if (v.size() == 0)
				query = "doc." + attribute;
			else
				query += attribute;
		}
		else if (v.size() == 0)
		{
			if (textQuery)
				query += ".text";
		}
		else
		{
			if (textQuery)
				query += "text";
			else
				query = query.substring(0,query.length()-1);
		}

		return query;
	}

	/**
	 * Gives null when node's position is not found under doc.
	 */
	public static String getAbsoluteObjectRef(Node doc, Node node, String attribute, boolean textQuery) throws WMDocumentException
	{
		List path = new List();

        if (getNodePath(doc, node.getPosition(), path) != null)
        {
			return ORNReference.getAbsoluteObjectRef(doc, path, attribute, textQuery);
        }
        else
            return (null);
	}

	/**
	 * Prints each entry to standard output in path order, target first, with its position and
	 * prefix:local name.
	 */
	public static void dumpNodePath(List path)
	{
		int pSize = path.size();
		for (int iCtr=0; iCtr<pSize; iCtr++)
		{
			Node tmp = (Node)path.elementAt(iCtr);
			System.out.println("ORNReference.dumpNodePath ["+iCtr+"]="+tmp.getPosition()+" '"+tmp.getNamespacePrefix()+":"+tmp.getLocalName()+"'");
		}
	}
}
