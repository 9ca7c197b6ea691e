package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class for expression implementation.
 */
public abstract class Expression {

  private static final boolean   debug = false;

  // misc names
  protected static final Name SCHEMA            = Name.create("schema");

  //attribute names
  protected static final Name TARGET_NAMESPACE  = Name.create("targetNamespace");
  protected static final Name ATTRIBUTE_FORM_DEFAULT 
                                                = Name.create("attributeFormDefault");
  protected static final Name ELEMENT_FORM_DEFAULT 
                                                = Name.create("elementFormDefault");
  protected static final Name NAME              = Name.create("name");
  protected static final Name REF               = Name.create("ref");
  protected static final Name BASE              = Name.create("base");
  protected static final Name FORM              = Name.create("form");
  protected static final Name TYPE              = Name.create("type");
  protected static final Name USE               = Name.create("use");
  protected static final Name VALUE             = Name.create("value");
  protected static final Name ABSTRACT          = Name.create("abstract");
  protected static final Name EQUIVCLASS        = Name.create("equivClass");
  protected static final Name NULLABLE          = Name.create("nullable");

  protected static final Name MAXOCCURS         = Name.create("maxOccurs");
  protected static final Name MINOCCURS         = Name.create("minOccurs");

  protected static final Name DEFAULT           = Name.create("default");
  protected static final Name FIXED             = Name.create("fixed");

  protected static final Name CONTENT           = Name.create("content");
  protected static final Name DERIVED_BY        = Name.create("derivedBy");
  protected static final Name UR_SIMPLE_TYPE       = Name.create("urSimpleType");

  protected static final Name NAMESPACE         = Name.create("namespace");
  protected static final Name PROCESS_CONTENTS  = Name.create("processContents");


  // ur-types
  protected static final QName UR_COMPLEX_TYPE    = QName.create("http://www.w3.org/1999/XMLSchema", "ur-complex-type");
  protected static final Name STRING              = Name.create("string");


  protected static final Name SUBSTITUTION_GROUP= Name.create("substitutionGroup");
  
  protected static final Name MIXED             = Name.create("mixed");

  // simpleType specific names
  protected static final Name ITEM_TYPE         = Name.create("itemType");
  protected static final Name MEMBER_TYPES      = Name.create("memberTypes");

  protected static final Name ANY_TYPE          = Name.create("anyType");

  protected static final HashSet ANY_SIMPLE_TYPE_NAMES = createAnySimpleTypeNames();
  
  private static final HashSet createAnySimpleTypeNames() {
    // the 1999 schema namespace is not included here
    HashSet set = new HashSet(3);
    set.add(QName.create("http://www.w3.org/2000/08/XMLSchema", "anySimpleType"));
    set.add(QName.create("http://www.w3.org/2000/10/XMLSchema", "anySimpleType"));
    set.add(QName.create("http://www.w3.org/2001/XMLSchema", "anySimpleType"));
    
    return set;
  }

  public static final HashSet ANY_TYPE_NAMES = createAnyTypeNames();
  
  private static final HashSet createAnyTypeNames() {
    HashSet set = new HashSet(3);
    set.add(QName.create("http://www.w3.org/2000/08/XMLSchema", "anyType"));
    set.add(QName.create("http://www.w3.org/2000/10/XMLSchema", "anyType"));
    set.add(QName.create("http://www.w3.org/2001/XMLSchema", "anyType"));
    
    return set;
  }
  
  // Known XSD namespace URIs
  protected static final HashSet XSD_NS = createXSDNamespaces();
  
  private static final HashSet createXSDNamespaces() {
    HashSet set = new HashSet(4);
    set.add("http://www.w3.org/1999/XMLSchema");
    set.add("http://www.w3.org/2000/08/XMLSchema");
    set.add("http://www.w3.org/2000/10/XMLSchema");
    set.add("http://www.w3.org/2001/XMLSchema");
    
    return set;
  }


  protected static final Name NILLABLE = Name.create("nillable"); 
  protected static final Name NIL = Name.create("nil");

  private String _baseIdentifier;

  protected static final String SEPARATOR = "/";
  protected static final String OPEN      = "[";
  protected static final String CLOSE     = "]";
  protected static final String ATTR_PREFIX= "@";

  protected static final String LIST_SEPARATOR = " ";
  
  private static final int MIN_INDEX = 0;
  private static final int MAX_INDEX = 1;

  public static final QName ANY_ATTRIBUTE = QName.create(null,
		                                         "$$ANY_ATTRIBUTE");
/**
 * Base method for the symbolize pass. Does nothing by default.
 *
 * @param node ElementNode representing Schema construct
 * @param workspace XSDWorkspace used by compiler
 * @param baseIdentifier base identifier for nodes as prefix.
 */
public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {

}

/**
 * Base method for the prepare pass. Calls prepare on all child
 * element constructs via SLAVE.
 *
 * @param node ElementNode representing Schema construct
 * @param workspace XSDWorkspace used by compiler
 * @param parentSpace enclosing space
 * @param baseIdentifier base identifier for nodes as prefix.
 */
public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {

// iterate over the node and apply SLAVE to element children

    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      if (child.getNodeType() == Node.ELEMENT_NODE)
        XSDCompiler.SLAVE.prepare((ElementNode) child, workspace, parentSpace,
	baseIdentifier != null ? baseIdentifier : XSDCompiler.SLAVE.createIdentifier((ElementNode) child));
}

/**
 * Base method for the translate pass. Calls translate on all child
 * element constructs via SLAVE.
 *
 * @param node ElementNode representing Schema construct
 * @param workspace XSDWorkspace used by compiler
 * @param parentSpace enclosing space
 * @param baseIdentifier base identifier for nodes as prefix.
 */
public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {

// iterate over the node and apply SLAVE to element children

    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      if (child.getNodeType() == Node.ELEMENT_NODE)
        XSDCompiler.SLAVE.translate((ElementNode) child, workspace, parentSpace,
	  baseIdentifier != null ? baseIdentifier : XSDCompiler.SLAVE.createIdentifier((ElementNode) child));
}

/**
 * QName resolution. Method gets QName, parses it and resolves
 * namespace prefix part into a namespace URI. If QName as referenced string
 * doesn't have a prefix part, the default namespace with empty prefix is 
 * used if there is one; otherwise the QName has no namespace.
 * An unresolvable prefix is reported as an error.
 *
 * @param ref String value of QName
 * @param node ElementNode in context of which the QName has been created.
 * @param workspace XSDWorkspace used by compiler
 * @param baseIdentifier identifier used for error reporting
 * @param collectURIReferencePrefixPairs whether to register resolved namespace declarations
 */
protected QName computeQName(String ref, ElementNode node, XSDWorkspace workspace, String baseIdentifier, boolean collectURIReferencePrefixPairs) throws WMDocumentException {

  if (ref == null) return null;

  int colon = ref.indexOf(':');

  String prefix = null;
  String ncName = null;
  Name namespaceURI = null;

  if (colon > -1)
    prefix = ref.substring(0, colon);

  // With no colon, indexOf gives -1, so colon + 1 is 0 and the whole string becomes the local
  // name; with "p:x" the local name is "x".
  ncName = ref.substring(colon + 1, ref.length());

  if (prefix != null) {

    Name composedPrefix = Name.create(prefix);

    NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);
    if (ns != null) {
	    namespaceURI = ns.getUri();
	}

    // An unresolved prefix is reported but still yields a QName with no namespace, so callers
    // continue with it.
    if (namespaceURI == null) {
      // prefix could not be resolved
      workspace.addError(baseIdentifier, getSource(node), 
        "XSDC-009",
        new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_RESOLVE_QNAME, null));
    } else if ( collectURIReferencePrefixPairs ) {
      workspace.registerNSDecl( namespaceURI.toString(), prefix);
    }
  } else {
    NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(null);
    if (ns != null) {
    	namespaceURI = ns.getUri();
        // A default namespace declaration with no URI is not registered but still leaves the name
        // unqualified below.
        if ( namespaceURI != null && collectURIReferencePrefixPairs ) 
        	workspace.registerNSDecl(namespaceURI.toString(), node);
    }
  }

  // no namespace is represented as null
  if (namespaceURI == QName.NO_NAMESPACE)
    namespaceURI = null;

  // The local part is used as written after the first colon; a second colon stays inside the local
  // name, and an empty prefix such as ":x" is still looked up as a prefix.
  return QName.create(namespaceURI, Name.create(ncName));
}

protected QName computeQName(String ref, ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {

  return computeQName(ref, node, workspace, baseIdentifier, true);
}

// -----------------------------------  ur-...  ---------------------------

/**
 * Builds a reference to the string type in the node's namespace. Used as a
 * fallback type definition. Can be used by children.
 * @param node		node to be represented
 * @return		generated type reference.
 */
protected TypeDef createURTypeDefinition(ElementNode node) {

  Name nsuri = node.getNamespaceUri();
  // The namespace of the node is used both for the reference and for the string type name.
  return DatatypeFactory.createReference(nsuri, QName.create(nsuri, Expression.STRING));

}


/**
 * Debugging method. Prints out the node when the workspace is verbose.
 *
 * @param node ElementNode representing Schema construct
 * @param workspace XSDWorkspace used by compiler
 */
protected void spitOut(ElementNode node, XSDWorkspace workspace) throws WMDocumentException {

  if (!workspace.verbose)
    return;

  StringBuffer sb = new StringBuffer();
  sb.append("-----   Processing   -----\n");
  node.appendGeneratedMarkup(sb);
  sb.append("\n-----   $$$$$$$$$$   -----\n");
  System.out.println(sb.toString());

}



// ---------------------------  addressing  --------------------------------

protected void setBaseIdentifier(String baseIdentifier) {
  // The result ends with an open bracket that createIdentifier closes, e.g. "/schema/a[" plus
  // "@name=\"x\"" plus "]".
  _baseIdentifier = new StringBuffer().
    append(SEPARATOR).
    append("schema").
    append(SEPARATOR).
    append(baseIdentifier).
    append(OPEN).
    toString();
}

protected String createIdentifier(ElementNode node) {
  return new StringBuffer().
    append(_baseIdentifier).
    append(composeRelativeIdentifier(node)).
    append(CLOSE).
    toString();
}

protected String composeRelativeIdentifier(ElementNode node) {
  // Subclasses override this; the default null is appended as the text "null".
  return null;
}

protected String composeRelativeIdentifierUsingName(ElementNode node) {
  return new StringBuffer().
    append("@name=\"").
    append(node.getAttributeValue(null, NAME)).
    append('"').
    toString();
}

protected String composeRelativeIdentifierUsingRef(ElementNode node) {
  return new StringBuffer().
    append("@ref=\"").
    append(node.getAttributeValue(null, REF)).
    append('"').
    toString();
}

protected String getSource(ElementNode node) throws WMDocumentException {

  if (node == null)
    return null;

  StringBuffer sb = new StringBuffer();
  sb.append("-----   Source   -----\n");
  node.appendGeneratedMarkup(sb);
  sb.append("\n");
  return sb.toString();
}


// -------------------------  any reflection  ---------------------------------

/**
* Retrieves all the information from ElementNode representing any/anyAttribute constructs
* and stores it in abstraction ANY.
*
* @param any		abstraction ANY to fill in
* @param node		ElementNode representing the Expression.
* @param workspace	XSDWorkspace used by compiler
*/
protected void captureAny(Any any, ElementNode node, XSDWorkspace workspace) throws WMDocumentException {

  String namespace = node.getAttributeValue(null, NAMESPACE);
  String processContents = node.getAttributeValue(null, PROCESS_CONTENTS);
  String targetNamespace = workspace.getCurrentTargetNamespace();  

  // A null target namespace is stored under the same "$$unqualified" marker used for "##local".
  if ( targetNamespace == null )
  	targetNamespace = "$$unqualified";

  Name uri = node.getNamespaceUri();
  String uriString = null;
  
  if (uri != null)
  	uriString = uri.toString();
  
  // process contents: 0 strict, 1 skip, 2 lax
  int intProcessContents = Any.PC_STRICT;
  
  if ( processContents != null ) {

    if (processContents.equals("skip"))
      intProcessContents = Any.PC_SKIP;
    else if (processContents.equals("lax"))
      intProcessContents = Any.PC_LAX;
	// The process contents value is set only when the attribute is present; an unknown value is
	// set as 0, the same as strict.
	any.setProcessContents(intProcessContents);
  }

  // if qualifier presented; qualifier: 0 any, 1 other, 2 namespace list
  if ( namespace != null ) {

	int qualifier = 0;
	HashSet uris = new HashSet();

	StringTokenizer tokenizer = new StringTokenizer(namespace, " ");
	String[] tokens = new String[tokenizer.countTokens()];

	int i = 0;
	while (tokenizer.hasMoreTokens()) {
		tokens[i] = tokenizer.nextToken();
		i++;
	}

	// Any token count other than one, including zero for an empty or all-blank attribute, is
	// treated as an explicit namespace list; "##any" and "##other" inside a list are kept as
	// literal URIs rather than keywords.
	if ( tokens.length != 1 ) {
		qualifier = Any.Q_SPECIFIC;

		for ( int j = 0; j < tokens.length; j++ ) {
			if ( tokens[j].equals("##targetNamespace") )
				uris.add(targetNamespace);
			else if ( tokens[j].equals("##local") )
				uris.add("$$unqualified");
			else
				uris.add(tokens[j]);
		}
	} else {
		// A single token is matched against the keywords; any other single value is taken as one
		// literal namespace URI.
		if ( tokens[0].equals("##any") ) {
			qualifier = Any.Q_ANY;
		} else if ( tokens[0].equals("##other") ) {
			qualifier = Any.Q_NOT;
			// "##other" is stored as an exclusion list holding the target namespace, so with no
			// target namespace the excluded entry is "$$unqualified".
			uris.add(targetNamespace);
			
			// Only when the construct itself comes from the 2001 schema namespace does "##other"
			// also exclude unqualified names.
			if (uriString != null && uriString.equals("http://www.w3.org/2001/XMLSchema"))
				uris.add("$$unqualified");
				
		} else if ( tokens[0].equals("##targetNamespace") ) {
			qualifier = Any.Q_SPECIFIC;
			uris.add(targetNamespace);
		} else if ( tokens[0].equals("##local") ) {
			qualifier = Any.Q_SPECIFIC;
			uris.add("$$unqualified");
		} else {
			qualifier = Any.Q_SPECIFIC;
			uris.add(tokens[0]);
		}
	}

	any.setQualifier(qualifier);
	any.setURIs(uris);

   }
}

protected void applyOccurrence(Model model, ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {

  int[] occurs = retrieveOccurrence(node, workspace, baseIdentifier);
  model.setOccurrence(occurs[MIN_INDEX], occurs[MAX_INDEX]);
}


private int[] retrieveOccurrence(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {

  int occurs[] = new int[2];

  String minOccurs = node.getAttributeValue(null, MINOCCURS);
  String maxOccurs = node.getAttributeValue(null, MAXOCCURS);
        
  // both default to 1
  int min = 1;
  int max = 1;

  if (minOccurs != null)
    try {
	 // A malformed minOccurs is ignored and the default of 1 is kept.
	 min = Integer.parseInt(minOccurs);
    }
    catch (NumberFormatException ne) {
    }

  if (maxOccurs != null) {
    // unbounded wins over all
    if (maxOccurs.equals("unbounded"))
      max = Model.ASTERISK;
    else try {
      // A negative maxOccurs parses without error and is kept; -1 here is indistinguishable from
      // "unbounded".
      max = Integer.parseInt(maxOccurs);
    }
    catch (NumberFormatException ne) {
      // malformed value falls back to min
      max = min;
    }
  }

  occurs[MIN_INDEX] = min;
  occurs[MAX_INDEX] = max;
  
  if ( max != Model.ASTERISK ) {
    // The error is reported but the occurrence is still returned and applied, e.g. min 2 and max 1
    // stay as given.
    if ( max < min ) {
	    workspace.addError(baseIdentifier, getSource(node), "XSDC-012",
	    new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INCORRECT_OCCURRENCE, null));
    }
  }


  return occurs;
}

protected boolean retrieveMixed(ElementNode node) {
  
  String mixed = node.getAttributeValue(null, MIXED);
  
  return mixed != null && mixed.equals("true"); 
}

// -----------------------------  checking  -------------------------

protected void check(QName name, int type, ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {

  // Only abstraction type 1 may be satisfied by a built-in data type.
  if (type == 1) {
    // special case for built-in data types
    if (BuiltIns.current().containsKey(name))
      return;
  }

  // The workspace lookup runs for every abstraction type, so a built-in name with a type other
  // than 1 must still be defined in the workspace.
  Type typeDef = (Type) (workspace.types.get(name));

  // -1 accepts any abstraction type
  if (typeDef != null)
    if (typeDef.getAbstractionType() == type || type == -1)
      return;

  workspace.addError(baseIdentifier, getSource(node), "XSDC-003",
    new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));
}


// -------------------------------  utils  -------------------------------------------

protected static final void copy(Vector source, Vector destination) {

  if (source == null || destination == null)
    return;

  int size = source.size();
  for (int i = 0; i < size; i++)
    destination.addElement(source.elementAt(i));
}

protected static final void copy(HashSet source, HashSet destination) {

  if (source == null || destination == null)
    return;

  Object[] sArray = source.toArray();
  // Copying through an array avoids iterating the source while the destination, which may be the
  // same set, is being changed.
  for (int i = 0; i < sArray.length; i++)
    destination.add(sArray[i]);
}


protected static final boolean isProhibited(Model model) {

  if (model == null)
    return false;

  int minOccurs = model.getMinOccurs();
  int maxOccurs = model.getMaxOccurs();

  // Only an exact 0..0 occurrence counts as prohibited; 0..-1 (unbounded) does not.
  if (minOccurs == maxOccurs && minOccurs == 0)
    return true;

  return false;
}

protected int lookup(Vector container, QName key) {

  int index = -1;

  if (container == null)
    return index;

  int size = container.size();

  for (int i = 0; i < size; i++) {

    Object item = container.elementAt(i);

    // Any AnyAttribute entry matches only the ANY_ATTRIBUTE key, regardless of its own content, so
    // a list holds at most one findable wildcard.
    if (item instanceof AnyAttribute) {
		    // don't check if structures
			// are equal
			if (key.equals(ANY_ATTRIBUTE)) {
					index = i;
	        break;
			}
	} else {
	    // Plain entries are compared with equals against the key, and the first match wins.
	    if (item.equals(key)) {
	        index = i;
	        break;
	    }
	}
  }

  return index;
}

} // eof Expression
