package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Creates a region from full tree. 
 * The region lies between the nodes found by the start and end queries.
 */
public class CreateRegion implements ValuesCodable {
       /** 
	 * The node to apply the query.
	 */
	Object node;
	
	/**
	 * The name of the region to bind to the specified location.
	 */
	String regionName;
	
	/**
	 * The query stored as text for the startQueryType.
	 */
	String startQuery;
	
	/**
	 * The query type of startQuery.
	 */
	String startQueryType;
	
	/**
	 * True signifies that the startQuery includes the result node.
	 */
	boolean startInclude;
	
	/**
	 * The endQuery to apply the TreeExpression query.
	 */
	String endQuery;
	
	/**
	 * The endQueryType to apply the endQuery to the full tree.
	 */
	String endQueryType;
	
	/**
	 * True signifies that the endQuery includes the result node.
	 */
	boolean endInclude;
	
	/**
	 * This returns null for null input, so callers must check the result.
	 */
	public static CreateRegion create(Values vals) {
		if (vals == null)
			return null;
		return new CreateRegion(vals);
	}

	private CreateRegion(Values vals) {
		setValues(vals);
	}

	public CreateRegion(Object node, String regionName, String startQuery,
			String startQueryType, boolean startInclude,
			String endQuery, String endQueryType, 
			boolean endInclude) {
		this.node = node;
		this.regionName = regionName;
		this.startQuery = startQuery;
		this.startQueryType = startQueryType;
		this.startInclude = startInclude;
		this.endQuery = endQuery;
		this.endQueryType = endQueryType;
		this.endInclude = endInclude;
	}

	/**
	 * Get the node object.
	 * @return Object node
	 */
	public Object getNode() {
		return node;
	}
	
	/**
	 * Get the start query.
	 * @return String startQuery
	 */
	public String getStartQuery() {
		return startQuery;
	}
	
	/**
	 * Get the start queryType.
	 * @return String startQueryType
	 */
	public String getStartQueryType() {
		return startQueryType;
	}
	
	/**
	 * Get startInclude.
	 * @return boolean startInclude
	 */
	public boolean getStartInclude() {
		return startInclude;
	}

	/**
	 * Get the end query.
	 * @return String endQuery
	 */
	public String getEndQuery() {
		return endQuery;
	}

	/**
	 * Get the end queryType.
	 * @return String endQueryType
	 */
	public String getEndQueryType() {
		return endQueryType;
	}
	
	/**
	 * Get endInclude.
	 * @return boolean endInclude
	 */
	public boolean getEndInclude() {
		return endInclude;
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#getValues()
	 */
	public Values getValues() {
		// Booleans are written as "true"/"false" strings so setValues can read them back with a
		// null-tolerant compare.
		Object o[][] = { { "node", node },
			{ "regionName", regionName },
			{ "startQuery", startQuery },
			{ "startQueryType", startQueryType },
			{ "startInclude", (startInclude ? "true" : "false") },
			{ "endQuery", endQuery },
			{ "endQueryType", endQueryType },
			{ "endInclude", (endInclude ? "true" : "false") },
				
				  };
		return new Values(o);
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
	 */
	public void setValues(Values vals) {
		if (vals == null)
			return;
		
		node = vals.get("node");
		regionName = vals.getString("regionName");
		startQuery = vals.getString("startQuery");
		startQueryType = vals.getString("startQueryType");
		endQuery = vals.getString("endQuery");
		endQueryType = vals.getString("endQueryType");

		// A missing or unrecognized value reads as false.
		String tmp = vals.getString("startInclude");
		
		startInclude = (tmp != null) && tmp.equalsIgnoreCase("true");
				
		tmp = vals.getString("endInclude");
		endInclude = (tmp != null) && tmp.equalsIgnoreCase("true");

	}


	/**
	 * Using this CreateRegion object, bind the region to the node tree.
	 */
	public Object bindRegion() throws Exception {
		Object args[] = { regionName };

		if (this.startQueryType == null) 
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGION_BIND_REGION_1,
							"",
							args);

		if (this.startQuery == null) 
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGION_BIND_REGION_2,
							"",
							args);

		if (this.endQueryType == null) 
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGION_BIND_REGION_3,
							"",
							args);

		if (this.endQuery == null) 
			throw new LocalizedException(
					ClientExceptionBundle.class,
							ClientExceptionBundle.CREATE_REGION_BIND_REGION_4,
							"",
							args);

		
		Values nsDecls = null;     // no namespace declarations
		
		// get the actual Node
		Node tree = (Node)node;
		
		// find the start node
		TreeExpression query = TreeExpression.create(startQueryType, startQuery, nsDecls);
		Node startResult = query.getNode(tree);
		// find the end node
		query = TreeExpression.create(endQueryType, endQuery, nsDecls);
		Node endResult = query.getNode(tree);
		
		// get the Document associated with the Node
		Document doc = tree.getDocument();
		// create a region of the Document and any children
		return doc.getRegionNode(startResult, startInclude, endResult, endInclude);
	}

	
	
}
