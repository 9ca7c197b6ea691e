package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSRecord;
import com.wm.util.coder.ValuesCodable;

/**
 * WmString is the built-in string datatype.
 */
public class WmString 
  extends Datatype 
  implements ValuesCodable {

  int pType = TYPE_STRING;

  /**
   * Valid facet keys; whiteSpace appears in the metadata below but is not matched here by number.
   */
  private static int[] _nFacetKeys = {
    FACET_LENGTH,
    FACET_MIN_LENGTH,
    FACET_MAX_LENGTH,
    FACET_WHITE_SPACE
  };
  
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
  public WmString() {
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
	 * Built once and cached in a static shared by all string instances; on first use concurrent
	 * callers may each build one.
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

      // White space
			nsf = new com.wm.lang.ns.NSField(null, "whiteSpace", 1, 0);
      // The empty first option lets whiteSpace be left unset; the other three are the XML Schema
      // whiteSpace values.
      String[] ar = {"", "preserve", "replace", "collapse"};
      nsf.setStringOptions(ar);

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
    // Returns false when either side is null, including null against null.
    if (s1 == null || s2 == null){
      return false;
    } else {
      return s1.equals(s2);
    }
  }
  
  /**
   * Returns the string primitive type (0)
   * @return int PrimitiveType
   */    
  public int getPrimitiveType(){
    return TYPE_STRING;
  }
}
