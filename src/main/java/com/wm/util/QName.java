/*
 * Interns namespace/local-name pairs so each distinct pair exists once, which lets identity serve
 * as equality and the cached hash of the key serve as hashCode. Every factory, whether it is given
 * strings, Name objects, IData or Values, ends in _create. _create builds the "ncName#xmlns" key
 * and checks the shared static map under its lock. computeQName resolves a prefixed reference
 * against an element's in-scope declarations before creating the pair, and validate checks a
 * candidate pair without creating anything.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.sort.Sortable;

import java.text.Collator;

/**
 * Interned pair of a namespace name and a local name.  Each distinct
 * pair is created only once and cached, keyed by "ncName#xmlns".
 */
public class QName 
implements IDataPortable, ValuesCodable, Showable, Sortable {
  /**
   * Declared before END so the map exists when END's initializer calls create, because static
   * fields initialize in textual order. Swapping the two would hit a null map while the class
   * loads.
   */
  private static final java.util.HashMap names = new java.util.HashMap(1000, 0.75F);
  public static final QName END = create(null, "$");
  /**
   * Sentinel namespace that computeQName turns back into "no namespace" when a declaration
   * resolves to this very object.
   */
  public static final Name NO_NAMESPACE = Name.create(new java.lang.StringBuffer().append("http://www.webMethods.com/noNamespace").append('/').toString());

  Name _xmlns;
  Name _ncName;
  int _hash;
  /**
   * Cache key built by _create and also returned by toString; _hash is the String hash of this
   * key.
   */
  String _id;

  //
  // KEYS FOR QNAME, WHEN REPRESENTED AS IDATA.
  //
  public static final String KEY_QNAME_XMLNS = "xmlns";
  /**
   * getAsData and getValues write these two keys, and create(IData) and create(Values) read them
   * back, so renaming one breaks round trips.
   */
  public static final String KEY_QNAME_NCNAME = "ncName";

  private static final String KEY_NAMESPACE_URI = "namespace name";
  private static final String KEY_LOCAL_NAME = "local name";
  
  private QName(final String xmlns, 
		   final String ncName, 
		   final String id, final int hash) {
    this._xmlns = Name.create(xmlns);
    this._ncName = Name.create(ncName);
    this._id = id;
    this._hash = hash;
  }    
  
  // used by ValuesCodable interface
  protected QName() {
  }
  
  public String getNamespace() {
    return _xmlns == null ? null  : _xmlns.toString();
  }   
    
  public String getNCName() {
    return _ncName == null ? null  : _ncName.toString();
  }
    
  public Name getNamespaceName() {
   	return _xmlns;
  }
  
  public Name getLocalName() {
	return _ncName;
  }
    
  /* for ValuesCodable interface... */
  public void setValues(Values values) {
  	//nada
  }
  
  /**
   * Unlike getAsData, this writes an empty namespace or local name as null. A pair created with ""
   * therefore comes back from create(Values) as a different interned QName, keyed with "null".
   */
  public Values getValues() {
  	
    Object[][] entries =
      { { KEY_QNAME_XMLNS, _xmlns == null || _xmlns.toString().length()==0 ? null : _xmlns.toString() }, 
	{ KEY_QNAME_NCNAME, _ncName == null || _ncName.toString().length()==0 ? null : _ncName.toString() } };

    return new Values(entries);
  }
    
  /* for IDataPortable interface... */
  public void setFromData(IData values) {
    //nada
  }
  
  public IData getAsData() {
    Object[][] entries = 
      { { KEY_QNAME_XMLNS, _xmlns == null ? null : _xmlns.toString() }, 
	{ KEY_QNAME_NCNAME, _ncName == null ? null : _ncName.toString() } };
    
    return IDataFactory.create(entries);
  }

  /** copies out the elements (values from IData) you need to create
      qname.  so, you can change the IData afterwards.
  */
  public static final QName create(IData values) {
    if (values == null) {
      return null;
    }
    final IDataCursor ic = values.getCursor();
    final QName tmp = _create(IDataUtil.getString(ic, KEY_QNAME_XMLNS), 
                              IDataUtil.getString(ic, KEY_QNAME_NCNAME));
    ic.destroy();
    return tmp;
  }

  public static final QName create(Values values) {
    if (values == null) {
      return null;
    }
    final IDataCursor ic = values.getCursor();
    final QName tmp = _create(IDataUtil.getString(ic, KEY_QNAME_XMLNS), 
                              IDataUtil.getString(ic, KEY_QNAME_NCNAME));
    ic.destroy();
    return tmp;
  }

  public static final QName create(String xmlns, 
				   String ncName) {
    return _create(xmlns, ncName);
  }

  public static final QName create(Name xmlns, 
				   Name ncName) {
    // Empty Name values collapse to null before interning, so an empty namespace here matches a
    // null one. create(String,String) with "" instead keys the pair as "po#", not "po#null".
    return _create(xmlns == null || xmlns.toString().length()==0 ? null : xmlns.toString(), 
		   ncName == null || ncName.toString().length()==0 ? null : ncName.toString());
  }
  
  private static final QName _create(final String xmlns, 
				     final String ncName) {
    // StringBuffer appends a null String as the text "null". So create("ns1","po") is keyed
    // "po#ns1", and create(null,"po") is keyed "po#null".
    final String id = new java.lang.StringBuffer().append(ncName).append('#').append(xmlns).toString();
    // Lookup and insert happen under one lock, so two threads creating the same pair cannot both
    // construct an instance. Entries are never removed, so the map grows with every distinct pair.
    synchronized (names) {
      // check for existence
      QName cached = (QName)names.get(id);
      if (cached == null) {
	final int hash = id.hashCode();
	cached = new QName(xmlns, ncName, id, hash);
	names.put(id, cached);
      }
      return cached;
    }
  }
  
  public String toString() {
    return _id;
  }
  
  /** QNames match if they are the same interned object, or if the
      other object is a QNameComparable that considers itself equal.
  */
  public boolean equals(Object lhs) {
    // Because of interning, two QNames built from the same strings are the same object. For any
    // other object, the decision goes to that object's own equals if it is a QNameComparable.
    if (this == lhs) {
      return true;
    }
    else if (lhs != null && lhs instanceof QNameComparable) {
      return lhs.equals(this);
    }
    else {
      return false;
    }
  }
  
  public int hashCode() {
    return _hash;
  }
    
  public Values getView() {
  	
    // Like the other accessors, a null part is shown as null.
    Object[][] entries =
      { { KEY_NAMESPACE_URI, _xmlns == null ? null : _xmlns.toString() }, 
	{ KEY_LOCAL_NAME, _ncName == null ? null : _ncName.toString() } };

    return new Values(entries);
  }
    
  // Composes a QName from input QName string "ref", search the namespace
  // in the scope of ElementNode "element". Note that a RuntimeException 
  // will be thrown if no namespace can be found for the input prefix. 
  public static final QName computeQName(String ref, 
					 ElementNode node) 
	throws WMDocumentException, RuntimeException{
  	
  	if(ref == null){
  		return null;
    }
  	
	// Everything before the first colon is the prefix and the rest is the local name. "po:order"
	// gives prefix "po" and ncName "order". With "order", colon is -1, so substring(0) keeps the
	// whole string.
	int colon = ref.indexOf(':');
	String prefix = null;
	String ncName = null;
	Name namespaceURI = null;
	
	if(colon > -1)
		prefix = ref.substring(0, colon);
	ncName = ref.substring(colon+1, ref.length());
	
	NamespaceDecl ns;
	// A prefix that resolves to no declaration, or to one without a URI, raises an unchecked
	// RuntimeException with no message.
	if(prefix != null)
	{
		Name composedPrefix = Name.create(prefix);
		ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);
		if(ns != null){
			namespaceURI = ns.getUri();	
		}	
		//we can't find QName for this prefix, throw Exception.
		if(namespaceURI == null){
			throw new RuntimeException();
		}
	}
	else{
		// An unprefixed reference takes the default namespace in scope, looked up with a null
		// prefix. If there is none, the result has no namespace.
		ns = node.lookUpInScopeNSDeclByPrefix(null);
		if(ns != null){
			namespaceURI = ns.getUri();	
		}
	}
	
	// Identity comparison: only the NO_NAMESPACE object itself is mapped to null before interning.
	if(namespaceURI == NO_NAMESPACE) {
		namespaceURI = null;
	}
	return create(namespaceURI, Name.create(ncName));
  }
  
  
  /**
   * Compares two qnames based on namespace first and then on local name. 
   *
   * @param cmp	the qname to be compared to.
   * @return	wether this QName precedes, follows, or for means to be equal to
   * 			the cmp qname.
  **/
  public int compare(Sortable cmp,boolean reverse,int sort_by) {
  	int result = 0;

	// Anything that is not a QName compares as 0. Ordering uses the default-locale Collator, and a
	// null namespace sorts before any non-null one. Local names only break ties between equal
	// namespaces.
	if(cmp instanceof QName){
		QName anotherQName = (QName)cmp;
		Collator coll = Collator.getInstance();

		String origNamespace = getNamespace();
		String anotherNamespace = anotherQName.getNamespace();
		if(origNamespace == null && anotherNamespace == null){
			result = 0;
		}
		else if(origNamespace != null && anotherNamespace == null){
			result = 1;
		}
		else if(origNamespace == null && anotherNamespace != null){
			result = -1;
		}
		else
			result = coll.compare(origNamespace, anotherNamespace);
		
		if(result == 0){
			result = coll.compare(getNCName(), anotherQName.getNCName());
		}	

		// reverse just negates the result; sort_by is not consulted.
		if (reverse){
			result = 0 - result;
		}
	}
  	
  	return result;
  }

  /**
   * Total character count of both parts, with a null part counting zero. Namespace "ns1" with
   * local name "po" gives 5.
   */
  public int size() {
  
    if(_xmlns == null && _ncName == null){
    	return 0;
    }
    else if(_xmlns != null && _ncName == null){
		return _xmlns.toString().length();    	
    }
    else if(_xmlns == null && _ncName != null){
    	return _ncName.toString().length();
    }
    else if(_xmlns != null && _ncName != null){
    	return (_xmlns.toString().length()+_ncName.toString().length());
    }
    
    return -1;
  }

    
  public static void main(String[] args) {
    QName q1 = QName.create("http://www.vendor.example/", "po");   
    QName q2 = QName.create("http://www.partner.example/", "po");   
    QName q3 = QName.create("http://www.vendor.example/", "po");   
    QName q4 = QName.create("http://www.partner.example/", "invoice");   
    
    // q1 and q3 are the same interned object, so only that comparison prints true.
    System.out.println("q1 == q2 : " + q1.equals(q2));
    System.out.println("q2 == q3 : " + q2.equals(q3));
    System.out.println("q1 == q3 : " + q1.equals(q3));
    
   	try{
		System.out.println(QName.validate("a","b"));

	   	try{
	   		System.out.println(QName.validate("",""));
	   	}catch(LocalizedException le){
	   		System.out.println(le.getMessage());
	   	}	
	   	
	   	try{
	   		System.out.println(QName.validate(null,""));
	   	}catch(LocalizedException le){
	   		System.out.println(le.getMessage());
	   	}
	   	
		try{
	   		System.out.println(QName.validate(null,null));
	   	}catch(LocalizedException le){
	   		System.out.println(le.getMessage());
	   	}
	   	
   		System.out.println(QName.validate(null,"b"));
	   	
	 	try{
	 		System.out.println(QName.validate("","po"));
	 	}catch(LocalizedException le){
	 		System.out.println(le.getMessage());
	 	}	

	 	try{
	 		System.out.println(QName.validate("URIa","5amount"));
	 	}catch(LocalizedException le){
	 		System.out.println(le.getMessage());
	 	}	
	} catch(LocalizedException le){
		le.printStackTrace();
	}	
 	
   	System.out.println(q1.toDisplayString());
   	System.out.println(q2.toDisplayString());
   	System.out.println(q3.toDisplayString());
    System.out.println(q4.toDisplayString());
   	System.out.println(QName.create(null, "po").toDisplayString());

  }

  /**
   * Checks run in a fixed order and the first failure throws: null local name, empty local name,
   * empty but non-null namespace, then NCName.validate on the local name. A null namespace passes.
   * The method never returns false, because a failed NCName check throws INVALID_LOCALNAME2 with
   * the name as argument.
   */
  public static boolean validate(String namespaceName, String localName) 
  throws LocalizedException {
  	
  	if(localName == null){
			throw new LocalizedException( UtilExceptionBundle.class
	,UtilExceptionBundle.INVALID_LOCALNAME0,"");
   	} else if(localName.length() == 0){
		throw new LocalizedException( UtilExceptionBundle.class
	,UtilExceptionBundle.INVALID_LOCALNAME1,"");
   	}
   	
   	if(namespaceName != null && namespaceName.length() == 0)
		throw new LocalizedException( UtilExceptionBundle.class
	,UtilExceptionBundle.EMPTY_NAMESPACE_NAME,"");
	
 	boolean valid = NCName.validate(localName);
 	if(!valid){
		throw new LocalizedException( UtilExceptionBundle.class
	,UtilExceptionBundle.INVALID_LOCALNAME2,"",localName);
	}
	
	return valid;	  
  }
  
  // for human consumption!
  public String toDisplayString() {
    // Without a namespace, only the local name is returned. Otherwise, the local name plus a space
    // is passed to Strings.cat along with the namespace between braces.
    if (_xmlns == null) {
      return _ncName.toString();
    }
    else {
      return com.wm.util.Strings.cat(new java.lang.StringBuffer().append(_ncName.toString()).append(" ").toString(),
				     "{",
				     _xmlns.toString(),
				     "}");
    }
  }
}
