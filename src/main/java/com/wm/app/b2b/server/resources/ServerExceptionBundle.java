/*
 * Holds server-side error texts under facility 14 with product component "S". It has nineteen
 * keys, "9101" through "9119", each paired in contents with a message, and several messages carry
 * {0} or {1} placeholders. ServerException and its subclasses take a bundle class and one of these
 * keys in their bundle constructors, with a parameter or substitutions array supplying the
 * placeholder values.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

public class ServerExceptionBundle extends B2BListResourceBundle
{
  /**
   * Keys are decimal strings computed at class initialization, not compile-time constants, so they
   * must be declared before contents or its rows would hold null keys.
   */
  public static final String USER_DOES_NOT_EXIST                = String.valueOf(9101);
  public static final String NO_PKGNAME_SPECIFIED               = String.valueOf(9102);
  public static final String NO_PKG_SPECIFIED                   = String.valueOf(9103);
  public static final String NO_LISTENER_SPECIFIED              = String.valueOf(9104);
  public static final String NO_LISTENER_FACT_SPECIFIED         = String.valueOf(9105);
  public static final String LISTENER_FACT_REGED                = String.valueOf(9106);
  public static final String REG_FACT_WITH_INVALID_KEY          = String.valueOf(9107);
  public static final String REG_LISTENER_WITH_INVALID_KEY      = String.valueOf(9108);
  public static final String LISTENER_REGED_WITH_KEY            = String.valueOf(9109);
  public static final String FAILED_UPDATE_LISTENER_CONFIG      = String.valueOf(9110);
  public static final String COULD_NOT_UPDATE_CONFIG            = String.valueOf(9111);
  public static final String SVC_UNABLE_BIND_XNLDATA            = String.valueOf(9112);
  public static final String NO_VALID_ACTIVE_PKG                = String.valueOf(9113);
  public static final String PKG_DIR_NOT_EXIST                  = String.valueOf(9114);
  public static final String PKG_NOT_EXIST                      = String.valueOf(9115);
  public static final String UNABLE_LOCATE_COMPILER             = String.valueOf(9116);
  public static final String UNABLE_SAVE_FILE                   = String.valueOf(9117);
  public static final String CANNOT_GET_SESSION                 = String.valueOf(9118);
  public static final String SRV_NO_THREAD                      = String.valueOf(9119);


  /**
   * Returns "S"; the client bundles in this document don't override this method.
   */
  public String getProdComponent()
  {
    return "S";
  }


  public int getFacility()
  {
    return 14;
  }


  public Object [][] getContents()
  {
    return contents;
  }

  /**
   * Placeholders count from zero within each message: LISTENER_FACT_REGED needs two values, so
   * substitutions {"orders", "Default"} read A listener factory with orders is already registered
   * in the Default package. The comma after the last row is legal Java and adds no empty entry.
   */
  static final Object[][] contents =
  {
    { USER_DOES_NOT_EXIST, "User does not exist: {0}" },
    { NO_PKGNAME_SPECIFIED, "No package name specified" },
    { NO_PKG_SPECIFIED, "Package not provided" },
    { NO_LISTENER_SPECIFIED, "A listener must be provided" },
    { NO_LISTENER_FACT_SPECIFIED, "A listener factory must be provided" },
    { LISTENER_FACT_REGED, "A listener factory with {0} is already registered in the {1} package" },
    { REG_FACT_WITH_INVALID_KEY, "Attempted to register a factory with an invalid identifying key" },
    { REG_LISTENER_WITH_INVALID_KEY, "Attempted to register a listener with an invalid identifying key" },
    { LISTENER_REGED_WITH_KEY, "A listener is already registered with the key {0}.  The existing listener must be unregistered first" },
    { FAILED_UPDATE_LISTENER_CONFIG, "Failed to update listener configuration information" },
    { COULD_NOT_UPDATE_CONFIG, "Unregistration failed, could not update the configuration" },
    { SVC_UNABLE_BIND_XNLDATA, "Service {0} unable to bind incoming XML data" },
    { NO_VALID_ACTIVE_PKG, "No Valid Active Packages" },
    { PKG_DIR_NOT_EXIST, "Package directory for {0} does not exist" },
    { PKG_NOT_EXIST, "Package {0} does not exist" },
    { UNABLE_LOCATE_COMPILER, "Unable to locate or start compiler" },
    { UNABLE_SAVE_FILE, "Unable to save file {0} for {1}" },
    { CANNOT_GET_SESSION, "ServerReferenceManager can't get session to access object cache" },
    { SRV_NO_THREAD, "Unable to allocate a new thread in the time specified" },
  };
}
