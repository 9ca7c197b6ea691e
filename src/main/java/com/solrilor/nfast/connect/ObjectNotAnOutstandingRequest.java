package com.solrilor.nfast.connect;

/**
 * Attempted <code>NFConnection.wait</code> with a nonnull object which is not an
 * outstanding request, or attempted to wait for any request (a null object)
 * with no outstanding requests.
 */
public class ObjectNotAnOutstandingRequest
    extends Exception
{
  /**
   * Thrown by wait for an unknown request object, or for a null one when nothing is outstanding.
   */
  public ObjectNotAnOutstandingRequest()
  {
    super();
  }

  public ObjectNotAnOutstandingRequest(String message)
  {
    super(message);
  }
}
