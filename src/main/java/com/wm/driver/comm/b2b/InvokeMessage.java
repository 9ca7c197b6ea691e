/*
 * Invoke-type message: both constructors fix its type as INVOKE_MESSAGE, and getMsgType reports
 * that value from its own field.
 */
package com.wm.driver.comm.b2b;

import com.wm.data.IData;

import java.util.Properties;

public class InvokeMessage extends WmMessage
{
  protected int msgType = INVOKE_MESSAGE;

  public InvokeMessage() {
  }

  protected InvokeMessage(String uuid, String cmd, IData hdr, IData data, long ttl, Properties props) {
    super(uuid, cmd, hdr, data, ttl, INVOKE_MESSAGE, props);
  }

  public int getMsgType() {
    return this.msgType;
  }
}
