package com.solrilor.nfast.connect;

import com.solrilor.nfast.marshall.M_ClientID;
import com.solrilor.nfast.marshall.M_Cmd;
import com.solrilor.nfast.marshall.M_Cmd_Args_ExistingClient;
import com.solrilor.nfast.marshall.M_Cmd_Args_NewClient;
import com.solrilor.nfast.marshall.M_Cmd_Args_NoOp;
import com.solrilor.nfast.marshall.M_Cmd_Reply_NewClient;
import com.solrilor.nfast.marshall.M_Command;
import com.solrilor.nfast.marshall.M_Hash;
import com.solrilor.nfast.marshall.M_ModuleID;
import com.solrilor.nfast.marshall.M_Reply;
import com.solrilor.nfast.marshall.M_Status;
import com.solrilor.nfast.marshall.M_Tag;
import com.solrilor.nfast.marshall.MarshallContext;
import com.solrilor.nfast.marshall.MarshallTypeError;
import com.solrilor.nfast.marshall.PrintoutContext;
import com.solrilor.nfast.marshall.UnmarshallContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/** NFConnection represents a connection to the local hardserver.
  *
  * Most methods can raise the exception that signals the connection is broken
  * - \textit{java.io.IOException}.
  * @see NFConnection#submit
  */

public class NFConnection
{
  /**
   * Used in constructing a connection. Represents that the connection must be made to
   * the privileged port of the hardserver.
   */
  public static final int flags_Privileged = 0x1;
  /**
   * Used in constructing a connection. Represents that, on connection, a client
   * should not be allocated.
   */
  public static final int flags_NoClientID = 0x2;
  /**
   * Used in constructing a connection. Represents that a failure to allocate a
   * client on connection must be thrown rather than ignored.
   */
  public static final int flags_ForceClientID = 0x4;

  // Record of protocol data.

  /**
   * The socket that the connection was transmitted over
   */
  protected Socket sock;

  /**
   * The input stream from <code>sock</code>.
   */
  protected InputStream ins;

  /**
   * The output stream from <code>sock</code>.
   */
  protected OutputStream outs;

  /**
   * The listener thread must not be started until all data it may need is initialised.
   * The listener thread is therefore stored in a field <code>listenerO</code>.
   */
  protected Listener listenerO;

  /**
   * All outstanding jobs are tracked with entries in <code>NFCoutstanding</code>, which
   * is a vector of element type <code>OutstandingRequest</code>.
   * @see NFConnection.OutstandingRequest
   */
  protected Vector NFCoutstanding;

  /**
   * Pre-incremented by nextSequenceNumber, so the first request gets tag 1 and no request ever
   * uses 0.
   */
  private int sequenceNumber = 0;

  /**
   * The maximum size, in bytes, of a command which may be submitted for this connection.
   */
  protected int maxCommandSize;

  // session-protocol related variables -
  protected M_ClientID client;
  /**
   * Set when a NewClient or ExistingClient command is submitted and cleared again if its reply
   * reports a mismatch or nonzero status; existingClient skips the round trip only while it is set
   * and the client matches.
   */
  protected boolean clientDone;
  /**
   * When set, no listener is started and no client is allocated, and the checks on
   * listenerO.isRunning are skipped.
   */
  private boolean special;

  // Related to debug output activity tracing.

  private PrintoutContext debugPCTX = null;
  /**
   * Read from the NFJAVA_DEBUG system property; a positive value enables tracing of every
   * submitted command and collected reply.
   */
  protected int debugActive = 0;

  // Hack for dealing with exception in thread
  protected RuntimeException listenerX = null;

  /**
   * <code>Listener</code> is a utility class to listen to the input
   * stream and process replies, dispatching the received reply to the
   * correct object to be waited for (an instance of
   * <code>NFConnection.OutstandingRequest</code>).
   * When it stops, it wakes up every thread waiting for a reply.
   */
  public class Listener
      implements Runnable
  {
    Thread listenerT;
    protected boolean isRunning;
    // ICLoutstanding is the same as NFCoutstanding, and
    // ins is the same as the connection's ins
    InputStream ins;
    Vector ICLoutstanding;
    /**
     * Used only so bombOut can record its failure where the connection's callers will rethrow it.
     */
    private NFConnection parentNFC;

    public void start()
    {
      // A second call is ignored while a thread is set, so at most one listener reads the stream.
      if (listenerT == null)
      {
        listenerT = new Thread(this, "Listener");
        listenerT.setDaemon(true);
        listenerT.start();
        isRunning = true;
      }
    }

    public void run()
    {
      try
      {
        // stop() clears listenerT, but the loop only notices after its blocking read returns,
        // which is why close sends a NoOp.
        while (listenerT != null)
        {
          OutstandingRequest t = null;
          int i;
          int scanLeft;
          byte[] lenB = new byte[4];
          int length;

          M_Reply r;

          // slurp in the reply length
          // 4 bytes of 32 bit integer
          scanLeft = 4;
          while (scanLeft > 0)
          {
            i = ins.read(lenB, 4-scanLeft, scanLeft);
            if (i < 0)
              throw new IOException();
            scanLeft -= i;
          }

          // The length word is little-endian and counts itself, so 4 is subtracted; bytes
          // 0x10,0,0,0 give 16 - 4 = 12 payload bytes.
          length = ((lenB[0] & 0xff) |
                    ((lenB[1] & 0xff) << 8) |
                    ((lenB[2] & 0xff) << 16) |
                    ((lenB[3] & 0xff) << 24)) - 4;

          // Hack -- be generous with the length limit
          if (length > (2 * maxCommandSize))
            bombOut("ASSERTION FAILED: Received overlong reply length " +
                "from hardserver (got " + length + ", active limit is " +
                (2 * maxCommandSize) + ")");

          // A negative length (a length word below 4) makes this allocation throw, which ends the
          // listener.
          byte[] payload1 = new byte[length];

          for (scanLeft = length; scanLeft > 0; scanLeft -= i)
          {
            i = ins.read(payload1, length-scanLeft, scanLeft);
            if (i < 0)
              throw new IOException();
          }

          // Got the reply!
          r = new M_Reply(new UnmarshallContext(payload1));

          // Find the correct outstanding job -- this is O(outstanding requests) :-(
          synchronized (ICLoutstanding)
          {
            Enumeration e = ICLoutstanding.elements();
            while (e.hasMoreElements())
            {
              t = (OutstandingRequest)e.nextElement();
              // Replies are matched by the connection-unique my_tag, never by the caller's tag.
              if (t.my_tag == r.tag.value)
                break;
            }
          }

          // Sanity check
          if (t == null || t.my_tag != r.tag.value)
          {
            // bombOut throws, so the println after it never runs and the null t is never locked.
            bombOut("ASSERTION FAILED: Received unexpected reply tag " +
                r.tag.value + " from hardserver");
            System.err.println("Unexpected reply tag");
          }

          boolean toldWaiter = false;
          synchronized (t)
          {
            t.reply = r;

            // Revert the tag, so it corresponds to the value that was transmitted
            t.reply.tag.value = t.their_tag;

            // With no dedicated waiter the reply stays in the list for a wait(null) caller, which
            // is woken below.
            if (t.anyWaiting())
            {
              t.notifyAll();
              toldWaiter = true;
              // if the waiter is present then it deals with the reply
              // if the waiter is NOT present, then we kick any threads waiting for any reply
            }
          }
          if (!toldWaiter)
          {
            synchronized (ICLoutstanding)
            {
              ICLoutstanding.notifyAll();
            }
          }
        }
      }
      catch (Exception e)
      {
        // A null listenerT means stop() was called, so the exception is the expected end of the
        // connection and is not reported.
        if (listenerT != null)
          System.err.println("Exception in receiver thread " + e);
      }

      // Mark the connection as no longer running

      listenerT = null;
      isRunning = false;

      // Wake every thread waiting for a particular request, so it can
      // notice that the listener has stopped.
      Enumeration e = ICLoutstanding.elements();
      while (e.hasMoreElements())
      {
        OutstandingRequest t = (OutstandingRequest)e.nextElement();
        synchronized (t)
        {
          t.notifyAll();
        }
      }

      // And wake every thread waiting for any request, so it can test
      // the <code>isRunning</code> flag again.

      synchronized (ICLoutstanding)
      {
        ICLoutstanding.notifyAll();
      }
    }

    public void stop()
    {
      listenerT = null;
    }

    public void bombOut(String s)
    {
      System.err.println(s);
      // Record the failure so the connection rethrows it to its callers
      RuntimeException x = new RuntimeException(s);
      parentNFC.listenerX = x;
      if (listenerT != null)
        listenerT = null;
      // Throwing ends run()'s loop through its catch, so the wake-up code below still runs.
      throw x;
    }

    public Listener()
    {
      listenerT = null;
    }

    public Listener(InputStream ins, Vector v, NFConnection p)
    {
      listenerT = null;
      this.ins = ins;
      ICLoutstanding = v;
      isRunning = false;
      parentNFC = p;
    }
  }

  /**
   * An <code>OutstandingRequest</code> is a way of referring to a job whose request has
   * been submitted, but whose corresponding reply has not yet been collected.
   */
  public class OutstandingRequest
  {
    /**
     * The unique identifier by which the object will be known to the program.
     */
    public long my_tag;
    /**
     * The original tag which was in the command when it was submitted. This may
     * not be unique.
     */
    public long their_tag;
    private int waiting;
    public M_Command command;
    public M_Reply reply;

    /**
     * <code>incWaiting</code> must be called whenever there is a thread waiting for this job.
     */
    synchronized void incWaiting()
    {
      waiting++;
    }

    /**
     * If <code>takeIfFreeAndReady</code> succeeds, it must be immediately followed by
     * something that processes the reply. Although a thread is not technically "waiting" on this
     * <code>OutstandingRequest</code>, it must be treated as if it were - e.g.,
     * not reclaiming the tag, or anything else related to the request, until
     * some specified action (e.g., that in <code>wait</code>).
     */
    synchronized boolean takeIfFreeAndReady()
    {
      // Only a request with no registered waiter is taken, so a wait(null) caller never steals a
      // reply a specific wait is collecting.
      if (reply != null && waiting == 0)
      {
        waiting++;
        return true;
      }
      return false;
    }

    /**
     * <code>decWaiting</code> must be called whenever a thread waiting for this job is no
     * longer doing so.
     */
    synchronized void decWaiting()
    {
      waiting--;
    }

    /**
     * <code>anyWaiting</code> reports whether any thread is waiting for this job.
     */
    public boolean anyWaiting()
    {
      // Read without the lock; the listener calls it while holding this object's monitor.
      if (waiting != 0)
        return true;
      return false;
    }

    /**
     * Wraps the command and stores its original tag so the reply can carry it back; ntag becomes
     * the tag sent on the wire.
     */
    protected OutstandingRequest(M_Command c, int ntag)
    {
      super();
      command = c;
      their_tag = command.tag.value;
      my_tag = ntag;
      waiting = 0;
    }
  }

  /**
   * The <code>initState</code> method initialises all the state in the <code>NFConnection</code> once
   * the sockets are initialised and everything is open.
   * It starts the listener, and retrieves a suitable client object, if <code>flags</code>
   * permits. It initialises the debugging context, if any.
   * @param flags a bitfield representing various operating flags
   * @see NFConnection.flags_NoClientID
   * @see NFConnection.flags_ForceClientID
   * @see NFConnection.newClient
   * @see NFConnection.getClient
   */
  private void initState(int flags)
      throws java.io.IOException, ClientException
  {
    initState(flags, false);
  }

  private void initState(int flags, boolean s)
      throws java.io.IOException, ClientException
  {
    // Limit on outgoing commands; the listener rejects replies longer than twice this value.
    maxCommandSize = 8192;

    NFCoutstanding = new Vector();
    client = null;
    clientDone = false;
    special = s;

    // The listener must be running before any command is submitted,
    // since replies are only ever collected by it.
    if (!special)
    {
      listenerO = new Listener(ins, NFCoutstanding, this);
      listenerO.start();
    }

    // With flags_NoClientID or a special connection, no client is requested; otherwise a failed
    // request is printed and rethrown only under flags_ForceClientID.
    if (special || (flags&flags_NoClientID) != 0)
      /* explicit user decision */;
    else
    {
      try
      {
        // newClient returns the ID, but client is set as a side effect inside wait when the reply
        // is collected.
        newClient();
      }
      catch (ClientException cid)
      {
        cid.printStackTrace();
        if ((flags&flags_ForceClientID) != 0)
          throw cid;
      }
    }

    // Initialize debugging trace stuff
    // Output goes to System.err, or to the file named by NFJAVA_DEBUGFILE

    debugActive = Integer.getInteger("NFJAVA_DEBUG", 0).intValue();
    if (debugActive != 0)
    {
      java.io.PrintStream pstr;
      String fname = System.getProperty("NFJAVA_DEBUGFILE", "-");
      if (fname.compareTo("-") == 0)
      {
        debugPCTX = new PrintoutContext(System.err);
      }
      else
      {
        FileOutputStream fstr;
        // The trace file is opened for append with autoflush, so runs accumulate in one file.
        fstr = new java.io.FileOutputStream(fname, true);
        pstr = new java.io.PrintStream(fstr, true);
        debugPCTX = new PrintoutContext(pstr);
      }
    }
  }

  /**
   * Start a new client
   * @return The new client identifier
   */
  public M_ClientID newClient()
      throws ClientException
  {
    M_Command received = new M_Command();
    M_Reply reply = null;
    M_Cmd_Args_NewClient args = new M_Cmd_Args_NewClient();
    received.cmd = M_Cmd.NewClient;
    received.args = args;
    try
    {
      reply = transact(received);
    }
    catch (Exception x)
    {
      throw new ClientException("Failed to start new client: " + x);
    }
    // A reply command code other than NewClient means the request was rejected.
    if (reply.cmd != M_Cmd.NewClient)
      throw new ClientException("Error starting new client, status=" +
          reply.status);
    return ((M_Cmd_Reply_NewClient)(reply.reply)).client;
  }

  /**
   * Identify with an existing client.
   * @param client The client identifier of a client belonging to some other connection.
   */
  public void existingClient(M_ClientID client)
      throws ClientException
  {
    M_Command received = new M_Command();
    M_Reply reply = null;
    M_Cmd_Args_ExistingClient args = new M_Cmd_Args_ExistingClient();

    // Skips the round trip only when a client command succeeded and the same ID is already
    // current.
    if (clientDone && isClient(client))
      return;

    received.cmd = M_Cmd.ExistingClient;
    received.args = args;
    args.client = client;
    try
    {
      reply = transact(received);
    }
    catch (Exception x)
    {
      throw new ClientException("Failed to identify with existing client: " + x);
    }
    if (reply.cmd != M_Cmd.ExistingClient)
      throw new ClientException("Error identifying with existing client, status=" +
          reply.status);
  }

  /**
   * @return The current client
   */
  public M_ClientID getClient()
  {
    return client;
  }

  /**
    * @param a A client ID to compare against this client.
    * @return true iff this client equals <code>a</code>, false otherwise */
  public boolean isClient(M_ClientID a)
  {
    M_Hash b = getClient();
    // The same reference, including both null, counts as equal; otherwise the ID bytes are
    // compared one by one.
    if (a == b)
      return true;
    if (a == null || b == null)
      return false;
    if (a.value.length != b.value.length)
      return false;
    for (int i= 0; i < a.value.length; i++)
      if (a.value[i] != b.value[i])
        return false;
    return true;
  }

  /**
   * Closing an <code>NFConnection</code> stops its listener and closes its streams
   * and socket.
   * Unless <code>force==true</code>, closing fails while requests are outstanding.
   * @param force a boolean flag to close even if requests are outstanding.
   * @exception OutstandingRequests thrown iff <code>force == false</code> and outstanding jobs exist
   */
  public void close(boolean force)
      throws OutstandingRequests
  {
    // A listener failure is rethrown as the original RuntimeException, not as OutstandingRequests.
    if (listenerX != null)
      throw listenerX;

    if (!(force || NFCoutstanding.isEmpty()))
      throw new OutstandingRequests(""+NFCoutstanding.size()+" requests outstanding");

    // Must precede the NoOp, so that the listener exits right after reading its reply.
    if (listenerO != null)
      listenerO.stop();

    // A NoOp is sent so that the listener receives one more reply and
    // notices it has been stopped.

    M_Command cmd = new M_Command();
    M_Reply result = null;
    M_Cmd_Args_NoOp closer = new M_Cmd_Args_NoOp();

    // Module 0 and tag 0 are sent; the reply is matched by the tag assigned in submit, not by this
    // one.
    closer.module = new M_ModuleID(0);
    cmd.tag = new M_Tag(0);
    cmd.cmd = M_Cmd.NoOp;
    cmd.args = closer;

    try
    {
      Object transactor = null;

      if (listenerO != null && listenerO.isRunning)
        transactor = submit(cmd);
      // Polls in one-second steps until the NoOp's reply comes back or the listener stops running.
      while (listenerO != null && listenerO.isRunning && result == null)
        result = wait(transactor, 1000);

      if (ins != null)
        ins.close();
      if (outs != null)
        outs.close();
      if (sock != null)
        sock.close();
    }
    catch (Exception x)
    {
      // Errors while closing are ignored
    }

    // client is cleared, but clientDone and the outstanding list are left as they are.
    sock = null;
    client = null;
  }

  /**
   * Synchronized so that concurrent submitters never interleave the bytes of two commands on the
   * stream.
   */
  private synchronized void sendStuff(byte[] bh)
      throws java.io.IOException, CommandTooBig
  {
    if (bh.length > maxCommandSize)
      throw new CommandTooBig();

    outs.write(bh);
  }

  public Object submit(M_Command command)
      throws java.io.IOException, MarshallTypeError, CommandTooBig, ClientException
  {
    return submit(command, false);
  }

  private Object submit(M_Command command, boolean transacting)
      throws java.io.IOException, MarshallTypeError, CommandTooBig, ClientException
  {
    // Marked before sending, so a concurrent existingClient may skip its own round trip while this
    // one is in flight.
    if (command.cmd == M_Cmd.NewClient ||
        command.cmd == M_Cmd.ExistingClient)
      clientDone = true;

    // Always set the two lowest command flag bits
    command.flags |= 3L;

    if (listenerX != null)
      throw listenerX;

    // Requests are rejected once the listener has found itself dead.
    if (!special && !listenerO.isRunning)
      throw new IOException("Connection to hardserver lost");

    OutstandingRequest or;

    or = new OutstandingRequest(command, nextSequenceNumber());

    // For transact the waiter is counted before the request becomes visible, so no wait(null)
    // caller can take its reply.
    if (transacting)
      or.incWaiting();

    // <code>or.incWaiting()</code> may be called without the lock on <code>NFCoutstanding</code>,
    // since nobody else knows that or exists yet.

    synchronized (NFCoutstanding)
    {
      // The request is listed before it is sent, so the listener can always find it when the reply
      // arrives.
      NFCoutstanding.addElement(or);
    }
    try
    {
      sendCommand(command, or);
    }
    catch (CommandTooBig x)
    {
      // A command that was never sent gets no reply, so its entry is dropped again.
      synchronized (NFCoutstanding)
      {
        NFCoutstanding.removeElement(or);
      }
      throw x;
    }
    return or;
  }

  protected void sendCommand(M_Command command, OutstandingRequest or)
      throws java.io.IOException, MarshallTypeError, CommandTooBig, ClientException
  {
    int lenPos;
    MarshallContext ctxt;
    byte[] bh;

    int endPos;
    // Reserves a 4-byte word for the length, filled in after marshalling once the total size is
    // known.
    lenPos = (ctxt = new MarshallContext()).getPos();
    ctxt.stuffWord(0); // Binding to representation detail here !!!

    // The wire tag is swapped in only while the command is locked and is restored afterwards, so
    // the caller's object keeps its own tag.
    synchronized (command)
    {
      command.tag.value = or.my_tag;
      command.marshall(ctxt);
      command.tag.value = or.their_tag;
    }

    endPos = ctxt.getPos();
    // The written length covers the prefix itself, matching the listener's subtraction of 4.
    ctxt.pushWordAtPos(endPos - lenPos, lenPos);

    if (debugActive > 0)
    {
      PrintoutContext debugPCTX = this.debugPCTX;
      debugPCTX.pushIndent("NFJava_Submit ");
      debugPCTX.print("(tag=");
      debugPCTX.print(or.command.tag.value);
      debugPCTX.println(")");
      or.command.printout(debugPCTX);
      debugPCTX.popIndent();
    }

    bh = ctxt.getBytes();

    // The size check happens only here, after the request is already in the outstanding list; submit
    // removes the entry again on CommandTooBig.
    sendStuff(bh);
  }

  /** Waiting for jobs involves the <code>wait</code> method, and passing it an <code>Object</code>
    * which represents the job, as returned by <code>submit</code>.
    * If it is null, <code>wait</code> waits for \emph{any} submitted request whose reply
    * has arrived and which nobody else is waiting for.
    * A timed wait returns null if no reply arrived in time.
    */

  public M_Reply wait(Object reqID, boolean timed, long millis, int nanos)
      throws ObjectNotAnOutstandingRequest, InterruptedException, java.io.IOException
  {
    // Listener failures take priority over every other outcome of a wait.
    if (listenerX != null)
      throw listenerX;

    if (!special && !listenerO.isRunning)
      throw new IOException("Connection to hardserver lost");

    OutstandingRequest r = null;

    if (reqID == null)
    {
      synchronized (NFCoutstanding)
      {
        if (NFCoutstanding.isEmpty())
          throw new ObjectNotAnOutstandingRequest("No outstanding requests");

        Enumeration e = NFCoutstanding.elements();
        while (e.hasMoreElements())
        {
          r = (OutstandingRequest)e.nextElement();
          if (r.takeIfFreeAndReady())
            break;
          r = null;
        }

        if (r == null)
        {
          do
          {
            if (listenerX != null)
              throw listenerX;

            if (NFCoutstanding.isEmpty())
              throw new ObjectNotAnOutstandingRequest("No outstanding requests");

            if (!special && !listenerO.isRunning)
              throw new IOException("Connection to hardserver lost");

            // A timed wait makes a single pass, so null is returned if nothing was ready; spurious
            // wake-ups in an untimed wait simply rescan.
            if (timed)
              NFCoutstanding.wait(millis, nanos);
            else
              NFCoutstanding.wait();

            Enumeration e1 = NFCoutstanding.elements();
            while (e1.hasMoreElements())
            {
              r = (OutstandingRequest)e1.nextElement();
              if (r.takeIfFreeAndReady())
                break;
              r = null;
            }
          }
          // An untimed wait only completes on finding a reply
          while (r == null && !timed);
        }
      }
    }
    else
    {
      synchronized (NFCoutstanding)
      {
        // Only objects returned by submit and not yet collected are accepted.
        if (NFCoutstanding.indexOf(reqID) == -1)
          throw new ObjectNotAnOutstandingRequest();
      }
      r = (OutstandingRequest)reqID;

      synchronized (r)
      {
        // Registering as a waiter before the test makes sure the listener
        // notifies this thread when the reply arrives or it dies.

        r.incWaiting();

        if (r.reply == null)
        {
          do
          {
            if (listenerX != null)
              throw listenerX;

            if (!special && !listenerO.isRunning)
              throw new IOException("Connection to hardserver lost");

            try
            {
              if (timed)
                r.wait(millis, nanos);
              else
                r.wait();
            }
            catch (InterruptedException e)
            {
              // Stop counting this thread as a waiter before passing the interrupt on
              r.decWaiting();
              throw e;
            }
          }
          while (r.reply == null && !timed);
        }

        // A timed wait that got no reply deregisters here; a wait that did get one stays counted,
        // so the request is never offered to wait(null) before removal.
        if (r.reply == null)
          r.decWaiting();
      }
    }

    if (r == null || r.reply == null)
    {
      if (!timed)
        throw new RuntimeException("ASSERTION FAILED: untimed request fell through");
      return null;
    }

    synchronized (NFCoutstanding)
    {
      // Removal after collection means a reply can be returned only once; a second wait on the
      // same object throws ObjectNotAnOutstandingRequest.
      NFCoutstanding.removeElement(r);
    }

    if ((r.command.cmd == M_Cmd.NewClient) ||
        (r.command.cmd == M_Cmd.ExistingClient))
    {
      if ((r.reply.cmd != r.command.cmd) || (r.reply.status != M_Status.OK))
        clientDone = false;
    }
    // The current client is updated only here, when its reply is collected, not when the command
    // is submitted.
    if (r.reply.cmd == M_Cmd.NewClient)
      client = ((M_Cmd_Reply_NewClient)r.reply.reply).client;
    if (r.reply.cmd == M_Cmd.ExistingClient)
      client = ((M_Cmd_Args_ExistingClient)r.command.args).client;

    if (debugActive > 0)
    {
      PrintoutContext debugPCTX = this.debugPCTX;
      debugPCTX.pushIndent("NFJava_Wait ");
      debugPCTX.print("(tag=");
      debugPCTX.print(r.command.tag.value);
      debugPCTX.println(")");
      r.reply.printout(debugPCTX);
      debugPCTX.popIndent();
    }

    // The reference is dropped so the collected request no longer holds the command.
    r.command = null;
    return r.reply;
  }

  public M_Reply wait(Object reqID)
      throws ObjectNotAnOutstandingRequest, java.io.IOException
  {
    M_Reply x = null;
    try
    {
      // InterruptedException is swallowed and null is returned, while IOException still reaches
      // the caller.
      x = wait(reqID, false, 0, 0); // Nb IOException MUST be signaled
    }
    catch (InterruptedException e)
    {
      // Interruption is ignored; null is returned
    }
    return x;
  }

  public M_Reply wait(Object reqID, long millis)
      throws ObjectNotAnOutstandingRequest, InterruptedException, java.io.IOException
  {
    return wait(reqID, true, millis, 0); // Nb IOException MUST be signaled
  }

  public M_Reply wait(Object reqID, long millis, int nanos)
      throws ObjectNotAnOutstandingRequest, InterruptedException, java.io.IOException
  {
    return wait(reqID, true, millis, nanos); // Nb IOException MUST be signaled
  }

  /**
   * Submit a command and wait for its reply.
   */
  public M_Reply transact(M_Command command)
      throws MarshallTypeError, java.io.IOException, CommandTooBig, ClientException
  {
    Object transactor;

    // Registered as a waiter at submit time, so its reply is reserved for this call.
    transactor = submit(command, true); // Nb IOException MUST be signaled
    try
    {
      return wait(transactor);
    }
    catch (ObjectNotAnOutstandingRequest e)
    {
      String bitOfLoc = "ASSERTION FAILED: transact got ONAOR (huh?)";
      System.err.println(bitOfLoc);
      e.printStackTrace();
      // submit always lists the request first, so this path means internal state is inconsistent.
      throw new RuntimeException(bitOfLoc);
    }
  }

  /**
   * @return The client's current notion of the size of the largest command sendable
   * @see setMaxCommandSize
   * @see CommandTooBig*/
  public int getMaxCommandSize()
  {
    return maxCommandSize;
  }

  /** Set the maximum command size
    * @param value The new command size to set the client limit to
    * @see getMaxCommandSize
    * @see CommandTooBig*/
  public void setMaxCommandSize(int value)
  {
    // No bounds check is made; the listener's reply limit of twice this value follows any change.
    maxCommandSize = value;
  }

  protected synchronized int nextSequenceNumber()
  {
    return ++sequenceNumber;
  }

  public NFConnection(int flags, Socket s)
      throws java.io.IOException, ClientException
  {
    super();

    sock = s;
    ins = sock.getInputStream();
    outs = sock.getOutputStream();

    initState(flags);
  }

  public NFConnection(int flags, InputStream ins_in, OutputStream outs_in)
      throws java.io.IOException, ClientException
  {
    super();

    ins = ins_in;
    outs = outs_in;

    initState(flags);
  }

  public NFConnection(int flags, InetAddress addr, int port)
      throws java.io.IOException, ClientException
  {
    super();
    sock = null;

    if ((flags&flags_Privileged) != 0)
    {
      // Binds the highest free local port below 1024, counting down from 1023 until a bind
      // succeeds.
      int priv = 1024-1;
      InetAddress lAddr = InetAddress.getByName("0.0.0.0");

      while (sock == null)
      {
        try {
          sock = new Socket(addr, port, lAddr, priv);
        }
        catch (BindException b) {
          priv = priv - 1;
          // Once priv reaches 0 every port from 1023 down has been refused, and the search ends
          // with ConnectException.
          if (priv <= 0)
            throw new ConnectException("Could not find free privileged port");
        }
      }
    }
    else
      sock = new Socket(addr, port);

    ins = sock.getInputStream();
    outs = sock.getOutputStream();
    initState(flags);
  }

  public NFConnection(int flags, String address, int port)
      throws java.io.IOException, ClientException
  {
    this(flags, InetAddress.getByName(address), port);
  }

  public NFConnection(int flags)
      throws java.io.IOException, ClientException
  {
    // Defaults to ports 9001 for privileged and 9000 for normal connections, each overridable by a
    // system property.
    this(flags, "localhost",
        ((flags&flags_Privileged) != 0 ?
         Integer.getInteger("NFAST_SERVER_PRIVPORT", 9001).intValue() :
         Integer.getInteger("NFAST_SERVER_PORT", 9000).intValue()));
  }

  public NFConnection()
      throws java.io.IOException, ClientException
  {
    this(0);
  }

  protected NFConnection(int flags, int _magic1, int _magic2)
      throws java.io.IOException, ClientException
  {
    // Without both exact values the protected constructor refuses to build a special,
    // listener-less connection.
    if (-6332933 == _magic1 && 256327 == _magic2)
    {
      initState(flags, true);
      return;
    }

    throw new RuntimeException("ASSERTION FAILED: Protected special connection constructor called with incorrect magic");
  }
}
