/*
 * Supplies message text for the basic data layer as a list resource bundle. Each key is a numeric
 * message id converted to a string and paired with its default English text, and getContents hands
 * that table to the base bundle for lookup.
 */
package com.wm.data.resources;

import com.wm.util.B2BListResourceBundle;

public class BasicDataBundle extends B2BListResourceBundle
{
  public static final String BASIC_DATA_TO_STRING_LABEL = String.valueOf(9101);
  public static final String BASIC_DATA_OBJECT_RECURSED = String.valueOf(9102);
  public static final String IDATACURSOR_NULL = String.valueOf(9103);
  public static final String IDATACURSOR = String.valueOf(9104);
  public static final String DATA_KEY_IS_NULL = String.valueOf(9105);

  public String getProdComponent()
  {
    return "SERV";
  }

  public int getFacility() {
    return 18;
  }

  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = { { BASIC_DATA_TO_STRING_LABEL, "BasicData" }, { BASIC_DATA_OBJECT_RECURSED, "IData object recursed" }, { IDATACURSOR_NULL, "IDataCursor:null" }, { IDATACURSOR, "IDataCursor" }, { DATA_KEY_IS_NULL, "Data key is null" } };
}
