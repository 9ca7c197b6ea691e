package com.wm.driver.comm.b2b.http;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmCommException;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.UUID;
import com.wm.util.Values;
import com.wm.util.comm.Connection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class HTTPConnection implements WmConnection {
  /**
   * Static logging flag.
   */
  static final boolean log = false;

  /**
   * The underlying protocol connection
   */
  protected Connection conn;

  /**
   * Parameters associate with the underlying protocol link
   */
  protected WmConnectionParms connParms;

  private String id;

  /**
   * Create a connection from a Connection Object
   */
  public HTTPConnection(Connection conn, WmConnectionParms cParms) {
    this.conn = conn;
    this.connParms = cParms;
    // The id is "http:" followed by a fresh UUID, so each instance is distinct.
    id = new StringBuffer().append("http:").append(UUID.generate()).toString();
    // Include the client ID in the arguments for identification.
    Properties args = connParms != null ? connParms.getArgs() : null;
    // Puts the id into the parameters' shared Properties object, overwriting any earlier "id"
    // entry.
    if (args != null)
      args.put("id", id);
  }

  /**
   * Link errors are ignored at this level.
   */
  public void handleLinkError(CommException err) {
  }

  /**
   * Send a command and the supplied parameters across the wire and return
   * the message id to pass to receive() for the result.
   */
  public String send(String cmd, Properties prop, IData data) throws ServiceException {
    ServiceException se = null;
    try {
      return conn.send(cmd, prop, data);
    } catch (CommException ce) {

      //include the wrapped error as description
      Throwable t = ce.getWrappedException();
      if (t != null) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        se = new ServiceException(t.getMessage(), t.getMessage(), t.getClass().getName(), sw.toString(), null);
      } else {
        se = new ServiceException(ce);
      }

      throw se;
    } catch (Exception e) {
      se = new ServiceException(e);
      throw se;
    }
  }

  /**
   * Send a one shot message. This operation returns as soon as the message
   * is send on the wire.
   */
  public void sendOnly(String cmd, Properties prop, IData data) throws ServiceException {
    ServiceException se = null;
    try {
      // A fresh uuid is generated and not returned, so no reply can be collected with receive().
      String uuid = UUID.generate();
      conn.send(uuid, cmd, prop, data);
    }
    catch (CommException ce)
    {
        //include the wrapped error as description
        Throwable t = ce.getWrappedException();
        if(t != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            se = new ServiceException(t.getMessage(), t.getMessage(),
                    t.getClass().getName(), sw.toString(), null);
        }
        else
        {
            se = new ServiceException(ce);
        }
        throw se;
    }
    catch (Exception e)
    {
      se = new ServiceException(e);
        throw se;
    }
  }

  /**
   * Wait for the specified message to arrive and return its result value
   */
  public IData receive(String uuid, long wait) throws ServiceException {
    ServiceException se = null;
    try {
      IMessage msg = conn.waitReply(uuid, wait);
      IData retData = null;
      // A null reply from waitReply becomes a null result rather than an error.
      if (msg != null) {
        retData = msg.getData();
      }
      return retData;
    } catch (WmCommException wmce) {
      IData encodedError = wmce.getEncodedError();
      if (encodedError != null) {
        se = new ServiceException(Values.use(encodedError));

      } else {
        se = new ServiceException(wmce);
      }
      throw se;
    } catch (CommException ce) {
      //include the wrapped error as description
      Throwable t = ce.getWrappedException();
      if (t != null) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        se = new ServiceException(t.getMessage(), t.getMessage(), t.getClass().getName(), sw.toString(), null);
      } else {
        se = new ServiceException(ce);
      }
      throw se;
    } catch (Exception e) {
      se = new ServiceException(e);
      throw se;
    }

  }

  /**
   * Send a command and the supplied parameters across the wire. This method,
   * unlike sendOnly() is synchronous, and waits for the results that result
   * from executing this command.
   */
  public IData sendReceive(String cmd, Properties prop, IData data) throws ServiceException {
    // A wait of 0 is passed to waitReply; how long it blocks depends on Connection.waitReply.
    return receive(send(cmd, prop, data), 0L);
  }

  /**
   * Connection callbacks to handle inbound events
   * Register the message handler for all messages associated with
   * the given command/service name.
   */
  public void registerMessageHandler(String cmd, IMessageHandler handler) {
    conn.registerMessageHandler(cmd, handler);
  }

  /**
   * Unregister the handler associated with the given command.
   */
  public void unRegisterMessageHandler(String cmd) {
    // Unregistering is done by registering a null handler for the command.
    conn.registerMessageHandler(cmd, null);
  }

  /**
   * Register the message handler for any unassociated messages. This represents
   * a sort of catch all handler.
   */
  public void setDefaultHandler(IMessageHandler handler) {
    conn.setDefaultHandler(handler);
  }

  /**
   * Register the connection listener with the underlying transport implementation.
   */
  public void setLinkListener(ILinkListener cl) {
    conn.setLinkListener(cl);
  }

  /**
   * Mark the underlying link as ready.
   */
  public void setLinkReady() {
    conn.setLinkReady();
  }

  /**
   * Release all protocol and underlying datagram resources. After this
   * method is invoked the client must recall connect() to reuse the
   * protocol link.
   */
  public void disconnect() {
    conn.disconnect();
  }

  /**
   * Return the connection parameter object used to create this connection.
   */
  public WmConnectionParms getConnectionParms() {
    return connParms;
  }

  /**
   * Retrieve a canonical string rep for this connection
   */
  public String toString() {
    return (new StringBuffer()).append("HTTPConnection:").append(conn).toString();
  }

}
