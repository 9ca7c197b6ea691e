package com.wm.util.comm;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.BasisRuntimeException;
import com.wm.util.pool.ThreadPool;
import com.wm.util.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Connection is used after establishing a link to a facility
 * server to manage bi-directional communication.
 *

 Provides methods to start a thread that sends and receives messages.
 Using registered message handlers, messages received are routed
 to a user-defined handler(s).
 <ul>
 <li>Handlers are keyed on reply UUIDS
     and services called. Thus, if a request is sent with a
     <b>reply UUID</b> and a new handler is provided using that same
     UUID, the message handler is called to handle the reply. The message
     will have that UUID, so the new message handler can process the results.
 <li>If there is no handler for the message's UUID then the
     <b>service name traveling with the message is checked</b>
     to see if a handler is used to process the results.
 </ul>


 */
public class Connection {
    /**
     * The pool is static, so these bounds and setThreadPoolBounds apply to every Connection in the
     * process.
     */
    private static int poolMin = 10, poolMax = 100;
    private static String MSG0023 = "BAC.0006.0023", MSG0024 = "BAC.0006.0024";

    /**
     * One reader thread is shared by all polling connections. It is created by the first polling
     * setLinkReady and never stopped.
     */
    private static MultiReader mlr = null;
    private static ThreadPool threadPool = new ThreadPool(poolMin,poolMax,"Connection");

    private Thread readerThread;
    private ILink link;
    private IMessageHandler defHandle;
    private ILinkListener listener;
    /**
     * handleUUID holds both the internal Request waiters put by send and the user handlers from
     * registerUUIDHandler. disconnect tells them apart by type.
     */
    private Hashtable handleMsg, handleUUID;
    private Reader reader;
    private boolean poll;

    /** static method to set bounds on thread pool. Default is 10 to 100 */
    public static synchronized void setThreadPoolBounds(int min, int max) {
        threadPool.setBounds(min,max);
    }

    /** allocates a connection, with polling disabled */
    public Connection(ILink link) {
        this(link,false);
    }

    /** allocates a connection, with user-defined polling */
    public Connection(ILink link, boolean poll) {
        this.link        = link;
        this.poll        = poll;
        this.handleMsg   = new Hashtable(11);
        this.handleUUID  = new Hashtable(11);
    }

    /** for debug/logging purposes */
    public String toString() {
        return new StringBuffer().append(link).append(" (UUIDHandlers=").append(handleUUID.size()).
                                          append(":Msg Handlers=").append(handleMsg.size()).append(")").toString();
    }

	/**
	* called when link error occurs.
	* @see #setLinkListener
	*/
    public void handleLinkError(CommException err) {
        if (listener != null) listener.linkError(err);
    }

	/**
	* called when message is received that is not handled by a message handler.
	* @see #setDefaultHandler
	*/
    public void handleMessage(IMessage msg) {
        if (defHandle != null) defHandle.handleMessage(link,msg);
    }

    /**
     * sets a message handler to process all messages that no UUID or service
     * handler takes. This has the lowest priority in processing.
     * @see #handleMessage
     */
    public void setDefaultHandler(IMessageHandler mh) {
        defHandle = mh;
    }

    /** 
     * called when a link error occurs
     * @see #handleLinkError
     */
    public void setLinkListener(ILinkListener cl) {
        listener = cl;
        link.setLinkListener(cl);
    }

    /** returns the parameters of the underlying link. */
    public ILinkParameters getLinkInfo() {
        return link.getLinkInfo();
    }

	/**
	* starts thread that processes incoming messages
	* based on default, service name and reply UUID message handlers.
	*/
    public synchronized void setLinkReady() {
        // A second call does nothing, so a connection never gets more than one reader.
        if (reader != null) return;
        reader = new Reader();
        // Polling readers share the one MultiReader thread; otherwise each connection gets its own
        // thread, which blocks in receive. Both are daemons, so neither keeps the JVM alive.
        if (poll) {
            if (mlr == null) {
                mlr = new MultiReader();
                mlr.setDaemon(true);
                mlr.start();
            }
            mlr.add(reader);
        } else {
            readerThread = new Thread(reader);
            readerThread.setDaemon(true);
            readerThread.start();
        }
    }

	/** 
	 * sends an IData request to a user-named service and
     * then waits for the reply, returning the reply.
     */
    public IData sendReceive(String cmd, IData data) throws CommException {
        // A wait of 0 blocks until the reply or an error arrives, with no timeout.
        return waitReply(send(cmd,null,data),0).getData();
    }

    /**
     * sends an IData request to a user-named service.
     * <p>
     * Returns a UUID, with a message handler that will process
	 * messages that have the same UUID. Using the <i>waitReply()</i>
	 * method, it will return the matching data object. It is 
     * recommended one do not mix the use of asynchronous messages
	 * with synchronous methods for a particular UUID.
     */
    public String send(String cmd, Properties prop, IData data) throws CommException {
        // tag an ID with the message, so replies are dispatched to
        // either user-supplied or internal message handler ...
        String uuid = UUID.generate();
        // save reply message handler to match message replies with
        // same UUID ...
        synchronized (handleUUID) {
            // The waiter is registered before the message goes out. A reply arriving at once is
            // then matched by UUID and not passed to a service or default handler.
            handleUUID.put(uuid,new Request());
        }
        link.send(uuid,cmd,prop,data);
        return uuid;
    }

    /**
     *  sends IData request to a user-named service with the reply
     * associated with the <i>uuid</i> provided.
     * <p>
     * Can be associated with a message handler using the <i>uuid</i> instead
     * of a service name.
     * <p>
     * <i>waitReply()</i> can't collect this reply; it takes the UUID returned by
     * <i>send(cmd,...)</i>.
     * @see #waitReply(String,long)
     */
    public void send(String uuid, String cmd, Properties prop, IData data) throws CommException {
        // Nothing is registered here. Register a handler for uuid first to get the reply.
        link.send(uuid,cmd,prop,data);
    }

    /** processes the given message synchronously on the calling thread. */
    public void handleSyncMsg(ILink lk, IMessage msg) {
        new PollRunner(lk,msg).run();
    }

    /**
     * once a service request is posted with  a UUID (<i>send (cmd,...)</i>), this method
     * waits for the reply message with the provided UUID.
     * <p>
     * Note: a wait of 0 waits until the reply or an error arrives.
     * @see #send(String,Properties,IData)
     */
    public IMessage waitReply(String uuid, long wait) throws CommException {
        Request mreq = null;
        IMessage msg = null;
        synchronized (handleUUID) {
            Object h = handleUUID.get(uuid);
            if (h instanceof Request) mreq = (Request)h;
            // An unknown UUID, one already collected by an earlier waitReply, or one whose reply
            // goes to a registered UUID handler raises a runtime error, not a CommException.
            if (mreq == null)
                throw new BasisRuntimeException("BAC.0009.0031",new String[] { "uuid:"+uuid});
        }
        // Waits outside the table lock, so sends and dispatch for other UUIDs can proceed
        // meanwhile.
        msg = mreq.getData(wait);
        // Reached on a reply or a timeout. After a timeout msg is null and the entry is gone, so a
        // late reply falls through to the service or default handler.
        synchronized (handleUUID) {
            handleUUID.remove(uuid);
        }
        return msg;
    }

    /**
     * same as  registerUUIDHandler() except for registering a message handler for a
     * send <i>(String,String,Properties,IData)</i> to a particular service.
     * @see #registerUUIDHandler
     */
    public void registerMessageHandler(String cmd, IMessageHandler handler) {
        synchronized (this) {
            if (handler != null) {
                // A null handler removes the registration for that service.
                handleMsg.put(cmd,handler);
            } else {
                handleMsg.remove(cmd);
            }
        }
    }

	/**
	 * registers the message handler that will handle the message 
	 * associated with the user-provided UUID. A null handler removes
	 * the registration.
	 * <b>Note</b> the caller must register the UUID that will return before
	 * sending out the message (same applies to send handler registration).
	 */
    public void registerUUIDHandler(String uuid, IMessageHandler handler) {
        synchronized (this) {
            if (handler != null) {
                handleUUID.put(uuid,handler);
            } else {
                handleUUID.remove(uuid);
            }
        }
    }

    /** closes the link, terminates the reader, clears the handle tables and associate data */
    public void disconnect() {
        // Every pending Request gets this same error, so threads blocked in waitReply throw
        // instead of waiting forever. User UUID handlers are not notified.
        CommException err = new CommException(MSG0023);
        link.disconnect();
        synchronized (handleUUID) {
            Enumeration enumeration = handleUUID.keys();
            while(enumeration.hasMoreElements()) {
                String uuid = (String)enumeration.nextElement();
                Object msg = handleUUID.get(uuid);
                // only pending requests are woken up; user handlers are just dropped
                if (msg instanceof Request) ((Request) msg).setError(err);
            }
        }
        // terminate only sets a flag. The dedicated thread is also interrupted to break a blocking
        // receive, and a polling reader is taken off the shared MultiReader.
        if (reader != null) reader.terminate();
        if (readerThread != null && readerThread.isAlive()) {
            readerThread.interrupt();
        }
        if (mlr != null) mlr.remove(reader);
        handleMsg.clear();
        handleUUID.clear();
    }

    /** run in thread from thread pool. */
    public void runTarget(Runnable run) {
        threadPool.getThread().runTarget(run);
    }

    /**
     * inner class to provide blocking requests for a link connection
     * @see #sendReceive
     * @see #waitReply
     */
    final static class Request implements IMessageHandler {

        /**
         * If err is set it wins over msg; otherwise msg, possibly null, is the result.
         */
        private CommException err;
        private IMessage msg;

        synchronized void setData(IMessage msg) {
            this.msg = msg;
            notifyAll();
        }

        synchronized void setError(CommException err) {
            this.err = err;
            notifyAll();
        }

        synchronized IMessage getData(long wait) throws CommException {
            // Waits only once, so a timeout or spurious wakeup returns null, and wait(0) waits
            // without limit. An interrupt becomes a CommException.
            if (msg == null && err == null) {
                try {
                    wait(wait);
                } catch (InterruptedException e) {
                    throw new CommException(MSG0024);
                }
            }
            if (err != null) {
                throw err;
            } else {
                return msg;
            }
        }

        public void handleMessage(ILink conn, IMessage msg) {
            // A reply carrying an error wakes the waiter with that error instead of the message.
            CommException err = msg.getError();
            if (err != null) {
                setError(err);
            } else {
                setData(msg);
            }
        }
    }

    /**
     * inner class. Processes an incoming message ...
     */
    final class PollRunner implements Runnable {
        private ILink mylink;
        private IMessage msg;

        public PollRunner(IMessage msg) {
            this(link,msg);
        }

        public PollRunner(ILink lk, IMessage msg) {
            this.mylink = lk;
            this.msg = msg;
        }

        /**
         * Dispatch order is UUID handler, then service handler by command, then the default
         * handler. A message with no command skips the service lookup.
         */
        public void run() {
            try {
                String cmd = msg.getCommand();
                String uuid = msg.getUUID();
                IMessageHandler rh = null;
                IMessageHandler uuidrh = (IMessageHandler)handleUUID.get(uuid);

                if (uuidrh != null) {
                    uuidrh.handleMessage(mylink,msg);
                    return;
                }

                if (cmd == null) {
                    handleMessage(msg);
                    return;
                }

                rh = (IMessageHandler)handleMsg.get(cmd);
                if (rh != null) {
                    rh.handleMessage(mylink,msg);
                    return;
                }

                handleMessage(msg);
            } catch (RuntimeException re) {
            }
        }
    }

    /**
     * inner class. Returns incoming messages for polling or not polling
     * situations and executes processing of link messages
     */
    final class Reader implements Runnable {

        /**
         * Runs until terminate sets done. A link error is reported to the listener and reading
         * continues.
         */
        boolean done = false;

        public Reader() {
        }

        public void run() {
            while (!done) {
                if (!readLink()) break;
            }
        }

        public boolean done() {
            return done;
        }

        public boolean readLink() {
            if (done) return false;
            try {
                IMessage msg = link.receive(poll);
                // In polling mode receive can return nothing; a null result dispatches nothing.
                if (msg != null) {
                    // Each message is handled on a pool thread, so a slow handler does not hold up
                    // reading.
                    runTarget( new PollRunner(msg) );
                }
            } catch (CommException e) {
                handleLinkError(e);
            }
            return true;
        }

        public void terminate() {
            done = true;
        }
    }

    /**
     * inner class to manage multiple readers. Avoids allocating a thread per
     * reader. Used when polling is enabled (non-blocking)
     * @see Reader
     */
    final static class MultiReader extends Thread {
        private Vector readers = new Vector();

        public MultiReader() {
        }

        public void add(Reader reader) {
            readers.addElement(reader);
        }

        public void remove(Reader reader) {
            readers.removeElement(reader);
        }

        /**
         * Each pass reads once from every live reader and drops finished ones. The loop never
         * ends.
         */
        public void run() {
            while (true) {
                int reads = 0;
                Reader lr;
                Object[] list = readers.toArray();
                for (int i = 0; i < list.length; i++) {
                    lr = (Reader)list[i];
                    if (!lr.done()) {
                        try {
                            lr.readLink();
                        } catch (RuntimeException re) {
                        }
                        reads++;
                    } else {
                        readers.removeElement(lr);
                    }
                }
                // With no live readers, sleeps 100 ms so the thread does not spin.
                if (reads == 0) {
                    try {
                        sleep(100);
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }
}
