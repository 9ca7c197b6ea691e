/*
 * Supplies the message texts for schema validation errors, each keyed by the decimal string of a
 * numeric code from 9001 to 9035 and reported under facility 82. The generation messages share
 * that facility, and their codes start at 9501. Callers use the public constants as keys, and
 * getContents returns the table that maps each key to its text. In that text, {0} and {1} mark
 * positional arguments such as an element name and a position.
 */
package com.wm.lang.schema.resources;

import com.wm.util.B2BListResourceBundle;

public class ValidationMessageBundle extends B2BListResourceBundle {

   /**
    * Codes 9001 to 9024 cover checks of an XML instance against element, attribute and type
    * declarations, including xsi:type and xsi:nil; each key is String.valueOf of its code, so
    * MESSAGE_ANGRY_PARSER is the key "9001".
    */
   public static final String MESSAGE_ANGRY_PARSER           = String.valueOf(9001);
   public static final String MESSAGE_MISSING_ROOT_EII       = String.valueOf(9002);
   public static final String MESSAGE_MISSING_ELEMENT_DECL   = String.valueOf(9003);
   public static final String MESSAGE_AIIS_FOUND             = String.valueOf(9004);
   public static final String MESSAGE_EIIS_FOUND             = String.valueOf(9005);
   public static final String MESSAGE_OPRHAN_AII             = String.valueOf(9006);
   public static final String MESSAGE_MISSING_AII            = String.valueOf(9007);
   public static final String MESSAGE_INVALID_CII            = String.valueOf(9008);
   /**
    * Both keys cover the content model: 9009 takes the unexpected child's name and its position as
    * arguments, while 9010 takes no argument and reports missing children.
    */
   public static final String MESSAGE_INVALID_CONTENTMODEL   = String.valueOf(9009);
   public static final String MESSAGE_INVALID_CONTENTMODEL2  = String.valueOf(9010);
   public static final String MESSAGE_LOST_ATTRIBUTE_DECL    = String.valueOf(9011);
   /**
    * 9012 and 9013 differ only in that 9013 takes the type name as argument {0}.
    */
   public static final String MESSAGE_LOST_TYPE_DEF          = String.valueOf(9012);
   public static final String MESSAGE_LOST_TYPE_DEF2         = String.valueOf(9013);
   public static final String MESSAGE_LOST_ELEMENT_DECL      = String.valueOf(9014);
   public static final String MESSAGE_AMBIGUOUS_CONTENT_MODEL= String.valueOf(9015);
   public static final String MESSAGE_UNABLE_TO_RESOLVE      = String.valueOf(9016);
   public static final String MESSAGE_TYPE_DERIVATION_NOK    = String.valueOf(9017);
   public static final String MESSAGE_ABSTRACT_TYPE          = String.valueOf(9018);
   public static final String MESSAGE_ABSTRACT_ELEMENT       = String.valueOf(9019);
   public static final String MESSAGE_INCORRECT_XSITYPE      = String.valueOf(9020);
   public static final String MESSAGE_INVALID_TEXT_CONTENT   = String.valueOf(9021);
   public static final String MESSAGE_NIL_SHOULD_NOT_EXIST   = String.valueOf(9022);
   public static final String MESSAGE_INVALID_NIL_VALUE      = String.valueOf(9023);
   public static final String MESSAGE_NO_CHAR_OR_CHILD       = String.valueOf(9024);

   /**
    * Codes 9025 to 9035 cover checks of document-style data rather than XML: presence, dimension
    * (single item, list, table), value type and null handling; 9033 takes the expected and actual
    * Java types as {0} and {1}.
    */
   public static final String MESSAGE_MISSING_OBJECT         = String.valueOf(9025);
   public static final String MESSAGE_ORPHAN_OBJECT          = String.valueOf(9026);
   public static final String MESSAGE_ARRAY_EXPECTED         = String.valueOf(9027);
   public static final String MESSAGE_SCALAR_EXPECTED        = String.valueOf(9028);
   public static final String MESSAGE_TABLE_EXPECTED         = String.valueOf(9029);
   public static final String MESSAGE_STRING_EXPECTED        = String.valueOf(9030);
   public static final String MESSAGE_VALUES_EXPECTED        = String.valueOf(9031);
   public static final String MESSAGE_OBJECT_EXPECTED        = String.valueOf(9032);
   public static final String MESSAGE_WRAPPER_TYPE_EXPECTED  = String.valueOf(9033);
   public static final String MESSAGE_TAG_IS_ABSENT          = String.valueOf(9034);
   public static final String MESSAGE_VALUE_IS_NULL          = String.valueOf(9035);
  /**
   * Returns facility 82, which the generation message bundle also uses; its codes start at 9501,
   * so they do not overlap the 9001 to 9035 range here.
   */
  public int getFacility() {
        return 82;

   }
   /**
    * Returns the shared static table itself rather than a copy, so a caller that altered it would
    * change the messages for every user of the class.
    */
   public Object[][] getContents() { return contents; }
   /**
    * Rows follow the order of the constants, one row per code, and some rows carry a trailing note
    * of their code. The text of 9022 begins with a space and the text of 9024 ends with two
    * spaces, and these spaces appear in any formatted message.
    */
   static final Object[][] contents = {
         {MESSAGE_ANGRY_PARSER          , "Error while parsing \"{0}\""},
         {MESSAGE_MISSING_ROOT_EII      , "Unable to retrieve root element"},
         {MESSAGE_MISSING_ELEMENT_DECL  , "Unable to locate a matching element declaration"},
         {MESSAGE_AIIS_FOUND            , "[attributes] property must be empty"},//AI Is found 9004
         {MESSAGE_EIIS_FOUND            , "EII (s) are not allowed in [children] property"},
         {MESSAGE_OPRHAN_AII            , "Unable to locate a matching attribute declaration"},
         {MESSAGE_MISSING_AII           , "Missing Attribute Information Item"},
         {MESSAGE_INVALID_CII           , "Invalid value - does not match fixed value"},
         {MESSAGE_INVALID_CONTENTMODEL  , "Child element {0} at position {1} is unexpected"},
         {MESSAGE_INVALID_CONTENTMODEL2 , "Incomplete content - one or more child elements are expected"},//9010
         {MESSAGE_LOST_ATTRIBUTE_DECL   , "Unable to locate attribute declaration"},
         {MESSAGE_LOST_TYPE_DEF         , "Unable to locate type definition"},
         {MESSAGE_LOST_TYPE_DEF2        , "Unable to locate type definition {0}"},
         {MESSAGE_LOST_ELEMENT_DECL     , "Unable to locate element declaration"},
         {MESSAGE_AMBIGUOUS_CONTENT_MODEL,"Ambiguous content model in schema - not LL(1)"},
         {MESSAGE_UNABLE_TO_RESOLVE     ,"Unable to resolve QName: {0}"},
         {MESSAGE_TYPE_DERIVATION_NOK   ,"{0} is not validly derived from {1}"},
         {MESSAGE_ABSTRACT_TYPE         ,"{0} is an abstract type and cannot be used directly to validate content"},
         {MESSAGE_ABSTRACT_ELEMENT      ,"{0} is an abstract element and cannot appear in an instance"},//9019
         {MESSAGE_INCORRECT_XSITYPE     ,"{0} - xsi:type is used incorrectly (declared type is anonymous)"},//9020
         {MESSAGE_INVALID_TEXT_CONTENT  ,"Contains invalid text"},//9021
         {MESSAGE_NIL_SHOULD_NOT_EXIST  ," The nillable value of {0} is false, hence xsi:nil cannot appear in an instance"},//9022
         {MESSAGE_INVALID_NIL_VALUE     ,"The value of xsi:nil is invalid"},//9023
         {MESSAGE_NO_CHAR_OR_CHILD      ,"{0} cannot have content or child elements since xsi:nil is true  "},
         {MESSAGE_MISSING_OBJECT        ,"Missing Object"},// 9025
         {MESSAGE_ORPHAN_OBJECT         ,"Undefined Object found"},
         {MESSAGE_ARRAY_EXPECTED        ,"Dimension mismatch, List expected"},
         {MESSAGE_SCALAR_EXPECTED       ,"Dimension mismatch, Single item expected"},
         {MESSAGE_TABLE_EXPECTED        ,"Dimension mismatch, Table expected"},//9029
         {MESSAGE_STRING_EXPECTED       ,"Type mismatch, String expected"},
         {MESSAGE_VALUES_EXPECTED       ,"Type mismatch, Document expected"},
         {MESSAGE_OBJECT_EXPECTED       ,"Type mismatch, Object expected"},
         {MESSAGE_WRAPPER_TYPE_EXPECTED ,"Java type mismatch; expected {0}, got {1}"},
         {MESSAGE_TAG_IS_ABSENT         ,"Field is absent, field must exist"},
         {MESSAGE_VALUE_IS_NULL         ,"Value cannot be null, allow null value is false"},
   };
}
