package com.wm.lang.ns;

import com.wm.util.LocalizedException;

/**
 * <code><b>UIDException</b></code> provides internal locallized exception handling
 * messages to server developers.
 */
public class UIDException extends LocalizedException
{
  public UIDException() 
  {
    super();
  }

  public UIDException(String msg)
  {
    super(msg);
  }

  public UIDException(String bundleKey, String parameter)
  {
    // The bundle class is looked up once and cached in a static field; races only repeat the
    // lookup.
    super((uidExceptionBundleClass == null) ? (uidExceptionBundleClass = classForName("com.wm.lang.ns.resources.UIDExceptionBundle")) : uidExceptionBundleClass, bundleKey, "", parameter);
  }

  static Class uidExceptionBundleClass;
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
