package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.lang.schema.datatype.WmUnion;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.StringTokenizer;

/**
 * Translates a union node into a WmUnion and places it, unnamed, in the parent space; member types
 * come from the memberTypes list and from child definitions.
 */
public class UnionExp extends Expression {

  private static final String SEP = " ";     // separator string for memberTypes list
  private static final QName ANY_SIMPLE_TYPE = QName.create( "http://www.w3.org/2000/10/XMLSchema", "anySimpleType" );
  private static final QName ANY_UNION = QName.create( "http://www.w3.org/2000/10/XMLSchema", "anyUnion" );
  
  
  public UnionExp() {
  }

  
  public void translate( ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier )
    throws WMDocumentException {

    WmUnion union = null;

    // child tags are simpleType and maybe others
    String memberTypes = node.getAttributeValue( null, MEMBER_TYPES );
    Space localSpace = new Space();
    if (memberTypes != null) {
      // Tokens are split on single spaces only, so tabs or newlines in the list stay part of a
      // name.
      StringTokenizer t = new StringTokenizer( memberTypes, SEP );
      int i = 0;
      while (t.hasMoreTokens()) {
        QName member = computeQName( t.nextToken(), node, workspace, baseIdentifier );
        check( member, 1, node, workspace, baseIdentifier );
        Datatype memberRef = new DatatypeRef( member );
        // the memberRefs can be anonymous, and we want all the members by type,
        // so use put
        localSpace.put( memberRef );
        i++;
      }
    }

    // translate the children into the local space, together with the memberTypes;
    // each memberref will ultimately resolve to a simple type.
    super.translate( node, workspace, localSpace, baseIdentifier );

    // collect the member types found in the local space
    Object types[] = localSpace.getTypes();
    // A null or empty type array both count as zero members.
    int foundTypes = ((types != null) && (types.length > 0)) ? types.length : 0;
    if (foundTypes > 0) {
      Datatype dTypes[] = new Datatype[foundTypes];
      System.arraycopy( types, 0, dTypes, 0, foundTypes );
      union = new WmUnion( dTypes );
    }

    // With no member found, the union falls back to a single ur-type member, so the parent always
    // receives a union.
    if (union == null) {
      // if we could not set up the union structure yet, exp is illegal
      // fake in the ur-type definition
      Datatype dTypes[] = new Datatype[1];
      dTypes[0] = (Datatype)createURTypeDefinition(node);
      union = new WmUnion( dTypes );
    }

    // the union is anonymous - add it to the parent space
    parentSpace.put( union );
    
    // put in fictitious heirarchy entries to help with other derivation tests later
    parentSpace.typeHeirarchy.add( ANY_SIMPLE_TYPE );
    parentSpace.typeHeirarchy.add( ANY_UNION );
  }
}
