package com.solrilor.nfast.connect;

/**
 * You attempted to send a command which was bigger than the current limit
 * of the connection - see setMaxCommandSize.
 */
public class CommandTooBig
    extends Exception
{
  /**
   * Raised by sendStuff when the marshalled command, including its 4-byte length prefix, exceeds
   * maxCommandSize.
   */
  public CommandTooBig()
  {
    super();
  }

  public CommandTooBig(String message)
  {
    super(message);
  }
}
