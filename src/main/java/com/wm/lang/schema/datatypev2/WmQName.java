package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;

/**
 * WmQName is the built-in QName datatype.
 */
public class WmQName extends Datatype {

  int pType = TYPE_QNAME;

  /**
   * Facet keys this type accepts; the same numbers as WmString, so QName takes string-style
   * facets.
   */
  private static int[] _nFacetKeys = {
    FACET_LENGTH,
    FACET_MIN_LENGTH,
    FACET_MAX_LENGTH,
    FACET_WHITE_SPACE
  };
  
  /**
   * Facet keys rejected for this type; kept separate from the valid list, so a key in neither list
   * is left to the superclass.
   */
  private static int[] _invalidFacetKeys = {
    FACET_MIN_INCLUSIVE,
    FACET_MIN_EXCLUSIVE,
    FACET_MAX_INCLUSIVE,
    FACET_MAX_EXCLUSIVE,
    FACET_TOTAL_DIGITS,
    FACET_FRACTION_DIGITS
  };  

	private static NSRecord _nsRecord = null;
  /**
   * Constructor
   */
  public WmQName() {
    super();
  }
  /**
   * Return an array of ints that represent the iniemrical keys
   * that the types may have
   * 
   * @return int[] An array of ints
   */
  public int[] getNumValidKeys(){
    return _nFacetKeys;
  }
  /**
   * Return an array of ints that represent numerical keys
   * that the type may NOT have.
   * 
   * @return int[] An array of ints
   */
  public int[] getNumInValidKeys(){
    return _invalidFacetKeys;
  }    

	/**
	 * Builds the facet metadata once and caches it in a static shared by all instances; the null
	 * check is not synchronized, so two threads may each build a record on first call.
	 */
	public com.wm.lang.ns.NSRecord getFacetsMetadata() {
		if (_nsRecord == null) {			
			String[] tf = {"true", "false"};
			
			_nsRecord = new com.wm.lang.ns.NSRecord(null);
			com.wm.lang.ns.NSField nsf;
      
      // enumeration
			nsf = new com.wm.lang.ns.NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);      

			// LENGTH
			nsf = new com.wm.lang.ns.NSField(null, "length", 1, 0);
			_nsRecord.addField(nsf);

			// MINIMUM LENGTH
			nsf = new com.wm.lang.ns.NSField(null, "minLength", 1, 0);
			_nsRecord.addField(nsf);

			// MAXIMUM LENGTH
			nsf = new com.wm.lang.ns.NSField(null, "maxLength", 1, 0);
			_nsRecord.addField(nsf);

			// Pattern
			nsf = new com.wm.lang.ns.NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);

		}
		return _nsRecord;
	}

  /**
   * equals method. Compares one unformated string to another
   */  
  public boolean equals(String s1, String s2){
    // A null on either side is never equal, not even null to null.
    if (s1 == null || s2 == null){
      return false;
    } else {
      return s1.equals(s2);
    }
  }
  
  /**
   * Returns the QName primitive type (17)
   * @return int PrimitiveType
   */    
  public int getPrimitiveType(){
    return TYPE_QNAME;
  } 
}
