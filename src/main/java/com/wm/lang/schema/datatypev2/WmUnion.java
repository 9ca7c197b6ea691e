package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * WmUnion represents a union simple type.
 * It is an InterDatatype.
 *
 */
public class WmUnion 
  extends InterDatatype 
  implements Datatype2Keys, XSNonTerminal {

  /**
   * Every numbered facet key is invalid for a union; only enumeration and pattern are accepted,
   * and setConstraints checks these by constraint type.
   */
  int[] _invalidFacetKeys = {
    FACET_LENGTH, 
    FACET_MIN_LENGTH,
    FACET_MAX_LENGTH,
    FACET_MIN_INCLUSIVE, 
    FACET_MIN_EXCLUSIVE, 
    FACET_MAX_INCLUSIVE,
    FACET_MAX_EXCLUSIVE, 
    FACET_TOTAL_DIGITS,
    FACET_FRACTION_DIGITS,
    FACET_WHITE_SPACE
  }; 

	NSRecord _nsRecord = null;

  public WmUnion(
    QName[] targetNames
  ) {
    super(
      targetNames,
      DATATYPE_UNION
    );
  }

  public WmUnion(Datatype[] targetTypes) {
    super(targetTypes); 
    // The QName constructor passes 4 through super; this one must set it after the call, so both
    // paths give a union the same internal type.
    _internalType = DATATYPE_UNION;
  }

  public WmUnion() {
    this((QName[])null);
  }
  
  /**
   * Return an array of facet keys that are valid 
   * for this instance.
   *
   * @return int[] null. See super class.
   */
  public int[] getNumValidKeys(){
    // Null means the valid keys come from the superclass, not that no key is valid.
    return null;  // Return superclass
  }
  /**
	 * Return an array of facet keys that are invalid 
   * for this instance.
   *
   * @return int[] Numerical values of invalid facet keys
	 */   
  public int[] getNumInValidKeys(){
    return _invalidFacetKeys;
  }
  /**
   * Does nothing, setFacets() does not apply to derivations
   *
   * @param facets IData facets.
   */  
  public void setFacets(
    IData facets
  ){
  }
  /**
   * Does nothing. setFacets() does not apply to derivations.
   *
   * @param facets IData facets
   * @param locale Locale
   * @exception com.wm.lang.ns.NSException see IFacet
   */ 
  public void setFacets(IData facets, Locale locale)
    throws NSException {
  }
  /**
   * If the instance has facets, they may be set by passing
   * an array of Constraints using this method.
   * @param cArray Constraint[] 
   * @param locale Locale 
   * @exception NSException see IFacet 
   */    
  public void setConstraints(
    Constraint[] cArray, 
    Locale locale
  ) 
    throws NSException {

    FEnumeration[] enumerations = null;
    FPattern pattern = null;
    String s = null;
   
    Vector errors = new Vector();
    Datatype datatype = null;
    int len = this.size(); 
    boolean hasBase = true;
    
    // only enumeration (4) and pattern (3) constraints are allowed
    for (int j = 0; j < cArray.length; j++ ) {
      int type = cArray[j].getFacetType();      
      if ((type != FACET_ENUMERATION) 
        && (type != FACET_PATTERN)) {
        throw new NSException(
          DatatypeMessageBundle.class,
          DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, 
		      ""
	      );
      }
    } // end of for loop


    // set facets, check for invalid facet values
    for (int i = 0; i < cArray.length; i++) {
      int facetType = cArray[i].getFacetType();
      String[] temp = cArray[i].getValue();
      if (temp != null) { // no need to move on if it has no values
        Facet facet = null;
        
        switch (facetType) {          
          
          case FACET_PATTERN:
            try {
              pattern = (FPattern) Facet.create("pattern");
              
              // -1 means no primitive type, since a pattern on a union does not belong to any
              // single member type.
              pattern.setFacetValue(temp, -1);
            } catch (NSException e) {
              errors.addElement(
                new LocalizedMessage(
                  DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, 
    		          ""
  	            )
              );
            }
            break;
          case FACET_ENUMERATION:
            try {
              // A later enumeration constraint in the same array replaces this array rather than
              // adding to it; slots with no matching member stay null.
              enumerations = new FEnumeration[temp.length];
              CanonicalValue cValue = null;
              for (int j = 0; j < temp.length; j++) {
                s = temp[j];                
                cValue = null;
                // Tries the members in order; the first whose primitive type can parse the value
                // sets the primitive type stored for that enumeration entry.
                for (int k = 0; k < len; k++) {
                  datatype = (Datatype)this.getDataType(k);
                  hasBase = (datatype == null) 
                            ? false : 
                            ((datatype.getBase() == null)
                            ? false : true);
                  // A member with no base stops the search and turns off the error for this value,
                  // so the value is accepted without an entry.
                  if (!hasBase) { break; }
                  if (datatype != null) {
                    try {
                      cValue = CanonicalValue.createCanonicalValue(datatype.getPrimitiveType(), s);                    
                    } catch (NSException e) {    				      
                    }
                    if (cValue != null) {
                      FEnumeration fe = (FEnumeration) Facet.create("enumeration");                    
                      fe.setFacetValue(s, datatype.getPrimitiveType());
                      enumerations[j] = fe;
                      break;
                    }
                  }
                }
                
                if (cValue == null && hasBase) {
                  errors.addElement(
                    new LocalizedMessage(
                      DatatypeMessageBundle.class,
                      DatatypeMessageBundle.INVALID_ENUM, 
    		              "",
                      s
                    )
  	              );
                }
              }
            } catch (NSException e) {
              errors.addElement(
                new LocalizedMessage(
                  DatatypeMessageBundle.class,
                  DatatypeMessageBundle.INVALID_VALUE, 
    		          ""
                )
              );
            }           
            
            break;
          default:
            break;
        }
      }
    }
 
    // New pattern and enumerations are only assigned when every value parsed; any error leaves
    // both unchanged and reports all errors together.
    if (errors.size() == 0) {
      // no invalid constraints, do the assignment
      _pattern = pattern;
      _enum = enumerations;
    } else {
      Datatype.throwNSException(errors, locale);
    }
  }
  /**
   * This method will return an array of Facet Objects containing current 
   * Constraint settings. The order of the array is arbitrary
   *
   * @return Constraint[] The array of constraint values
   */   
  public Constraint[] getConstraints(){

    Vector holder = new Vector();
    Constraint temp = null;
    String[] tArray = null;
    CanonicalValue cValue = null;
    
    if (_enum != null) {
      tArray = new String[_enum.length];
      for (int i = 0; i < _enum.length; i++) {
        // Null canonical values are kept as null entries, so the array keeps one slot for each
        // enumeration.
        cValue = (_enum[i] == null) ? null : _enum[i].getValue();
        if (cValue != null) {
          tArray[i] = cValue.toString();
        } else {
          tArray[i] = null;
        }
      }
      temp = Constraint.create(FACET_ENUMERATION, tArray, false);
     
      holder.addElement(temp);
    }
    if (_pattern != null) {
      tArray = _pattern.getStringPatterns();
      temp = Constraint.create(FACET_PATTERN, tArray,false);
      holder.addElement(temp);
    }
    Constraint[] cArray = new Constraint[holder.size()];
    for (int i = 0; i < cArray.length; i++) {
      cArray[i] = (Constraint)holder.elementAt(i);
    }
    return cArray;
  }

	public com.wm.lang.ns.NSRecord getFacetsMetadata() {
		if (_nsRecord == null) {

			_nsRecord = new com.wm.lang.ns.NSRecord(null);
			com.wm.lang.ns.NSField nsf;

      // enumeration
			nsf = new com.wm.lang.ns.NSField(null, "enumeration", 1, 1);
			_nsRecord.addField(nsf);      

			// Pattern
			nsf = new com.wm.lang.ns.NSField(null, "pattern", 1, 1);
			_nsRecord.addField(nsf);

		}
		return _nsRecord;
	}

  public boolean validate(String s, Object context){
    boolean valid = true;

    ValidationWorkspace workspace = (ValidationWorkspace) context;

    // Without a ValidationWorkspace there is nowhere to record errors, so the value is rejected.
    if(workspace == null)
     return false;

    // A completed workspace means validation has stopped; further checks are skipped and the
    // current result is returned.
    if(workspace.isCompleted()){
      return valid;
    }

    if (_pattern != null){// doing REGEX validation
      // A pattern mismatch makes the value invalid, as the member and enumeration checks do.
      if (!_pattern.validate(s, null)) {
        valid = false;
        workspace.addError(
          "DT-012",
          new LocalizedMessage
          (DatatypeMessageBundle.class,
          DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG,"")
        );
      }
    }

    if(workspace.isCompleted()){
      return valid;
    }  

    Datatype datatype = null;
    int len = this.size();
    boolean isValid = false;
    // The value is valid if any member accepts it; each member gets a fresh dummy workspace so its
    // errors do not reach the caller.
    for (int i = 0; i < len; i++) {
      datatype = (Datatype)this.getDataType(i);
      if (datatype != null) {
        dummyWorkSpace dContext = new dummyWorkSpace();
        isValid = datatype.validate(s, dContext);
        if (isValid) { break; }
      }
    }
    if (!isValid) {
      valid = false;
      workspace.addError(
          "DT-Union002",
          new LocalizedMessage
          (DatatypeMessageBundle.class,
          DatatypeMessageBundle.INVALID_VALUE, "")
        );  
    }

    if(workspace.isCompleted()){
      return valid;
    }  


    //doing enum validation
    
    CanonicalValue cValue = null;
    CanonicalValue temp = null;
    boolean enumValid = false;
    int type = -1;
    if (_enum != null) {
      // Each entry is parsed with its own stored type; the first entry that matches returns the
      // current result at once.
      for (int i = 0; i < _enum.length; i++) {
        FEnumeration f = _enum[i];
        if (f != null) {
          temp = f.getValue();
          if (temp != null) {
            type = temp.getType();
            try {
              // cValue is not cleared between entries, so an entry whose value cannot be parsed
              // may be checked against the previous entry's parse.
              cValue = CanonicalValue.createCanonicalValue(type, s);                    
            } catch (NSException e) {    				      
            }
          }
          if (cValue != null) {
            enumValid = f.validate(s, cValue);
          }
        }
        if (enumValid) {
          return valid;
        }
      }
      // Reached only when no enumeration entry matched, including when every entry is null.
      valid = false;      
      workspace.addError(
        "ERR001",
          new LocalizedMessage
          (DatatypeMessageBundle.class,
          DatatypeMessageBundle.NO_MATCH_CHOICE, "")
      );  

    }
    return valid;
  }
  

  public Values getValues() {
    Object[][] o = {
	    { "internalType", "union" }
    };
    
    return super.getValues().copyFrom(new Values(o));
  }

  public void setValues(Values val) {
    super.setValues(val);
  }

  public IData getAsData() {
    IData val = super.getAsData();
    
    IDataCursor ic = val.getCursor();
    // Adds the union marker after the superclass fields so a reader of the data can tell this is a
    // union.
    ic.insertAfter("internalType", "union");
    ic.destroy();
    
    return val;
  }

  public void setFromData(IData val){
  	super.setFromData(val);
  }

  
  public String getName(){
    // An empty local name counts as unset, so the source name is used.
    if (_ncName != null && _ncName.length() > 0 )
      return _ncName;
    else
      return getSourceName();
  } 

  public boolean isProxy(){
    return false;
  }  

  /**
   * Returns -1 because a union has no single primitive type.
   * @return -1
   */      

  public int getPrimitiveType(){
    return -1;
  }

  /**
   * Returns the primitive name of each member
   * @return String[] The partial java-friendly names
   */ 

  public String[] getPrimitiveNames(){
    Datatype datatype = null;
    int len = this.size();
    // An empty union returns null, not an empty array; entries for null members stay null.
    if (len == 0) { return null; }
    String[] pTypeNames = new String[len];
    for (int i = 0; i < len; i++) {
      datatype = (Datatype)this.getDataType(i);
      if (datatype != null) {
        pTypeNames[i] = datatype.getPrimitiveName();
      }
    }
    return pTypeNames;
  }

  public QName[] getPrimitiveQNames(){
    Datatype datatype = null;
    int len = this.size();
    if (len == 0) { return null; }
    QName[] qNames = new QName[len];
    for (int i = 0; i < len; i++) {
      datatype = (Datatype)this.getDataType(i);
      if (datatype != null) {
        qNames[i] = datatype.getPrimitiveQName();
      }
    }
    return qNames;
  }

  /***************************************************************
   *
   *
   * Implements XSNonTerminal method 
   *
   *
   ***************************************************************/

	public Datatype[] getMemberTypes() {
    Datatype datatype = null;
    int len = this.size();
    // Returns null when empty; null members are copied through unchanged.
    if (len == 0) { return null; }
    Datatype[] memberTypes = new Datatype[len];
    for (int i = 0; i < len; i++) {
      datatype = (Datatype)this.getDataType(i);
      memberTypes[i] = datatype;
    }
    return memberTypes;
  }

	public boolean isUnionType()
	{
		return true;
	}

	public XSNode[] edges() {
    List c = new ArrayList();

    Datatype baseType = this.getBase();
    // A proxy base is not added as an edge.
    if (baseType != null && !baseType.isProxy())
      c.add(baseType);
    
    Datatype memberType;
    int len = this.size();
    for (int j = 0; j < len; j++) {
    	memberType = (Datatype)this.getDataType(j);
      if(memberType != null) {
      	QName memberTypeQName = memberType.getQName();
      	// Named members are edges only if built in; named user types are left out, while anonymous
      	// members are always added.
      	if (memberTypeQName != null && BuiltInSimpleTypes.isBuiltIn(memberTypeQName))
      		c.add(memberType);        
        // anonymous member types are edges as well
        if (memberTypeQName == null)
          c.add(memberType);
      }
    }	
    
    // get the constraints
    Constraint[] constraints = getConstraints();
    // Constraints are edges as well, in the order enum then pattern that getConstraints produces.
    for(int i=0; i < constraints.length; ++i)
      c.add(constraints[i]);
    
    XSNode[] edges = new XSNode[c.size()];    
    c.toArray(edges);
    return edges;
    
  }

}
