/*
 * Parses a dotted reference into a list of step tokens, then resolves it against a node tree into
 * a two-dimensional node table, or applies its last step to a string to extract substrings. The
 * constructor splits the text into RefElement tokens, and each token parses itself into one kind
 * of step; RefByAttr, RefByRange and RefRange hold the attribute tests and index selections.
 * getObjectTable resets the per-call fields and calls retrieve, which recurses token by token,
 * feeding every node one step yields into the next step and filling rows at the token chosen by
 * collect(). create caches parsed references in a shared static table and hands out shallow
 * clones, so clones share the token objects, including the search cursors in RefRange, while the
 * row-building fields belong to each clone.
 */
package com.wm.lang.widl;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.HtmlType;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.StringMatcher;
import com.wm.util.StringParser;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ORNObjectRef implements Cloneable {
	/**
	 * OBJECT collects the nodes of the last token; PROPERTY treats the last token as a selector
	 * applied to a string value, so nodes are collected one token earlier (see collect()).
	 */
	public static final int OBJECT = 0; 
	public static final int PROPERTY = 1;
	/**
	 * Maps mode letter plus type plus reference text to a parsed instance; create adds entries and
	 * nothing in this class removes them.
	 */
	static Hashtable refCache = new Hashtable(100);
	/**
	 * Kinds of RefElement step; these values overlap with the other constant groups, which are
	 * compared only within their own group.
	 */
	public static final int ELEMENTS = 1; 
	public static final int BYATTR = 2; 
	public static final int PARENT = 3; 
	public static final int ROOT = 4; 
	public static final int SEQUENCE = 5;
	public static final int ORDER = 6;
	/**
	 * These three names are compared by identity (==): unknownName is stored by bare-name tokens,
	 * any is tested in collectByAttrVal, and wildcard is tested in gatherChildren and
	 * RefByRange.retrieve.
	 */
	static Name unknownName = Name.create("?");
	static Name any = Name.create("?");
	static Name wildcard = Name.create("?");
	// RefRange types
	public static final int TEXT = 1;
	public static final int NUM = 2;
	public static final int END = 4;
	public static final int TEXT_REGEX = 8;
	// RefByRange types
	public static final int ELEMENT = 1;
	public static final int RANGE = 2;
	public static final int OFFSET = 4;
	String reference;
	int type;
	/**
	 * Number of nodes added to the current row since the last row break; it drives maxRowLen.
	 */
	int lastRow;
	/**
	 * Counts row breaks since the last collection, and dimensions() reports it; a collection
	 * resets it to zero.
	 */
	int nullCount;
	/**
	 * Total nodes collected over all rows; zero makes getObjectTable return null.
	 */
	int collected;
	/**
	 * Width of the widest row, which becomes the width of the returned table.
	 */
	int maxRowLen;
	/**
	 * List of rows, each a List of nodes; row is the one currently being filled, and null means
	 * the next collection opens a new row.
	 */
	List root;
	List row;
	List tokens;
	RefElement current = null;
	boolean isHTML;

	/**
	 * Fields are set before parse() because RefElement parsing reads type and isHTML; a malformed
	 * reference therefore throws here rather than during resolution.
	 */
	ORNObjectRef(String reference, int type, boolean isXML)
		throws WattReferenceException
	{
		this.reference = reference;
		this.type = type;
		this.isHTML = !isXML;
		tokens = new List();
		parse();
	}

	public static ORNObjectRef create(String ref, int type, boolean isXML)
		throws WattReferenceException
	{
		// The cache key carries the mode because the same text parses differently for HTML
		// (upper-cased, mapped names) and XML (prefix and local name), and it carries the type
		// because collect() depends on it.
		String key = (isXML ? "X" : "H") + type + ref;
		// A cache hit skips parsing entirely; only the first request for a key pays for it.
		ORNObjectRef oref = (ORNObjectRef) refCache.get(key);
		if (oref == null) {
			oref = new ORNObjectRef(ref, type, isXML);
			refCache.put(key, oref);
		}

		try {
			// The caller gets a clone so that the row-building fields set by getObjectTable on one
			// caller's object do not overwrite another's.
			return (ORNObjectRef) oref.clone();
		}
		catch (Exception e) {
			// If cloning fails, the reference is parsed again without touching the cache.
			return new ORNObjectRef(ref, type, isXML);
		}
	}
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	* return the index of the token whose results are collected into rows
	*/
	public int collect() {
		// For example, "a.b.c" as OBJECT has three tokens and collects at index 2; as PROPERTY,
		// "c" is the property and collection happens at index 1.
		if (type == OBJECT)
			return size() - 1;
		return size() - 2;
	}

	/**
	* return the dimensionality of this reference.
	*/
	public int dimensions() {
		// Only meaningful after getObjectTable has run, since retrieve sets it.
		return nullCount;
	}

	/** return the number of parts */
	public int size() {
		return tokens.size();
	}

	private void parse() throws WattReferenceException {
		// Rejected here because collect() and toString() assume one of the two types.
		if (type != OBJECT && type != PROPERTY)
			throw new WattReferenceException("Invalid Object Reference Type");
		// Each resulting token becomes a RefElement with its zero-based position as sequence; an
		// empty token throws in the RefElement constructor.
		StringParser sp = new StringParser(this.reference, ".", "'/", true); 
		int count = 0;
		sp.countTokens();
		while (sp.hasMoreTokens()) {
			tokens.addElement(new RefElement(sp.nextToken(), count++)); 
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<<ORNObjectRef: type=" + type);
		// A PROPERTY reference omits its trailing property token from the output.
		int len = (type == OBJECT ? tokens.size() : tokens.size() - 1);
		for (int i = 0; i < len; i++)
			sb.append(tokens.elementAt(i));
		return sb.toString() + ">>";
	}

	public static void main(String args[]) throws WattReferenceException {
		// One argument prints an XML object reference; two arguments are joined with '.' and
		// printed as an XML property reference.
		if (args.length == 1)
			System.out.println(new ORNObjectRef(args[0], OBJECT, true).toString());
		else if (args.length == 2) {
			System.out.println(new ORNObjectRef(args[0] + "." + args[1], PROPERTY, true).toString());
		}
	}

	/**
	* resolve the reference and return the referenced nodes as a
	* two-dimensional table; shorter rows are padded with null.
	* @param store Start of search in tree or hierarchy
	* @return Array of referenced objects, or null if nothing was found
	*/
	public Node[][] getObjectTable(Node store) throws WattReferenceException, WMDocumentException {
		// All per-call state is reset, so the same instance can be resolved against several stores
		// in turn.
		lastRow = 0;
		nullCount = 0;
		collected = 0;
		maxRowLen = 0;
		root = new List();
		row = null;
		// The store serves both as the starting node and as the node a "doc" token returns.
		retrieve(store, store, 0);
		// Rows may exist while holding no nodes; only a zero total counts as "nothing found".
		if (this.collected == 0)
			return null;
		// Rows shorter than maxRowLen are padded with null, e.g. rows [a,b,c] and [d] give a 2x3
		// table whose second row is [d,null,null].
		Node table[][] = new Node[this.root.size()][this.maxRowLen];
		int rSize = this.root.size();
		for (int i = 0; i < rSize; i++) {
			Node currow[] = new Node[this.maxRowLen];
			this.row = (List) this.root.elementAt(i);
			this.row.copyInto(currow);
			int rowSize = this.row.size();
			for (int j=rowSize; j < this.maxRowLen; j++)
				currow[j] = null;
			table[i] = currow;
		}
		row = null;
		root = null; // gc
		return table;
	}

	private void retrieve(Node doc, Node store, int index) 
		throws WattReferenceException, WMDocumentException
	{
		RefElement current = (RefElement) tokens.elementAt(index);
		// A null entry in the token list ends this branch without collecting or breaking a row.
		if (current == null)
			return;
		List temp = new List();
		// The token's step appends every node it finds under store into temp, in the order its
		// search produces them.
		current.retrieve(doc, store, temp);
		if (index == this.collect()) {
			// Once two breaks have accumulated since the last collection, this and later
			// collections are skipped, since only a collection resets the count.
			if (nullCount >= 2)
				return;
			// A null row means a break has occurred, so these results start a new row appended to
			// root.
			if (this.row == null) {
				this.row = new List();
				this.root.addElement(this.row);
			}
			this.nullCount = 0;
			collected += temp.size();
			// lastRow grows by this batch so that maxRowLen reflects the longest row even when one
			// row is filled by several calls.
			lastRow += temp.size(); 
			if (lastRow > maxRowLen)
				maxRowLen = lastRow;
			int tSize = temp.size();
			for (int i = 0; i < tSize; i++) {
				row.addElement(temp.elementAt(i));
			}
		}
		else {
			// Each non-null result becomes the store for the next token, depth-first, so rows fill
			// in the order the results were returned.
			int tSize = temp.size();
			for (int i = 0; i < tSize; i++) {
				Node target = (Node) temp.elementAt(i);
				if (target != null)
					this.retrieve(doc, target, index + 1);
			}
		}
		// A break after a multi-node or array step makes the next collection open a new row. Trace
		// "x[].y[]" where x yields p1 and p2, each with two y children: p1 fills row 1 and breaks
		// (count 1); p2 collects into row 2 and resets, then breaks (count 1); x then breaks
		// (count 2), giving a 2x2 table.
		if (temp.size() > 1 || current.isArray()) {
			this.row = null;
			this.lastRow = 0;
			this.nullCount++;
		}
	}

	RefElement getLastElement() {
		return (RefElement) tokens.lastElement();
	}

	public int getRefType() {
		return type;
	}

	/**
	 * For OBJECT the last token's array flag decides; for PROPERTY, more than one comma-separated
	 * range in the last token does.
	 */
	public boolean isPropArray() {
		if (type == ORNObjectRef.OBJECT)
			return this.getLastElement().isArray();
		else
			return (this.getLastElement().size() > 1);
	}

	/**
	 * Holds the name text before '[' for element tokens, or the whole text for bare-name tokens;
	 * other kinds leave it null.
	 */
	public String getPropType() {
		return this.getLastElement().property;
	}

	/**
	 * Returns null for a null source and for an empty selection, never an empty array.
	 */
	public String[] getPropArray(String source) throws WMDocumentException {
		if (source == null)
			return null;
		List sol = this.getLastElement().getPropArray(source);
		if (sol == null || sol.size() == 0)
			return null;
		String[] ret = new String[sol.size()];
		sol.copyInto(ret);
		return ret;
	}

	/**
	 * One dot-separated step of the reference; parse() fixes its kind, and retrieve() or
	 * getPropArray() apply it.
	 */
	class RefElement {
		/**
		 * One of ELEMENTS, BYATTR, PARENT, ROOT, SEQUENCE or ORDER.
		 */
		int type;
		int sequence;
		/**
		 * Levels to climb for PARENT, or a signed position shift for SEQUENCE and ORDER.
		 */
		int ancestor = 0; 
		boolean byName = true;
		/**
		 * True when the brackets hold several comma pieces or any range with an end, meaning the
		 * step can yield several nodes.
		 */
		boolean isArray = false;
		/**
		 * Cleared by a leading '~'; passed to every RefByRange of this token to forbid the subtree
		 * search.
		 */
		boolean allowRecurse = true;
		String property = null;
		List ranges = new List();
		/**
		 * Kept parallel with nsPrefixes: entry i of each describes the same accepted element name.
		 */
		List localNames = new List();
		List nsPrefixes = new List();
		RefByAttr attr;

		public RefElement(String text, int sequence) throws WattReferenceException {
			// Rejected because parse() reads the first character.
			if (text == null || text.length() == 0)
				throw new WattReferenceException("Object Token is NULL (two periods?)");
			this.sequence = sequence;
			parse(text);
		}

		/**
		 * Counts the comma-separated pieces inside the brackets.
		 */
		public int size() {
			if (ranges == null)
				return 0;
			else
				return ranges.size();
		}

		public boolean isArray() {
			return isArray;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("{" + nsPrefixes + ", " + localNames + "," + type + ",");
			if (type != ORNObjectRef.BYATTR) {
				int rSize = ranges.size();
				for (int i = 0; i < rSize; i++)
					sb.append(ranges.elementAt(i).toString());
			}
			else {
				sb.append(attr.toString());
			}
			return sb.toString() + "}";
		}

		/**
		 * Returns the element child at zero-based position offset among the real children, or null
		 * when there are fewer elements; iCtr starts at -1 so the first element brings it to 0.
		 */
		private Node getPeerByOffset(Node parent, int offset) throws WMDocumentException {
			Node peer = parent.getFirstRealChild(); 
			int iCtr = -1;
			while (peer != null && iCtr < offset) {
				if (peer.getNodeType() == Node.ELEMENT_NODE)
					iCtr++;
				if (iCtr == offset)
					break;
				peer = parent.getNextRealSiblingOfChild(peer); 
			}
			return peer;
		}

		/**
		 * Counts only elements whose local name and prefix are identical (==) to node's, over all
		 * children; e.g. with children a, b, a, a, offset 2 returns the last a.
		 */
		private Node getSiblingByOffset(Node parent, Node node, int offset) throws WMDocumentException {
			Node sibling = parent.getFirstChild(); 
			int iCtr = -1;
			while (sibling != null) {
				if (sibling.getNodeType() == Node.ELEMENT_NODE)
					if (node.getLocalName() == sibling.getLocalName() && node.getNamespacePrefix() == sibling.getNamespacePrefix())
						if (++iCtr == offset)
							return sibling;
				sibling = parent.getNextSiblingOfChild(sibling); 
			}
			return null;
		}

		/**
		 * Counts the element children before node; if node is not among the real children, the
		 * total element count is returned.
		 */
		private int getPeerIndex(Node parent, Node node) throws WMDocumentException {
			int iCtr = 0;
			if (parent == null)
				return 0;
			Node sibling = parent.getFirstRealChild(); 
			while (sibling != null) {
				if (sibling == node)
					break;
				if (sibling.getNodeType() == Node.ELEMENT_NODE)
					iCtr++;
				sibling = parent.getNextRealSiblingOfChild(sibling); 
			}
			return iCtr;
		}

		/**
		 * Same as getPeerIndex, but counts only earlier siblings with node's own name and prefix,
		 * over all children.
		 */
		private int getIndex(Node parent, Node node) throws WMDocumentException {
			int iCtr = 0;
			if (parent == null)
				return 0;
			Node sibling = parent.getFirstChild(); 
			while (sibling != null) {
				if (sibling == node)
					break;
				if (sibling.getNodeType() == Node.ELEMENT_NODE)
					if (node.getLocalName() == sibling.getLocalName() && node.getNamespacePrefix() == sibling.getNamespacePrefix())
						iCtr++;
				sibling = parent.getNextSiblingOfChild(sibling); 
			}
			return iCtr;
		}

		/**
		 * Appends the nodes this step reaches from store to row; kinds that find nothing append
		 * nothing.
		 */
		void retrieve(Node doc, Node store, List row) 
			throws WMDocumentException, WattReferenceException
		{
			Node o;
			switch (type) {
				// The attribute search runs once per accepted element name, each over the whole
				// subtree of store.
				case BYATTR:
					int lSize = localNames.size(); 
					for (int x=0; x < lSize; x++)
						attr.retrieve(store, row, (Name)nsPrefixes.elementAt(x), 
							(Name)localNames.elementAt(x));
					break;
				case ELEMENTS:
					// Every range appends in turn, so "[0,2]" appends the first match and then the
					// third.
					Name myLocalNames[] = new Name[localNames.size()];
					Name myNSPrefixes[] = new Name[nsPrefixes.size()];
					localNames.copyInto(myLocalNames);
					nsPrefixes.copyInto(myNSPrefixes);
					int rSize = ranges.size();
					for (int i = 0; i < rSize; i++) {
						RefByRange rby = (RefByRange) ranges.elementAt(i);
						rby.retrieve(store, row, myNSPrefixes, myLocalNames);
					}
					break;
				case PARENT:
					// Zero or negative levels yield nothing; climbing past the top also yields
					// nothing.
					if (ancestor <= 0)
						return;
					o = store;
					int i = 0;
					while (o != null && i++ < ancestor) {
						o = o.getParent();
						if (o == null)
							return;
					}
					row.addElement(o);
					break;
				case ROOT:
					o = doc;
					row.addElement(o);
					break;
				// Example: if store is the second of its same-named siblings (index 1), "-1" gives
				// offset 0 and selects the first; a negative result or a missing sibling yields
				// nothing.
				case SEQUENCE:
					Node s;
					store = store.getReferenceNode();
					Node p = store.getParent();
					if (p == null)
						return;
					int offset = getIndex(p, store);
					offset += this.ancestor;
					if (offset < 0)
						return;
					s = getSiblingByOffset(p, store, offset);
					if (s == null)
						return;
					row.addElement(s);
					break;
				// Like SEQUENCE, but positions are counted among all element children, regardless
				// of name.
				case ORDER:
					store = store.getReferenceNode();
					p = store.getParent();
					if (p == null)
						return;
					offset = getPeerIndex(p, store);
					offset += this.ancestor;
					if (offset < 0)
						return;
					s = getPeerByOffset(p, offset);
					if (s == null)
						return;
					row.addElement(s);
					break;
			}
		}

		/**
		* Retrieve property as String list
		* @param source RefProperty for which retrieve is desired
		* @return List of strings that match the Reference
		*/
		public List getPropArray(String source) throws WMDocumentException {
			// Only element tokens slice the string by their ranges; every other kind returns the
			// source whole, as a single entry.
			List row = new List();
			if (type == ELEMENTS) {
				int rSize = ranges.size();
				for (int i = 0; i < rSize; i++) {
					RefByRange rby = (RefByRange) ranges.elementAt(i);
					rby.getPropArray(source, row);
				}
				return row;
			}
			else {
				row.addElement(source);
			}
			return row;
		}

		/**
		* parse string and set the token type. Valid forms are:
		*	Element Range = "firstchild[2-7]"
		*	Non-recursive Range = "~firstchild[2-7]"
		*	Attribute match = "elem(attr='value')"
		*	Parent = "^2"
		*	Sequence among same-named siblings = "+1" or "-1"
		*	Order among element siblings = "@1"
		*	Document Root = "doc"
		*	Anything else matches by the name attribute
		* @param text Parsable string
		*/
		private void parse(String text) throws WattReferenceException {
			int open, open2, len;
			char firstChar = text.charAt(0);
			// A leading '~' is stripped; a lone "~" leaves an empty string and charAt(0) throws
			// StringIndexOutOfBoundsException.
			if (firstChar == '~') {
				allowRecurse = false;
				text = text.substring(1);
				firstChar = text.charAt(0);
			}
			len = text.length();
			open = text.indexOf('[');
			open2 = text.indexOf('(');
			// "^3" climbs three levels; "^" alone or a non-numeric suffix climbs one, and "^0"
			// later yields nothing.
			if (firstChar == '^') {
				type = PARENT;
				ancestor = 1;
				try {
					ancestor = (len > 1 ? Integer.parseInt(text.substring(1)) : 1);
				}
				catch (NumberFormatException x) {
					ancestor = 1;
				}
			}
			else if (firstChar == '+' || firstChar == '-') {
				this.type = SEQUENCE;
				try {
					ancestor = (len > 1 ? Integer.parseInt(text.substring(1)) : 1); 
				}
				catch (NumberFormatException x) {
					ancestor = 1;
				}
				if (firstChar == '-')
					ancestor = 0 - ancestor;
			}
			else if (firstChar == '@') {
				type = ORDER;
				try {
					ancestor = (len > 1 ? Integer.parseInt(text.substring(1)) : 1); 
				}
				catch (NumberFormatException x) {
					ancestor = 1;
				}
			}
			else if (open >= 0 && (open2 < 0 || open2 > open)) {
				type = ELEMENTS;
				property = text.substring(0, open);
				this.getObjectTypes(property);

				if (text.charAt(len - 1) != ']')
					throw new WattReferenceException("Invalid Object Reference. No close bracket in \"" + text + "\"");
				String indexStr = text.substring(open + 1, len - 1);
				// Empty brackets select every candidate, as "0-end".
				if (indexStr.length() == 0) 
					indexStr = "0-end";
				StringParser tokens = new StringParser(indexStr, ",", "'/", true); 
				RefByRange tempRange;
				// For example, "td[0,2]" has two pieces and "td[1-4]" has an end, so both are
				// arrays, while "td[3]" is not; a stepped range such as "0+2" also gets an end.
				if (tokens.countTokens() > 1)
					isArray = true;
				while (tokens.hasMoreTokens()) {
					tempRange = new RefByRange(tokens.nextToken(), allowRecurse);
					ranges.addElement(tempRange);
					if (tempRange.end != null)
						isArray = true;
				}
			}
			else if (open2 >= 0) {
				open = open2;
				type = BYATTR;
				getObjectTypes(text.substring(0, open));
				if (text.charAt(len - 1) != ')')
					throw new WattReferenceException("Invalid Object Reference. No close parenthesis in \"" + text + "\"");
				String indexStr = text.substring(open + 1, len - 1);
				attr = new RefByAttr(indexStr, isHTML);
			}
			else if (text.equalsIgnoreCase("doc")) {
				type = ROOT;
			}
			else {
				// A bare name becomes a search for elements whose name attribute equals the text;
				// the element name stored is unknownName, which collectByAttrVal compares by
				// identity with any.
				type = BYATTR;
				nsPrefixes.addElement(null);
				localNames.addElement(unknownName);
				property = text;
				StringBuffer sb = new StringBuffer();
				sb.append("name='");
				sb.append(text);
				sb.append('\'');
				attr = new RefByAttr(sb.toString(), isHTML);
				byName = false;
			}
		}

		/**
		* collects the element names ('|' separated) this token matches
		*/
		private void getObjectTypes(String typeString) throws WattReferenceException {
			// HTML names are upper-cased, mapped through HtmlType.equivalent and get a null
			// prefix; XML names are split into prefix and local name, one entry per name in each
			// list.
			StringTokenizer st = new StringTokenizer(typeString, "|");
			if (isHTML) {
				while (st.hasMoreTokens()) {
					nsPrefixes.addElement(null);
					localNames.addElement(HtmlType.equivalent(st.nextToken().toUpperCase()));
				}
			}
			else {
				while (st.hasMoreTokens()) {
					String name = st.nextToken(); 
					nsPrefixes.addElement(ParseName.getPrefix(name));
					localNames.addElement(ParseName.getLocalName(name));
				}
			}
		}
	}

	/**
	 * An attribute test: a quoted value is matched with StringMatcher, a value in slashes is a
	 * Perl5 regular expression, and any other value is used as written.
	 */
	class RefByAttr {
		Name attrNSPrefix;
		Name attrLocalName;
		String value;
		boolean isRegex = false;

		RefByAttr(String text, boolean isHTML) throws WattReferenceException {
			if (text == null)
				throw new WattReferenceException("Null Attribute Element");
			// Checked here so parse() can assume an '=' exists.
			if (text.indexOf('=') < 0)
				throw new WattReferenceException("Attribute Element lacks a value");
			parse(text, isHTML);
		}

		void retrieve(Node store, List row, Name elemNSPrefix, Name elemLocalName)
			throws WMDocumentException, WattReferenceException 
		{
			collectByAttrVal(row, store, elemNSPrefix, elemLocalName);
		}

		private void collectByAttrVal(List row, Node parent, 
			Name elemNSPrefix, Name elemLocalName) throws WMDocumentException, WattReferenceException 
		{
			// Searches the entire subtree under parent, not just its children.
			if (parent == null)
				return;
			Node nodeList = parent.getFirstRealChild(); 
			// This branch checks the element name, tests each node before its descendants, and
			// reuses one StringMatcher per call level.
			if (!isRegex) {
				String attrVal = null;
				StringMatcher sm = new StringMatcher(value);
				Attribute attribute = null;
				while (nodeList != null) { 
					if ( elemLocalName == any || elemLocalName == null ||
					     ( nodeList.getLocalName() == elemLocalName && 
					       nodeList.getNamespacePrefix() == elemNSPrefix ) ) {
						attrVal = ORNReference.getAttributeValueByPrefix(
								nodeList, attrNSPrefix, attrLocalName);
						if (attrVal != null && sm.match(attrVal))
							row.addElement(nodeList);
					}
					collectByAttrVal(row, nodeList, elemNSPrefix, elemLocalName); 
					nodeList = parent.getNextRealSiblingOfChild(nodeList); 
				}
			}
			else {
				// This branch tests descendants before the node itself and applies no element-name
				// test; any exception, including a bad pattern, ends the search silently and keeps
				// the matches added so far.
				try {
					PatternCompiler compiler = new Perl5Compiler();
					PatternMatcher matcher = new Perl5Matcher();
					Pattern pattern = compiler.compile(value);
					String attrVal = null;
					while (nodeList != null) {
						collectByAttrVal(row, nodeList, elemNSPrefix, elemLocalName); 
						attrVal = ORNReference.getAttributeValueByPrefix(
								nodeList, attrNSPrefix, attrLocalName);

						if (attrVal != null) {
							String val = attrVal.toString();
							if (val != null && matcher.contains(val, pattern)) 
								row.addElement(nodeList);
						}
						nodeList = parent.getNextRealSiblingOfChild(nodeList); 
					}
				}
				catch (Exception x) {
				}
			}
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			if (this.attrNSPrefix != null) {
				sb.append(this.attrNSPrefix);
				sb.append(':');
			}
			sb.append(this.attrLocalName);
			sb.append('=');
			sb.append(value);
			sb.append(')');
			return sb.toString();
		}

		private void parse(String text, boolean isHTML) throws WattReferenceException {
			int eIdx = text.indexOf('=');
			// An '=' at position 0 means no attribute name, which throws below.
			if (eIdx > 0) { 
				String xname = text.substring(0, eIdx);
				if (isHTML) {
					attrLocalName = Name.create(xname.toUpperCase());
				}
				else {
					attrNSPrefix = ParseName.getPrefix(xname);
					attrLocalName = ParseName.getLocalName(xname);
				}
				// Quote and slash forms drop the first and last characters: "name='foo'" gives
				// foo, "class=/^a/" gives the regex ^a, "id=7" gives 7; "a=" with nothing after
				// throws StringIndexOutOfBoundsException.
				if (text.charAt(eIdx + 1) == '\'') {
					value = text.substring(eIdx + 2, text.length() - 1); 
				}
				else if (text.charAt(eIdx + 1) == '/') {
					value = text.substring(eIdx + 2, text.length() - 1); 
					isRegex = true;
				}
				else {
					value = text.substring(eIdx + 1); 
				}
			}
			else throw new WattReferenceException("attribute missing ='value'");
		}
	}

	/**
	 * One comma-separated piece inside brackets, choosing candidates by index, range, step or
	 * text.
	 */
	class RefByRange {
		/**
		 * ELEMENT picks single nodes, RANGE an inclusive span, and OFFSET every increment-th node
		 * from start to end.
		 */
		int type; 
		int increment = 1; 
		RefRange start;
		RefRange end;
		boolean recurse;

		RefByRange(String text, boolean recurse) throws WattReferenceException
		{
			if (text == null)
				throw new WattReferenceException("Null Index Element");
			this.recurse = recurse;
			parse(text);
		}

		public String toString() {
			return "[" + this.start + ", " + this.end +
				(increment > 1 ? " +" + increment : "") + "]";
		}

		/**
		* Append the parts of source selected by this range to row
		* @param source RefProperty for which retrieve is desired
		* @param row List receiving the matching strings
		*/
		public void getPropArray(String source, List row) throws WMDocumentException {
			// Slices source instead of nodes. Example on "abcdef": "1-3" gives i1=1 and i2=4, so
			// "bcd"; "2-end" gives "cdef"; "(end-1)" gives "e".
			if (source == null)
				return;
			int i1 = 0;
			int i2 = 0;
			int len;
			switch (type) {
				case ORNObjectRef.ELEMENT:
					if (this.start.type == ORNObjectRef.TEXT) {
						row.addElement(start.text(source));
						return; 
					}
					if (this.start.type == ORNObjectRef.TEXT_REGEX) {
						row.addElement(start.regex(source));
						return; 
					}
					i1 = start.index(source);
					i2 = i1 + 1; 
					break;
				case ORNObjectRef.RANGE:
					i1 = start.index(source);
					i2 = end.index(source) + 1; 
					break;
				default:
					// Stepped ranges select nothing from a string.
					return;
			}
			len = source.length();
			// The end is clamped to the string length; a negative start or end, or a start past
			// the length, yields nothing, and a start after the end throws.
			if (i2 > len)
				i2 = len;
			if (i1 < 0 || i2 < 0 || i1 > len) {
				return;
			}
			if (i1 > i2)
				throw new WMDocumentException("Begin index " + i1 + 
					" is larger than end index " + (i2 - 1));
			row.addElement(new String(source.substring(i1, i2)));
		}

		/**
		* Collect child elements with a matching prefix/name, optionally
		* searching the whole subtree
		* @param parent Parent element
		* @param collect List receiving the matches
		* @param nsPrefixes Accepted namespace prefixes
		* @param localNames Accepted element names
		* @param recurse Whether to descend into children
		*/
		private void gatherChildren(Node parent, List collect, 
			Name nsPrefixes[], Name localNames[], boolean recurse) 
			throws WMDocumentException, WattReferenceException
		{
			// Skips text and false nodes, appends a child once per matching name pair, so a
			// repeated name adds it twice, and with recurse collects the subtree in preorder.
			if (parent.getFirstRealChild() == null)
				return;
			for (Node child = parent.getFirstRealChild(); 
				child != null; 
				child = child != null ? parent.getNextRealSiblingOfChild(child) : null) {
				if (!child.isTextNode() && !child.isFalseNode()) {
					for (int i = 0; i < localNames.length; i++) {
						Name nsPrefix = nsPrefixes[i];
						Name localName = localNames[i];
						if ((localName == ORNObjectRef.wildcard || localName == child.getLocalName()) &&
							(nsPrefix == ORNObjectRef.wildcard || nsPrefix == child.getNamespacePrefix())) {
							collect.addElement(child); 
						}
					}
					if (recurse)
						this.gatherChildren(child, collect, nsPrefixes, localNames, recurse); 
				}
			} 
		}

		/**
		* Retrieve direct children with matching prefix/name
		* @param parent Parent element
		* @param nsPrefix Namespace prefix of the element
		* @param localName Local name of the element
		* @return matching children, an empty list if parent has none, or null if none match
		*/
		private List getChildrenByType(Node parent, Name nsPrefix, Name localName) 
			throws WMDocumentException, WattReferenceException
		{
			// Returns an empty list when parent is null or childless, but null when children exist
			// and none match; the caller treats both as no match.
			List results = new List();
			if (parent == null)
				return results;
			Node child = parent.getFirstChild();
			if (child == null)
				return results;
			while (child != null) {
				if ((child.getLocalName() == localName ) &&
					(child.getNamespacePrefix() == nsPrefix) ) {
					results.addElement(child);
				}
				child = parent.getNextSiblingOfChild(child); 
			}
			if (results.size() > 0)
				return results; 
			return null;
		}

		void retrieve(Node store, List row, Name nsPrefixes[], Name localNames[]) 
			throws WMDocumentException, WattReferenceException
		{
			List collected = null;
			// A single, non-wildcard name tries the direct children first; otherwise, or if
			// nothing matches, real children are scanned with wildcard support, and as a last
			// resort the whole subtree, unless '~' disabled that step.
			if (localNames.length == 1 && localNames[0] != ORNObjectRef.wildcard)
				collected = getChildrenByType(store, nsPrefixes[0], localNames[0]);
			if (collected == null || collected.size() == 0) {
				collected = new List();
				gatherChildren(store, collected, nsPrefixes, localNames, false);
				if (collected.size() == 0 && this.recurse)
					this.gatherChildren(store, collected, nsPrefixes, localNames, true); 
			}
			if (collected == null || collected.size() == 0)
				return;
			this.retrieve(row, collected);
		}

		synchronized void retrieve(List row, List collected) throws WMDocumentException {
			// Resetting the cursors makes text and regex searches start at the first candidate on
			// each call.
			this.start.init();
			if (end != null)
				this.end.init();
			int i,i1,i2;
			switch (type) {
				case ELEMENT: 
					// Text and regex starts append every matching candidate in order, because
					// index() advances nextText past each match until it returns -1.
					if (start.type == ORNObjectRef.TEXT || start.type == ORNObjectRef.TEXT_REGEX) {
						Node node;
						while ((node = start.element(collected)) != null) {
							row.addElement(node);
						}
					}
					else {
						// An index outside the candidates appends null, which the caller skips.
						row.addElement(start.element(collected));
					}
					break;
				case RANGE:  
					i1 = start.index(collected); 
					i2 = end.index(collected); 
					// Both ends are inclusive, and positions past the list append null; e.g. three
					// candidates with "1-5" add two nodes and three nulls.
					for (i = i1; i <= i2; i++)
						row.addElement(start.element(collected, i)); 
					break;
				case OFFSET:
					i1 = start.index(collected);
					i2 = end.index(collected);
					// For example, "0+2" over five candidates appends positions 0, 2 and 4.
					i = i1;
					while (i <= i2) {
						if (i <= i2)
							row.addElement(start.element(collected, i)); 
						i += this.increment; 
					}
					break;
			}
		}

		/**
		* parse string and set the range type. Valid forms are:
		*	'TEXT'
		*	/Regular Expression/
		*	Index = "3"
		*	Range = "3-5"
		*	Stepped range to end = "3+2"
		*	Offset index = "(end-1)"
		*/
		private void parse(String text) throws WattReferenceException {
			int loc;
			// A parenthesised offset followed by '-' forms a range such as "(end-2)-end"; the dash
			// is searched from ')' so the offset's own minus sign is not taken as the range dash.
			if (text.charAt(0) == '(') {
				loc = text.indexOf(')');
				if (loc < 0)
					throw new WattReferenceException("() element missing close parenthesis");
				int loc2 = text.indexOf('-', loc);
				if (loc2 > 0) { 
					type = ORNObjectRef.RANGE;
					start = new RefRange(text.substring(0, loc + 1)); 
					end = new RefRange(text.substring(loc2 + 1)); 
				}
				else {
					type = ORNObjectRef.ELEMENT;
					start = new RefRange(text);
				}
			}
			else if (text.charAt(0) == '/') {
				type = ORNObjectRef.ELEMENT;
				start = new RefRange(text);
			}
			else if ((loc = text.indexOf('+')) >= 0 && text.charAt(0) != '\'') {
				type = ORNObjectRef.OFFSET;
				int len = text.length();
				if (loc >= len - 1)
					throw new WattReferenceException("Range increment is NULL"); 
				start = new RefRange(text.substring(0, loc)); 
				end = new RefRange("end");
				try {
					increment = Integer.valueOf(text.substring(loc + 1)).intValue(); 
				}
				catch (Exception e) {
					throw new WattReferenceException(
						"Subscript '" + text.substring(loc + 1) + "' must be an integer");
				}
				if (increment <= 0)
					throw new WattReferenceException("Range increment is less than 1");
			}
			else if ((loc = text.indexOf('-')) >= 0 && text.charAt(0) != '\'') {
				type = ORNObjectRef.RANGE;
				start = new RefRange(text.substring(0, loc)); 
				end = new RefRange(text.substring(loc + 1)); 
			}
			else {
				type = ORNObjectRef.ELEMENT;
				start = new RefRange(text);
			}
		}
	}

	class RefRange {
		/**
		 * One of TEXT, NUM, END or TEXT_REGEX, set by parse().
		 */
		int type;
		/**
		 * Signed adjustment from a parenthesised form, added to the computed index.
		 */
		int offset = 0; 
		String value;
		/**
		 * Cursor for text and regex searches, so successive calls return successive matches;
		 * init() resets it.
		 */
		int nextText = 0; 

		RefRange(String text) throws WattReferenceException {
			if (text == null)
				throw new WattReferenceException("Range Element is NULL");
			parse(text);
		}

		public void init() {
			nextText = 0;
		}

		public String toString() {
			return value + 
			   (offset != 0 ? "(" + offset + ")" : "");
		}

		/**
		* get (constant) index expression
		*/
		int index(String source) {
			// TEXT gives the first occurrence of value in source, NUM gives value plus offset, END
			// gives the last character position plus offset, and a regex gives -1.
			switch (type) {
				case TEXT:
					return source.indexOf(value);
				case NUM:
					try {
						return Integer.valueOf(value).intValue() + offset;
					}
					catch (Exception x) {
						return offset;
					}
				case END:
					return source.length() - 1 + offset;
			}
			return -1;
		}

		/**
		* get the parts of source matched by the text pattern
		*/
		String text(String source) {
			StringMatcher sm = new StringMatcher(value, true);
			return sm.getTokens(source);
		}

		String regex(String source) throws WMDocumentException {
			// With pattern "(\d+)-(\d+)" on "a12-34", the captured groups are concatenated to give
			// "1234"; MatchResult.groups() counts the whole match as group 0, so the loop covers
			// every capture group. No match, or a null first group, gives an empty string, and any
			// exception gives null.
			StringBuffer sb = new StringBuffer();
			try {
				PatternCompiler compiler = new Perl5Compiler();
				PatternMatcher matcher = new Perl5Matcher();
				Pattern pattern = compiler.compile(value);
				PatternMatcherInput input = new PatternMatcherInput(source);
				if (matcher.contains(input, pattern)) {
					MatchResult result = matcher.getMatch();
					int groups = result.groups();
					if (groups >= 1 && result.group(1) != null) {
						for (int i = 1; i < groups; i++)
							sb.append(result.group(i));
					}
				}
			}
			catch (Exception x) {
				return null;
			}
			return sb.toString();
		}

		int index(List list) throws WMDocumentException {
			switch (type) {
				// If candidates 1 and 3 match, successive calls return 1, 3, then -1.
				case TEXT:
					StringMatcher sm = new StringMatcher(value);
					int lSize = list.size();
					for (int i=nextText; i < lSize; i++) {
						if (sm.match(element(list, i).getText())) {
							nextText = i + 1;
							return i;
						}
					}
					return -1;
				case NUM:
					try {
						return Integer.valueOf(value).intValue() + offset;
					}
					catch (Exception x) {
						return offset;
					}
				case END:
					// For example, five candidates with "(end-1)" give 3.
					return list.size() - 1 + offset;
				case TEXT_REGEX:
					try {
						PatternCompiler compiler = new Perl5Compiler();
						PatternMatcher matcher = new Perl5Matcher();
						Pattern pattern = compiler.compile(value);
						for (int i = nextText, length = list.size(); i < length; i++) {
							if (matcher.contains(element(list, i).getText(), pattern)) {
								nextText = i + 1;
								return i;
							}
						}
						return -1;
					}
					catch (Exception x) {
					}
					return -1;
			}
			return -1;
		}

		Node element(List list) throws WMDocumentException {
			return element(list, index(list));
		}

		Node element(List list, int pos) {
			// Out-of-range positions, including -1 from a failed search, give null instead of an
			// exception.
			if (pos > list.size() - 1 || pos < 0)
				return null;
			return (Node)list.elementAt(pos);
		}

		private void parse(String text) throws WattReferenceException {
			if (text.indexOf('\'') == 0) {
				type = TEXT;
				if (text.charAt(text.length() - 1) != '\'')
					throw new WattReferenceException("Text Range Element missing close in (" + text + ")");
				value = text.substring(1, text.length() - 1);
			}
			else if (text.indexOf('/') == 0) {
				type = TEXT_REGEX;
				if (text.charAt(text.length() - 1) != '/')
					throw new WattReferenceException("Regex Range Element missing close in (" + text + ")");
				value = text.substring(1, text.length() - 1);
			}
			else if (text.indexOf('(') == 0) {
				// The text between '(' and the first dash is parsed as its own range, and the
				// offset keeps the dash as its sign: "(end-2)" is END with offset -2, and "(3-1)"
				// is NUM 3 with offset -1, giving index 2.
				int dash = text.indexOf('-'); 
				if (text.indexOf(')') != (text.length() - 1) || dash < 0)
					throw new WattReferenceException("Range Offset Invalid");
				RefRange sample = new RefRange(text.substring(1, dash));
				try {
					this.offset = Integer.valueOf(text.substring(dash, text.length() - 1));
				}
				catch (Exception e) {
					throw new WattReferenceException(
						"Value '" + text.substring(dash, text.length() - 1) +"' must be an integer");
				}
				type = sample.type;
				value = sample.value;
			}
			else {
				// Only "end", in any case, or an integer is accepted here; anything else throws.
				value = text;
				if (text.equalsIgnoreCase("end")) {
					type = END;
				}
				else {
					try {
						Integer.valueOf(text).intValue();
						type = NUM;
					}
					catch (NumberFormatException x) {
						throw new WattReferenceException(
							"Invalid range in object reference: " + text);
					}
				}
			}
		}

	}
}
