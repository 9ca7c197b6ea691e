/*
 * Supplies the message texts for schema generation errors, each keyed by the decimal string of a
 * code from 9501 to 9505 and reported under facility 82; {0} marks where a single argument goes.
 */
package com.wm.lang.schema.gen.resources;

import com.wm.util.B2BListResourceBundle;

public class GenMessageBundle extends B2BListResourceBundle{
   public static final String MESSAGE_EMPTY_DTD = String.valueOf(9501);
   public static final String MESSAGE_MISSING_NSDECLARATION = String.valueOf(9502);
   public static final String MESSAGE_INCORRECT_CONTENTSPEC = String.valueOf(9503);
   public static final String MESSAGE_MISSING_DEFINITION = String.valueOf(9504);
   public static final String MESSAGE_NAME_COLLISION = String.valueOf(9505);

  public int getFacility() {
        return 82;
  }
   public Object[][] getContents() { return contents; }
   /**
    * Each row pairs a key constant with its text, so adding a message needs both a new constant
    * and a new row here.
    */
   static final Object[][] contents = {
         {MESSAGE_EMPTY_DTD , "DTD is empty"},
         {MESSAGE_MISSING_NSDECLARATION , "NS Declaration is missing for prefix \"{0}\""},
         {MESSAGE_INCORRECT_CONTENTSPEC , "Error while parsing \"{0}\""},
         {MESSAGE_MISSING_DEFINITION , "Declaration not found"},
         {MESSAGE_NAME_COLLISION , "Name collision {0}"},
   };
}
