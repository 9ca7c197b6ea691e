/*
 * Supplies one message, keyed "9301", for facility 84 through getContents.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

public class AccessExceptionBundle extends B2BListResourceBundle
{
  public static final String NOT_AUTH_USE_SERVER      = String.valueOf(9301);

  public int getFacility()
  {
    return 84;
  }

  public Object [][] getContents()
  {
    return contents;
  }

  /**
   * Keep this below the key field: String.valueOf runs at class initialization, so a table
   * declared earlier would hold null.
   */
  static final Object[][] contents =
  {
    { NOT_AUTH_USE_SERVER, "Not Authorized to use Server" }
  };
}
