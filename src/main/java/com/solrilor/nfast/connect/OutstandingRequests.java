package com.solrilor.nfast.connect;

/**
 * Attempted <code>NFConnection.close</code> with operations still outstanding.
 */
public class OutstandingRequests
    extends Exception
{
  /**
   * Thrown by close(false) while submitted requests are still uncollected; close(true) skips this
   * check.
   */
  public OutstandingRequests()
  {
    super();
  }

  public OutstandingRequests(String message)
  {
    super(message);
  }
}
