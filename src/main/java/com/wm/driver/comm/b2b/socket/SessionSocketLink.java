/*
 * Keeps a socket link to a server tied to one session. Each request carries a header with basic
 * authorization and, once known, the session cookie. Each reply whose header has a Set-Cookie
 * entry updates that cookie. A background Pinger thread, started only by the parameters-based
 * constructor, wakes every two minutes and sends a ping invoke only when no reply with a header
 * has arrived since its previous wake-up; the needPing flag is the state shared between the
 * receiving path and the pinger.
 */
package com.wm.driver.comm.b2b.socket;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.UUID;
import com.wm.util.comm.LinkParameters;

import java.net.Socket;
import java.util.Properties;

public class SessionSocketLink
	extends SocketLink
{
	
	/**
	 * Being true, the Pinger prints its timeout and its interruption to standard output.
	 */
	public final static boolean log = true;

	public SessionSocketLink(LinkParameters lp)
		throws CommException
	{
		super(lp);
		// Only this constructor assigns id and starts a pinger; the socket-based one leaves pinger
		// null, which disconnect checks for.
		id="sessionsock:"+UUID.generate();
		// 2 * 60 * 1000 = 120000 ms, the same interval as the Pinger's default.
		pinger = new Pinger(this, 2 * 60 * 1000);
		pinger.start();
	}
	
	public SessionSocketLink(Socket s, LinkParameters lp)
		throws CommException
	{
		super(s, lp);
	}
	
	private IData createHeader()
	{
		IData hdr = IDataFactory.create();
		IDataCursor cr = hdr.getCursor();
		cr.insertAfter("Session", "false");
		cr.insertAfter("Authorization", basicAuth);
		// Before the first reply with a cookie, requests go out without a Cookie entry.
		if(sessionId != null)
			cr.insertAfter("Cookie", sessionId);
		cr.destroy();
		return hdr;
	}
	
	/**
	 * Holds the link's monitor, as pingServer does, so a request and a ping from these two methods
	 * are not written at the same time.
	 */
	public synchronized void send(String uuid, String serviceName, Properties args, IData data)
		throws CommException
	{
		IData hdr = createHeader();
		WmMessage requestMsg = WmMessage.createMessage(uuid, serviceName, hdr,
						data, WmMessage.INVOKE_MESSAGE, args);
		send(requestMsg);
	}
	
	public IMessage receive(boolean createData)
		throws CommException
	{
		WmMessage result = (WmMessage)super.receive(createData);
		if(result != null)
		{
			IData hdr = result.getHeader();
			if(hdr != null)
			{
				String newSessionId = null;
				IDataCursor cr = hdr.getCursor();
				// Only the first Set-Cookie entry is read, and the stored id changes only when the
				// new one differs.
				if(cr.first("Set-Cookie"))
					newSessionId = getCookieId((String)cr.getValue());
				if(newSessionId != null && !newSessionId.equals(sessionId))
					sessionId = newSessionId;
				// Any reply with a header counts as activity, so the pinger's next wake-up skips
				// its ping.
				setNeedPing(false);
			}
		}
		return result;
	}
	
	/**
	 * Failures while closing are swallowed; the pinger is stopped and the socket closed even when
	 * the send fails.
	 */
	public void disconnect()
	{
		// closed first: a failed send calls linkDown, which comes back here
		if(state == CLOSED)
			return;
		state = CLOSED;
		try
		{
			String uuid = UUID.generate();
			WmMessage requestMsg = WmMessage.createMessage(uuid, "wm.server:disconnect", 
							null, null, WmMessage.INVOKE_MESSAGE, null);
			send(requestMsg);
		}
		catch(Exception e) { }
		sessionId = null;
		if(pinger != null)
			pinger.interrupt();
		pinger = null;
		try
		{
			socket.close();
		}
		catch(Exception e) { }
	}
	
	private synchronized void setNeedPing(boolean ping)
	{
		needPing = ping;
	}
	
	private synchronized void pingServer()
	{
		// needPing starts false and the pinger sets it true after each wake-up, so with no traffic
		// the wake-up at 2 min skips and the one at 4 min sends a ping.
		if(!needPing)
			return;
		try
		{
			String uuid = UUID.generate();
			WmMessage requestMsg = WmMessage.createMessage(uuid, "wm.server:ping", null, null, WmMessage.INVOKE_MESSAGE, null);
			send(requestMsg);
		}
		catch(Exception e) 
		{ 
			// A failed ping is only logged; the pinger keeps running.
			JournalLogger.logDebugPlus(1, 3, Debug2.FAC_CONTEXT);
		}
		setNeedPing(true);
	}
	
	private String getCookieId(String cookie)
	{
		if(cookie == null)
			return null;
		
		int start = cookie.indexOf("ssnid=");
		if(start >= 0) 
		{
			int end = cookie.indexOf(";", start + 1);
			// the session id may be the last attribute, without a trailing ';'
			if(end < 0)
				end = cookie.length();
			// 6 is the length of "ssnid=": for "ssnid=abc; Path=/" start is 0, end is 9 and the id
			// is "abc".
			return cookie.substring(start + 6, end);
		} 
		else 
		{
			return null;
		}
	}
	
	private String sessionId;
	private String id;
	private boolean needPing;
	private Pinger pinger;
	
	static class Pinger extends Thread
	{
		public Pinger(SessionSocketLink session)
		{
			this(session, 120000L);
		}

		public Pinger(SessionSocketLink session, long timeout)
		{
			this.session = session;
			this.timeout = timeout;
			if(SessionSocketLink.log)
				System.out.println((new StringBuffer()).append("Timeout Callback time set to ").append(timeout).append(" ms").toString());
		}

		public void run()
		{
			try
			{
				do
				{
					sleep(timeout);
					session.pingServer();
					// Re-armed after every wake-up, so only a reply received during the next sleep
					// can cancel the next ping.
					session.setNeedPing(true);
				} while(true);
			}
			catch(InterruptedException e)
			{
				// disconnect's interrupt lands here and ends the thread.
				if(SessionSocketLink.log)
					System.out.println("Pinger Interrupted");
			}
		}

		long timeout;
		private final SessionSocketLink session;
	}

}
