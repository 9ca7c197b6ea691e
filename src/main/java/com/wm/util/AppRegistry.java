package com.wm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;

/**
 * <code>AppRegistry</code> provides a way for UniqueApp's
 * to see what other similar AppRegistry instances are running on
 * this system.  It helps prevent a UniqueApp from running more
 * than once.
 *
 * Clients connect to the socket and send a single line of the form
 * <code>type: identifier</code>, where type is <code>init</code>,
 * <code>update</code> or <code>quit</code>.  An init is denied if the
 * identifier was last updated less than <code>MAXIMUM_TIME</code> ago;
 * otherwise the time is recorded and the client is answered with OK.
 */
public class AppRegistry implements Runnable
{

    /**
     * DEBUG should only be used during development
     */
    public static boolean DEBUG             = false;

    /**
     * Maximum amount of time (ms) between "when" and "now" for the
     * app to be considered "running"
     */
    private static final int MAXIMUM_TIME   = 2000;

    private HashMap info_       = new HashMap();
    private int     port_;
    private ServerSocket socket_= null;
    private PrintWriter out_    = null;


    /**
     * Seeds this instance's own identifier with Long.MAX_VALUE so that an init for it is denied:
     * now minus MAX_VALUE is negative, which is always below MAXIMUM_TIME, until an update or quit
     * replaces the entry.
     */
    public AppRegistry(String iden, int port)
    {
        info_.put(iden, new Long(Long.MAX_VALUE));
        port_ = port;
        // Daemon thread, so the listener never keeps the JVM alive on its own.
        Thread t = new Thread(this, "webM AppRegistry");
        t.setDaemon(true);
        t.start();
    }

    //-----------------
    // Threaded Socket server support
    //-----------------

    public void run()
    {
        debugPrint("REG  running");
        openSocket();
        if (socket_ != null)
        {
            // readConnection returns whenever accept times out or any IO fails, so this loop keeps
            // listening until stop() sets socket_ to null.
            while (socket_ != null)
                processConnection();
        }
        else
        {
            debugPrint("REG  no socket");
        }
        debugPrint("REG  stopped");
    }

    public void stop()
    {
        debugPrint("REG  stopping");
        // Closing the server socket makes a blocked accept() throw, which ends readConnection and
        // lets run() see the null socket_.
        try { if (socket_ != null) socket_.close(); } catch (IOException ioe) { }
        socket_ = null;
    }

    protected void openSocket()
    {
        try
        {
            debugPrint("REG  running socket server on port "+port_);
            socket_ = new ServerSocket(port_);
            // With a 3 second timeout, accept() throws SocketTimeoutException regularly, which
            // returns control to run() so a stop() is noticed within about that time.
            socket_.setSoTimeout(3000);
        }
        catch (IOException ioe)
        {
            if (DEBUG)
                ioe.printStackTrace(System.out);
            debugPrint("REG  failed to open socket");
            // A failed bind, for example a port already in use, leaves socket_ null and run()
            // exits without serving.
            socket_ = null;
        }
    }

    /**
     * Both locals start as null; readConnection assigns only its own parameter copies.
     */
    protected void processConnection()
    {
        Socket connection       = null;
        BufferedReader in       = null;
        readConnection(connection, in);
        closeConnection(connection, in);
    }

    protected void readConnection(Socket connection, BufferedReader in)
    {
        try
        {
            // One line is read per accepted connection; the loop runs until an IOException,
            // including the accept timeout, ends it.
            while(true)
            {
                debugPrint("REG  thread is "+Thread.currentThread()+": waiting on socket");
                connection = socket_.accept();
                debugPrint("REG  accepted from socket");
                in = new BufferedReader(
                      new InputStreamReader(connection.getInputStream()));
                // out_ is shared by the whole class: ok() and deny() write to whichever connection
                // was accepted last.
                out_= new PrintWriter(
                      new OutputStreamWriter(connection.getOutputStream()));
                // A null line, from a client that closes without sending, is passed on and ignored
                // by processLineReceived.
                String line = in.readLine();
                debugPrint("REG  read line: "+line);
                processLineReceived(line);
            }
        }
        catch (IOException ioe)
        {
            if (DEBUG)
                ioe.printStackTrace(System.out);
        }
    }

    protected void closeConnection(Socket connection, BufferedReader in)
    {
        try
        {
            if (in != null)
                in.close();
            if (out_ != null)
                out_.close();
            if (connection != null)
                connection.close();
        }
        catch (IOException ioe)
        {
            if (DEBUG)
                ioe.printStackTrace(System.out);
        }
    }

    protected void processLineReceived(String line)
    {
        debugPrint("REG  processLineReceived("+line+")");
        // The separator is colon plus space; "init:x" without the space has no match and is
        // ignored. Only the first ": " splits, so the identifier may itself contain ": ".
        int pos = (line == null ? -1 : line.indexOf(": "));
        if (pos != -1)
        {
            String type         = line.substring(0, pos);
            String identifier   = line.substring(pos+2);
            if (type.equals("init"))
                handleInit(identifier);
            else if (type.equals("update"))
                update(identifier);
            else if (type.equals("quit"))
                quit(identifier);
            else
            {
                // Unknown types get no reply at all, neither OK nor DENIED.
                debugPrint("REG  unknown type: '"+type+"' in line: '"+line+"'");
            }
        }
    }

    //-----------------
    // Action handling
    //-----------------

    /**
     * Called when an init: {identifier} is read. Denies the init if
     * the identifier was updated within <code>MAXIMUM_TIME</code>,
     * otherwise updates it.
     */
    protected void handleInit(String identifier)
    {
        Object when = info_.get(identifier);
        if (when == null)
        {
            update(identifier);
        }
        else
        {
            // Denied only if the last recorded time is under MAXIMUM_TIME old, e.g. 1500 ms ago is
            // denied, 2500 ms ago is accepted and refreshed.
            if (withinMaximum(((Long) when)))
            {
                deny();
            }
            else
            {
                update(identifier);
            }
        }
    }

    /**
     * Record the current time for the identifier and answer OK.
     */
    protected void update(String identifier)
    {
        Date now = new Date();
        // Stores wall-clock milliseconds; an update both refreshes an entry and creates one for an
        // unknown identifier.
        info_.put(identifier, new Long(now.getTime()));
        ok();
    }

    protected void ok()
    {
        debugPrint("REG  oking");
        out_.print("OK");
        // Closing the writer flushes the reply; without the flush nothing would reach the client.
        out_.close();
    }

    protected void deny()
    {
        debugPrint("REG  denying");
        out_.print("DENIED");
        out_.close();
    }

    /**
     * Clear the client from the registry
     */
    protected void quit(String identifier)
    {
        debugPrint("REG  quit("+identifier+")");
        // Removing the entry lets the next init for this identifier succeed immediately.
        info_.remove(identifier);
        ok();
        debugPrint("REG  quit("+identifier+"): "+info_);
    }


    /**
     * Returns true if the difference between now and "when" is
     * less than the time given by the constant
     * <code>MAXIMUM_TIME</code>
     */
    protected boolean withinMaximum(Long when)
    {
        Date now        = new Date();
        long nowTime    = now.getTime();
        // Strictly less than: exactly 2000 ms old counts as no longer running.
        return((nowTime - when) < MAXIMUM_TIME);
    }

    protected static void debugPrint(String msg)
    {
        // Output is on when either this class or UniqueApp has DEBUG set.
        if (DEBUG || UniqueApp.DEBUG)
            UniqueApp.debugPrint(msg);
    }
}
