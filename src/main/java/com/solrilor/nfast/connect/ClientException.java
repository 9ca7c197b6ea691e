package com.solrilor.nfast.connect;

/**
 * nFast Client Identification Exception.
 * Thrown when an attempt was made to identify with the hardserver
 * (whether start new or continue with existing client) and the
 * attempt failed for some reason.
 */
public class ClientException
    extends Exception
{
  /**
   * Raised by newClient and existingClient, wrapping transport failures and replies whose command
   * code does not match the request.
   */
  public ClientException()
  {
    super();
  }

  public ClientException(String message)
  {
    super(message);
  }
}
