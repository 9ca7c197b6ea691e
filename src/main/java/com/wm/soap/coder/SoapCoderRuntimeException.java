/*
 * Unchecked exception that flags misuse of the coder methods, or data that does not fit its
 * record, as SoapCoderUtil.match throws it. Each constructor only forwards to
 * LocalizedRuntimeException, with either a plain message or a bundle class, key, source class and
 * optional parameters for a localized message.
 */
package com.wm.soap.coder;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedRuntimeException;

/**
 * Runtime exception is used to flag improper use of the coder methods.
 */
public class SoapCoderRuntimeException
  extends LocalizedRuntimeException
{
  public SoapCoderRuntimeException()
  {
    super();
  }

  public SoapCoderRuntimeException(String msg)
  {
    super(msg);
  }

  public SoapCoderRuntimeException(Class bundleClass, String bundleKey,
                                   String sourceClass, String parameter)
  {
    super(bundleClass, bundleKey, sourceClass, parameter);
  }

  public SoapCoderRuntimeException(Class bundleClass, String bundleKey,
                                   String sourceClass)
  {
    super(bundleClass, bundleKey, sourceClass);
  }

  public SoapCoderRuntimeException(Class bundleClass, String bundleKey,
                                   String sourceClass, Object[] parameters)
  {
    super(bundleClass, bundleKey, sourceClass, parameters);
  }

  /**
   * Protected, so only this package and subclasses can wrap an existing LocalizedException.
   */
  protected SoapCoderRuntimeException(LocalizedException ex)
  {
    super(ex);
  }
}
