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
    super(com.wm.lang.ns.resources.UIDExceptionBundle.class, bundleKey, "", parameter);
  }
}
