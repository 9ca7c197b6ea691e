/*
 * Connection contract used by the test client. send returns an id that receive later exchanges for
 * the reply, sendReceive does both in one blocking call, and sendOnly sends without awaiting a
 * reply. Handlers can be registered per command name, alongside a default handler and a link
 * listener for connection events.
 */
package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessageHandler;

import java.util.Properties;

public interface WmConnection
{
  /**
   * TestClient passes this value, as 0L, to receive when waiting for each reply.
   */
  public static final int WAIT_FOREVER = 0;

  public abstract String send(String paramString, Properties paramProperties, IData paramIData)
    throws ServiceException;

  public abstract void sendOnly(String paramString, Properties paramProperties, IData paramIData)
    throws ServiceException;

  public abstract IData receive(String paramString, long paramLong)
    throws ServiceException;

  public abstract IData sendReceive(String paramString, Properties paramProperties, IData paramIData)
    throws ServiceException;

  public abstract void registerMessageHandler(String paramString, IMessageHandler paramIMessageHandler);

  public abstract void unRegisterMessageHandler(String paramString);

  public abstract void setDefaultHandler(IMessageHandler paramIMessageHandler);

  public abstract void setLinkListener(ILinkListener paramILinkListener);

  public abstract void disconnect();

  public abstract void setLinkReady();

  public abstract WmConnectionParms getConnectionParms();
}
