/*
 * Multithreaded load-test client for WmConnection. main parses command-line flags into a
 * WmConnectionParms and starts the requested number of TestClient threads, each either with its
 * own connection or all sharing one. It then blocks on a shared lock until every thread has
 * reported. Each thread's run times count request/reply calls and adds its requests-per-second
 * figure to static totals guarded by that lock, and main prints the sum as the overall rate. The
 * other test methods (deferred receive, one-way send with callback, event registration) use the
 * same fields, but run calls only listenForLinkDown.
 */
package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;
import com.wm.driver.comm.b2b.socket.SocketConnectionParms;
import com.wm.io.comm.CommException;

import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public class TestClient extends Thread
{

    /**
     * Prints the time elapsed since the previous mark and stores the current time; the first call
     * only records a start point, because time starts at 0.
     */
    void mark(String msg)
    {
        long now = System.currentTimeMillis();
        if(time > 0L)
            System.out.println((new StringBuffer()).append("--- ").append(msg).append(" ").append(now - time).append(" ms ---").toString());
        time = now;
    }

    /**
     * Builds and readies a private connection from the parameters, so each thread in per_thread
     * mode gets its own link; any failure while creating it propagates to the caller.
     */
    TestClient(String url, WmConnectionParms connParam, int count, String name, String cmd)
        throws Exception
    {
        super(name);
        this.url = url;
        this.count = count;
        this.cmd = cmd;
        this.name = name;
        wmConn = WmConnectionFactory.create(connParam);
        wmConn.setLinkReady();
    }

    /**
     * Uses a connection supplied and readied by the caller, so several threads can share it in
     * common mode.
     */
    TestClient(WmConnection wmConn, int count, String name, String cmd)
        throws Exception
    {
        super(name);
        this.count = count;
        this.cmd = cmd;
        this.name = name;
        this.wmConn = wmConn;
    }

    /**
     * Sends all count requests first, collecting the id each send returns, then collects the
     * replies in send order; a failed send is logged and no id is added for it.
     */
    void sendAndDefReceive()
        throws Exception
    {
        int totalRecv = 0;
        Vector sentID = new Vector(count);
        for(int i = 0; i < count; i++)
            try
            {
                sendData = IDataFactory.create();
                IDataCursor cr = sendData.getCursor();
                cr.insertAfter("ThreadName", name);
                cr.insertAfter("sequenceNo", String.valueOf(i));
                cr.insertAfter("num1", "1");
                cr.insertAfter("num2", "2");
                String messageSendID = wmConn.send(cmd, null, sendData);
                System.out.println((new StringBuffer()).append("---count=").append(i).append(": sendID=").append(messageSendID).append(":data=").append(sendData).toString());
                sentID.addElement(messageSendID);
            }
            catch(Exception e)
            {
                System.out.println((new StringBuffer()).append("---caught an exception in TestClient.test1 while doing sendRequest ").append(e).toString());
            }

        for(int i = 0; i < count; i++)
            try
            {
                // A timeout of 0 equals WmConnection.WAIT_FOREVER, which is the value passed here
                // for every reply.
                IData data = wmConn.receive((String)sentID.elementAt(i), 0L);
                System.out.println((new StringBuffer()).append(Thread.currentThread().getName()).append("--received this reply=").append(data).append(" Total received=").append(++totalRecv).toString());
            }
            catch(Exception e)
            {
                System.out.println((new StringBuffer()).append("$$$error in TestClient.test1() thread:").append(Thread.currentThread().getName()).append(" err=").append(e).toString());
            }

    }

    /**
     * Makes count synchronous round trips, each with a fresh payload of thread name, sequence
     * number and two numeric strings; ServiceException and other failures are logged separately
     * and the loop continues.
     */
    void sendReceive()
        throws Exception
    {
        int totalRecv = 0;
        for(int i = 0; i < count; i++)
            try
            {
                sendData = IDataFactory.create();
                IDataCursor cr = sendData.getCursor();
                cr.insertAfter("ThreadName", name);
                // Logged before the remaining fields are inserted, so the printed payload shows
                // only ThreadName.
                System.out.println((new StringBuffer()).append("---count=").append(i).append(": send Request :data=").append(sendData).toString());
                cr.insertAfter("sequenceNo", String.valueOf(i));
                cr.insertAfter("num1", "1");
                cr.insertAfter("num2", "2");
                IData replyData = wmConn.sendReceive(cmd, null, sendData);
                System.out.println((new StringBuffer()).append(Thread.currentThread().getName()).append("--reply=").append(replyData).append(" Total Received=").append(++totalRecv).toString());
            }
            catch(ServiceException e)
            {
                System.out.println((new StringBuffer()).append("---caught an ServiceException in TestClient while doing sendReceive ").append(e).toString());
            }
            catch(Exception e)
            {
                System.out.println((new StringBuffer()).append("---caught an exception in TestClient while doing sendReceive ").append(e).toString());
            }

    }

    /**
     * Registers BasicEventHandler under cmd before the one-way send, so a message later dispatched
     * under that command finds the handler in place; no reply is awaited here.
     */
    void asynchCallBack()
        throws Exception
    {
        wmConn.registerMessageHandler(cmd, new BasicEventHandler());
        sendData = IDataFactory.create();
        IDataCursor cr = sendData.getCursor();
        cr.insertAfter("ThreadName", name);
        wmConn.sendOnly(cmd, null, sendData);
    }

    /**
     * The handler is registered under the fixed name wm.server.event:registerForEvent, while the
     * request itself goes out under cmd; the returned id is only logged and never received.
     */
    void registerForEvent()
        throws Exception
    {
        wmConn.registerMessageHandler("wm.server.event:registerForEvent", new BasicEventHandler());
        try
        {
            sendData = IDataFactory.create();
            IDataCursor cr = sendData.getCursor();
            cr.insertAfter("ThreadName", name);
            String sendID = wmConn.send(cmd, null, sendData);
            System.out.println((new StringBuffer()).append("O--->event registration request being sent by:").append(Thread.currentThread().getName()).append("--sendID=").append(sendID).toString());
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("---caught an exception in TestClient.test1 while doing registerForEvent ").append(e).toString());
        }
    }

    /**
     * Installs BasicLinkListener before the blocking call, so a link-down or reconnect during the
     * round trip is logged by that listener; a failed call is logged without stopping the caller.
     */
    void listenForLinkDown()
        throws Exception
    {
        wmConn.setLinkListener(new BasicLinkListener());
        try
        {
            sendData = IDataFactory.create();
            IDataCursor cr = sendData.getCursor();
            cr.insertAfter("ThreadName", name);
            IData data = wmConn.sendReceive(cmd, null, sendData);
            System.out.println((new StringBuffer()).append("O--->Test:listenForLinkDown :").append(Thread.currentThread().getName()).append("return data").append(data).toString());
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("---caught an exception in TestClient while doing listenForLinkDown ").append(e).toString());
        }
    }

    /**
     * Runs listenForLinkDown count times and derives this thread's throughput; for example, count
     * 50 in 250 ms gives 50*1000/250 = 200 req/s.
     */
    public void run()
    {
        try
        {
            long runtime = System.currentTimeMillis();
            for(int i = 0; i < count; i++)
                listenForLinkDown();
            // At least 1 ms, so a run finishing within the same millisecond does not divide by 0.
            runtime = Math.max(1, System.currentTimeMillis() - runtime);
            System.out.println((new StringBuffer()).append("--- ").append((long)(count * 1000) / runtime).append(" req/s ---").toString());
            // The shared totals are updated under lock, and notify wakes main, which rechecks runs
            // against the thread count, so the order in which threads finish does not matter.
            synchronized(lock)
            {
                rate = (int)(rate + count * 1000 / runtime);
                runs++;
                lock.notify();
            }
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("!!!caught an exception in TestClient.run ").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Requires a host:port first argument; each flag consumes the following argument as its value,
     * unknown arguments are ignored, and flags not given keep the defaults above.
     */
    public static void main(String args[])
        throws Exception
    {
        String clients = "1";
        String cmd = "wm.server:ping";
        String count = "1";
        String transport = "http";
        String session = "no";
        String qos = "volatile";
        String secure = "no";
        String testmode = "per_thread";
        if(args.length < 1)
        {
            System.out.println("usage: TestClient <host:port> -clients <no of clients> -count <no of iterations> -service <service_to_invoke>\t-transport <type of transport i.e http sock etc> -secure < yes|no> -session <yes|no> -qos <gd|volatile> -testmode <common|per_thread>");
            System.exit(1);
        }
        for(int i = 0; i < args.length; i++)
            if(args[i].equals("-clients"))
                clients = args[++i];
            else
            if(args[i].equals("-service"))
                cmd = args[++i];
            else
            if(args[i].equals("-count"))
                count = args[++i];
            else
            if(args[i].equals("-transport"))
                transport = args[++i];
            else
            if(args[i].equals("-session"))
                session = args[++i];
            else
            if(args[i].equals("-secure"))
                secure = args[++i];
            else
            if(args[i].equals("-qos"))
                qos = args[++i];
            else
            if(args[i].equals("-testmode"))
                testmode = args[++i];

        // A non-numeric -clients or -count value throws NumberFormatException here, outside the
        // try block, so it ends main directly.
        int threads = Integer.parseInt(clients);
        int iterations = Integer.parseInt(count);
        System.out.println((new StringBuffer()).append("Test : Client=").append(clients).append(" No of Iterations=").append(count).append(" Service=").append(cmd).append(" transport=").append(transport).append(" session=").append(session).append(" secure=").append(secure).append(" QOS=").append(qos).append(" testmode=").append(testmode).toString());
        // The static totals are reset before any thread starts, since threads add to them as soon
        // as they finish.
        rate = 0;
        runs = 0;
        lock = new Object();
        try
        {
            Properties arg = new Properties();
            WmConnectionParms connParam = null;
            // Any transport besides http or sock leaves connParam null, so the next call throws
            // and the general catch below reports it.
            if("http".equals(transport))
                connParam = new HTTPConnectionParms(args[0], arg);
            else
            if("sock".equals(transport))
                connParam = new SocketConnectionParms(args[0], arg);
            if("yes".equals(session))
                connParam.setUseSession(true);
            else
                connParam.setUseSession(false);
            // In secure mode the SSL key and certificate chain are loaded first, which creates the
            // security context; the basic credentials set next then update that same context.
            if("yes".equals(secure))
            {
                connParam.setSecure(true);
                String chain[] = {
                    "d:/niledevel/main/server/product/config/clientcert.der", "d:/niledevel/main/server/product/config/certdir/clientcacert.der"
                };
                connParam.setUserCredentials("d:/niledevel/main/server/product/config/clientprivkey.der", chain);
            } else
            {
                connParam.setSecure(false);
            }
            connParam.setUserCredentials("Administrator", "manage");
            if("gd".equals(qos))
                connParam.setQOS(WmConnectionParms.QOS_GD);
            else
                connParam.setQOS(WmConnectionParms.QOS_VOLATILE);
            // Only the exact value common shares one connection among all threads; any other value
            // gives each thread its own.
            boolean common = testmode.equals("common");
            if(!common)
            {
                for(int i = 0; i < threads; i++)
                    (new TestClient(args[0], connParam, iterations, (new StringBuffer()).append("TestClient:Thread-").append(i).toString(), cmd)).start();

            } else
            {
                WmConnection wmConn = WmConnectionFactory.create(connParam);
                wmConn.setLinkReady();
                for(int i = 0; i < threads; i++)
                    (new TestClient(wmConn, iterations, (new StringBuffer()).append("TestClient:Thread:").append(i).toString(), cmd)).start();

            }
            // Waits until every started thread has incremented runs; the while loop keeps waiting
            // if a wakeup comes before that count is reached.
            synchronized(lock)
            {
                try
                {
                    while(runs < threads)
                        lock.wait();
                }
                catch(Exception e) { }
            }
            // The total is the sum of the per-thread rates, not a rate over the combined wall
            // time.
            System.out.println((new StringBuffer()).append("--- TOTAL ").append(rate).append(" req/s ---").toString());
        }
        catch(WmCommException e)
        {
            System.out.println((new StringBuffer()).append("---caught a WmCommException in TestClient.main ").append(e).toString());
            System.out.println(e.getEncodedError());
            e.printStackTrace();
        }
        catch(CommException e)
        {
            System.out.println((new StringBuffer()).append("---caught a CommException in TestClient.main ").append(e).toString());
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("got an exception in TestClient.main ").append(e).toString());
            e.printStackTrace();
        }
    }

    String url;
    WmConnection wmConn;
    int count;
    Stack req;
    IData sendData;
    String cmd;
    String name;
    long time = 0L;
    /**
     * Shared by all threads and main; read and written only inside synchronized(lock) once the
     * threads are running.
     */
    static int rate;
    static int runs;
    static Object lock;
}
