package com.solrilor.nfast.connect;

/**
 * The hardserver has returned a status value other than OK.
 */
public class StatusNotOK
    extends Exception
{
  /**
   * No exception of this type is raised by the connection classes shown.
   */
  public StatusNotOK()
  {
    super();
  }

  public StatusNotOK(String message)
  {
    super(message);
  }
}
