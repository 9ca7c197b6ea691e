/*
 * Adapts a lower-level Connection to the WmConnection interface and turns its communication
 * failures into ServiceException, while also acting as the connection's link listener. A request
 * goes out through send, which returns a handle, and is finished by a receive method that waits on
 * that handle. send raises a pending-request count and the receive methods lower it, and each time
 * the count reaches zero the current time is stamped for getTimeLastUsed. sendOnly sends under a
 * fresh id without touching the count. Closing, by disconnect or by a link-down event, sets the
 * flag read by isConnectionClosed.
 */
package com.wm.driver.comm.b2b.socket;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmCommException;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.UUID;
import com.wm.util.Values;
import com.wm.util.comm.Connection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class SocketConnection implements WmConnection, ILinkListener
{
	public static final boolean log = false;
	/**
	 * Message codes given to the journal logger for reply failures and for link-down events.
	 */
	public static final int CONAPI0107 = 107;
	public static final int CONAPI0108 = 108;
	
	protected Connection conn;
	protected WmConnectionParms connParms;
	
	private String id;
		
	public SocketConnection(Connection conn , WmConnectionParms cParms)
	{
		this.conn = conn;
		
		connParms = cParms;
		
		initHandlers();
		
		id = new StringBuffer().append("sock:").append(UUID.generate()).toString();

		// The generated id is also written into the parameter args under "id" when those args
		// exist.
		Properties args = connParms != null ? connParms.getArgs() : null;
		if(args != null)
			args.put("id", id);

		// Registers this object with the connection so link events such as linkDown are reported
		// here.
		conn.setLinkListener(this);
	}

	public String send(String serviceName, Properties args, IData data) throws ServiceException
	{
		ServiceException se = null;
		// Counted before sending; on failure the count is taken back below, since the caller gets
		// no handle to receive on.
		incrPendingReqCount();
		try
		{
			return conn.send(serviceName, args, data);
		}
		catch(CommException ce)
		{
			decrPendingReqCount();
			// When the failure wraps another exception, its message, class name and printed stack
			// trace are carried into the ServiceException; otherwise the CommException itself is
			// wrapped.
			Throwable t = ce.getWrappedException();
			if(t != null)
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				se = new ServiceException(t.getMessage(), t.getClass().getName(), sw.toString());
			}
			else
			{
				se = new ServiceException(ce);
			}
			throw se;
		}
		catch(Exception e)
		{
			decrPendingReqCount();
			se = new ServiceException(e);
			throw se;
		}
	}

	public void sendOnly(String serviceName, Properties args, IData data) throws ServiceException
	{
		ServiceException se = null;
		try
		{
			// The id is not returned to the caller, and the pending count is left untouched.
			String uuid = UUID.generate();
			conn.send(uuid, serviceName, args, data);
		}
		catch(CommException ce)
		{
			Throwable t = ce.getWrappedException();
			if(t != null)
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				se = new ServiceException(t.getMessage(), t.getClass().getName(), sw.toString());
			}
			else
			{
				se = new ServiceException(ce);
			}
			throw se;
		}
		catch(Exception e)
		{
			se = new ServiceException(e);
			throw se;
		}
	}

	public IData receive(String handle, long waitTime) throws ServiceException
	{
		ServiceException se = null;
		try
		{
			try
			{
				IMessage msg=conn.waitReply(handle, waitTime);
				IData retData=null;
				// A null reply gives null data rather than an error.
				if(msg!=null) retData=msg.getData();
				return retData;
			}
			catch(WmCommException wme)
			{
				JournalLogger.logDebugPlus(4, CONAPI0107, Debug2.FAC_CONAPI, "SocketConnection", wme.getMessage());
				// An error encoded by the server is rebuilt through Values.use so its fields reach
				// the caller; without one the exception itself is wrapped.
				IData encodedError = wme.getEncodedError();
				if(encodedError != null)
				{
					se = new ServiceException(Values.use(encodedError));
				}
				else
				{
					se = new ServiceException(wme);
				}
				throw se;
			}
			catch(CommException ce)
			{
				Throwable t = ce.getWrappedException();
				if(t != null)
				{
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					se = new ServiceException(t.getMessage(), t.getClass().getName(), sw.toString());
				}
				else
				{
					se = new ServiceException(ce);
				}
				throw se;
			}
			catch(Exception e)
			{
				se = new ServiceException(e);
				throw se;
			}
		}
		finally
		{
			// Runs on success and failure alike, so each receive balances the increment made by
			// the send that produced its handle.
			decrPendingReqCount();
		}
	}

	public IData sendReceive(String serviceName, Properties args, IData data) throws ServiceException
	{
		// The handle returned by send is waited on with a wait time of 0.
		return receive(send(serviceName, args, data), 0);
	}

	public void registerMessageHandler(String messageType, IMessageHandler handler)
	{
		conn.registerMessageHandler(messageType, handler);
	}

	public void unRegisterMessageHandler(String messageType)
	{
		// Unregistering is done by registering a null handler for the type.
		conn.registerMessageHandler(messageType, null);
	}

	public void setDefaultHandler(IMessageHandler handler)
	{
		conn.setDefaultHandler(handler);
	}

	public void setLinkListener(ILinkListener handler)
	{
		conn.setLinkListener(handler);
	}

	public void setLinkReady()
	{
		conn.setLinkReady();
	}

	public void disconnect()
	{
		// Marks the connection closed for isConnectionClosed, the same way linkDown does.
		_linkClosed = true;
		conn.disconnect();
	}

	public WmConnectionParms getConnectionParms()
	{
		return connParms;
	}

	private void initHandlers()
	{
	}

	//ILinkListener

	public void linkDown()
	{
		JournalLogger.logDebugPlus(4, CONAPI0108, Debug2.FAC_CONAPI, "SocketConnection");
		_linkClosed = true;
		conn.disconnect();
	}
	
	public void linkReconnect() {}

	public void linkError(CommException err) {}

	public boolean isConnectionClosed()
	{
		return _linkClosed;
	}

	public synchronized int getPendingReqCount()
	{
		return _pendingReqCount;
	}

	synchronized private void incrPendingReqCount()
	{
		_pendingReqCount++;
	}

	synchronized private void decrPendingReqCount()
	{
		// Guarded so a receive with no matching counted send cannot push the count below zero.
		if(_pendingReqCount > 0)
		{
			_pendingReqCount--;
		}
		if(_pendingReqCount == 0)
		{
			// Stamped only when the count reaches zero: with two requests outstanding, finishing
			// the first leaves the stamp as it was and finishing the second sets it.
			_timeLastUsed = System.currentTimeMillis();
		}
	}

	public long getTimeLastUsed()
	{
		// Returns milliseconds elapsed since the count last reached zero, not a timestamp; before
		// any request finishes the base is 0, so the result equals the current time in
		// milliseconds.
		return System.currentTimeMillis() - _timeLastUsed;
	}
	
	public String toString()
	{
		return new StringBuffer().append("SocketConnection:").append(conn).toString();
	}
	
	public String getID()
	{
		return id;
	}

	private int _pendingReqCount=0;
	private long _timeLastUsed=0;
	private boolean _linkClosed=false;

	public void handleLinkError(CommException err) {}

	// Waits without a time limit for the reply to the given handle and returns the whole message
	public IMessage receive( String handle ) throws ServiceException {
		IMessage returnVal = null;
		ServiceException se=null;
        try{
			try{
				IMessage msg=conn.waitReply(handle, 0);
                returnVal = msg;
			}catch(WmCommException wme){
				JournalLogger.logDebugPlus(4, CONAPI0107, Debug2.FAC_CONAPI, "SocketConnection", wme.getMessage());
				IData encodedError = wme.getEncodedError();
				if(encodedError != null)
					se = new ServiceException(Values.use(encodedError));
				else
					se = new ServiceException(wme);
				throw se;
			}catch(CommException ce){
				Throwable t = ce.getWrappedException();
				if(t!=null){
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					t.printStackTrace(pw);
					se = new ServiceException(t.getMessage(), t.getClass().getName(),
											  sw.toString());
				}else if("connection closed".equals(ce.getMessage())){
					// A CommException with no wrapped cause and the exact message "connection
					// closed" becomes "Link down, connection closed" with the exception's class
					// name.
					se = new ServiceException(new StringBuffer().append(new String("Link down, ")).append(ce.getMessage()).toString(), ce.getClass().getName());
				}else
					se = new ServiceException(ce);
				
				throw se;
			}catch(Exception e){
				se = new ServiceException(e);
				throw se;
			}
		}finally{
			decrPendingReqCount();
		}
		// Reached only without an exception; the whole reply message is returned.
		return returnVal;
	}

}
