/*
 * Checked exception type, which can be built with or without a detail message.
 */
package com.solrilor.nfast.connect;

public class ReceivedReplyNotOutstanding
    extends Exception
{
  public ReceivedReplyNotOutstanding()
  {
    super();
  }

  public ReceivedReplyNotOutstanding(String message)
  {
    super(message);
  }
}
