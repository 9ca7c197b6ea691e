package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * The abstract class that implements the recursive descent methods shared by
 * descendant expressions.
 */
abstract class ParsedRecursiveDescender extends ParsedExpression {

	int resultType;
	ParsedExpression descentOperand;
	
	ParsedRecursiveDescender (ParsedExpression descentOperand) {
		this.descentOperand = descentOperand;
		// getResultType is virtual and runs before subclass constructors finish; subclasses must
		// compute it from descentOperand, which is already assigned here.
		resultType = getResultType();
	}
	
	/**
	 * Depth-first search over descendants of refNode, stopping at the first node for which
	 * descentOperand is true; refNode is reassigned to each child and restored after each
	 * operand call, which may change it.
	 */
	boolean descendForBoolean (QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		ObjectModel model = cx.getModel();
		ResultSet children = cx.getResultSet();
		
		model.addChildren (refNode.getNode(), children);
		// Every return path hands the borrowed children set back to the context pool.
		if (children != null) {
			ParsedExpression operand = descentOperand;
			int childCount = children.getSize();
			
			ReferenceNode saveRefNode = cx.getReferenceNode();
			for (int index = 0; index < childCount; ++index) {
				refNode.assign (children, index);
				refNode.getMembers (saveRefNode);
				if (operand.getBoolean (cx, refNode)) {
					cx.putReferenceNode (saveRefNode);
					cx.putResultSet (children);
					return true;
				}
				refNode.setMembers (saveRefNode);
				if (descendForBoolean (cx, refNode)) {
					cx.putReferenceNode (saveRefNode);
					cx.putResultSet (children);
					return true;
				}
			}
			cx.putReferenceNode (saveRefNode);
			cx.putResultSet (children);
			return false;
		} else {
			return false;
		}
	}
	
	void descendForSubsets (QueryContext cx, ReferenceNode refNode, List subsets, int depthOfRefNode) throws WattEvaluationException, WMDocumentException {
		ObjectModel model = cx.getModel();
		ResultSet children = cx.getResultSet();
		
		// The child set is read for its size before the null check, so a null set would fail here
		// rather than in the check.
		model.addChildren (refNode.getNode(), children);
		int childCount = children.getSize();
		if (children != null && childCount > 0) {
			ParsedExpression operand = descentOperand;
			ResultSet subset;
			
			// Get the result set for the current location in the node graph
			if (depthOfRefNode == subsets.size()) {
				subset = cx.getResultSet();
				subsets.addElement (subset);
			} else
				subset = (ResultSet) subsets.elementAt (depthOfRefNode);
			
			ReferenceNode saveRefNode = cx.getReferenceNode();
			// Go through the children, descending the graph for each one
			for (int index = 0; index < childCount; ++index) {
				refNode.assign (children, index);
				// refNode members are saved before each operand call and restored after it and
				// after recursion, since both may change them.
				refNode.getMembers (saveRefNode);
				operand.addToResults (cx, refNode, subset);
				refNode.setMembers (saveRefNode);
				descendForSubsets (cx, refNode, subsets, depthOfRefNode + 1);
				refNode.setMembers (saveRefNode);
			}
			cx.putReferenceNode (saveRefNode);
			cx.putResultSet (children);
		}
	}
	
	/**
	 * Frees a list of result sets, presumably allocated by descendForSubsets().
	 */
	void freeSubsets (QueryContext cx, List subsets) {
		// Returns every set still in the list to the pool, last to first; an empty list does
		// nothing.
		for (int i = subsets.size(); i-- != 0;)
			cx.putResultSet ((ResultSet) subsets.elementAt (i));
	}
	
	/**
	 * Merges a list of result sets and removes the merged result from the list.
	 */
	ResultSet mergeSubsets (List resultSubsets) {
		int listIndex = resultSubsets.size();
		
		if (listIndex == 0)
			return emptySet;
			
		// Folds from the deepest level back to depth 0, keeping duplicates; the merged set is
		// removed from the list so freeSubsets does not return it to the pool with the rest.
		ResultSet results = (ResultSet) resultSubsets.elementAt (--listIndex);
		while (--listIndex >= 0) {
			results = ResultSet.mergeKeepDups (results, (ResultSet) resultSubsets.elementAt (listIndex));
		}
		resultSubsets.removeElement (results);
		
		return results;
	}
}
