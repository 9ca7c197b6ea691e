/*
 * Writes journal log entries as text lines, either to a UTF-8 file whose name is rolled daily or,
 * without a filename pattern, to standard output. A consumer created from the log manager feeds
 * entries to a listener that calls handleEntry. In queued mode, handleEntry hands each entry to a
 * low-priority LogThread; otherwise it writes the entry on the caller's thread. Both paths end in
 * handleEntry1, which rolls the file at midnight, formats, writes and flushes each entry. destroy
 * drains and stops the thread, detaches the listener, then closes or flushes the writer.
 */
package com.wm.app.repo;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogListener;
import com.wm.app.log.JournalLogManager;
import com.wm.util.JournalLogger;
import com.wm.util.io.DailyFileUtil;
import com.wm.util.sync.SimpleQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class RepoLogHandler
  implements JournalLogHandler
{
  JournalLogManager _logMan;
  JournalLogConsumer _logCon;
  String _filenamePattern;
  String _filename;
  /**
   * Millisecond time of the next midnight from DailyFileUtil; once the clock reaches it,
   * handleEntry1 switches to a new file.
   */
  long _rollTime;
  /**
   * Null when writing to standard output; destroy uses this to choose between closing and only
   * flushing _osw.
   */
  FileOutputStream _fos = null;
  OutputStreamWriter _osw = null;
  String _newLine;
  /**
   * Set after a write failure is reported, so a run of failures sends one failureNotify; the next
   * successful write clears it.
   */
  boolean _notifySent = false;
  /**
   * Filled with the system class loader on the first entry unless setLoader supplied one.
   */
  ClassLoader _loader = null;
  /**
   * Created only in queued mode; null means entries are written on the listener's thread.
   */
  SimpleQueue _queue = null;
  LogThread _logThread;
  int _destroyState = 0;
  
  /**
   * Defaults to truncating the file and to queued writing.
   */
  public RepoLogHandler(JournalLogManager logMan, String filenamePattern)
    throws IOException
  {
    this(logMan, filenamePattern, false);
  }
  
  public RepoLogHandler(JournalLogManager logMan, String filenamePattern, boolean append)
    throws IOException
  {
    this(logMan, filenamePattern, append, true);
  }
  
  /**
   * The output and the queue are set up before the listener is registered, so no entry can arrive
   * before they exist; a failure to open the file propagates as IOException.
   */
  public RepoLogHandler(final JournalLogManager logMan, final String filenamePattern, boolean append, boolean queued)
    throws IOException
  {
    this._logMan = logMan;
    this._logCon = this._logMan.createConsumer();
    this._filenamePattern = filenamePattern;
    if (this._filenamePattern != null)
    {
      this._filename = DailyFileUtil.generateFilename(this._filenamePattern);
      this._rollTime = DailyFileUtil.getMidnightTime();
      // append applies only to this first file; files opened at later midnight rolls are always
      // truncated.
      this._fos = new FileOutputStream(this._filename, append);
      this._osw = new OutputStreamWriter(this._fos, "UTF-8");
    }
    else
    {
      // Standard output is wrapped with the platform default charset, not UTF-8.
      this._osw = new OutputStreamWriter(System.out);
    }
    this._newLine = System.getProperty("line.separator", "\n");
    if (queued)
    {
      this._queue = new SimpleQueue();
      // Caps the queue at 8192 pending entries.
      this._queue.setMax(8192);
      this._logThread = new LogThread(this);
      this._logThread.start();
    }
    this._logCon.setListener(new JournalLogListener()
    {
      public void processEntry(JournalLogEntry entry)
      {
        RepoLogHandler.this.handleEntry(entry);
      }
    });
  }
  
  /**
   * The thread is stopped first because its shutdown waits until every queued entry is written, so
   * nothing is written after the writer is closed.
   */
  public void destroy()
  {
    if (this._logThread != null) {
      this._logThread.shutdown();
    }
    if (this._logCon != null) {
      this._logCon.setListener(null);
    }
    try
    {
      // standard output is only flushed, never closed
      if (this._fos != null) {
        this._osw.close();
      } else if (this._osw != null) {
        this._osw.flush();
      }
    }
    catch (IOException ignore) {}
    this._osw = null;
    
    this._fos = null;
  }
  
  public String getFilename()
  {
    return this._filename;
  }
  
  public void setFilterLevel(int level)
  {
    this._logCon.setFilterLevel(level);
  }
  
  public void addFilterProductId(String prodId)
  {
    this._logCon.addFilterProductId(prodId);
  }
  
  public void addFilterProductId(String prodId, int[] majors)
  {
    this._logCon.addFilterProductId(prodId, majors);
  }
  
  public void removeFilterProductId(String prodId)
  {
    this._logCon.removeFilterProductId(prodId);
  }
  
  public int getFilterLevel()
  {
    return this._logCon.getFilterLevel();
  }
  
  public Hashtable getFilterProductIds()
  {
    return this._logCon.getFilterProductIds();
  }
  
  /**
   * Synchronized so that, in direct mode, concurrent listener calls write whole lines one at a
   * time.
   */
  private synchronized void handleEntry(JournalLogEntry entry)
  {
    if (this._queue != null) {
      this._queue.enq(entry);
    } else {
      handleEntry1(entry);
    }
  }
  
  private void handleEntry1(JournalLogEntry entry)
  {
    try
    {
      // switch to a new daily file once midnight has passed
      if ((this._filenamePattern != null) && (System.currentTimeMillis() >= this._rollTime))
      {
        // Closing the writer also closes its file stream. For example, an entry logged just after
        // midnight finds the clock at or past _rollTime, so a new name and the next midnight are
        // computed.
        this._osw.close();
        this._filename = DailyFileUtil.generateFilename(this._filenamePattern);
        this._rollTime = DailyFileUtil.getMidnightTime();
        this._fos = new FileOutputStream(this._filename);
        this._osw = new OutputStreamWriter(this._fos, "UTF-8");
      }
      if (this._loader == null) {
        this._loader = ClassLoader.getSystemClassLoader();
      }
      // Each entry gets the platform line separator and a flush, so every line reaches the output
      // as soon as it is handled.
      String msg = entry.getMessage(this._loader, JournalLogger.getDateFormat());
      this._osw.write(msg);
      this._osw.write(this._newLine);
      this._osw.flush();
      this._notifySent = false;
    }
    catch (IOException e)
    {
      if (!this._notifySent)
      {
        this._notifySent = true;
        this._logCon.failureNotify(e);
      }
    }
  }
  
  /**
   * Drains the queue on a background thread at minimum priority (1), writing each entry through
   * handleEntry1.
   */
  private static class LogThread
    extends Thread
  {
    // 0 = running, 1 = shutdown requested, 2 = stopped
    volatile int shutdownState;
    private final RepoLogHandler handler;
    
    LogThread(RepoLogHandler handler)
    {
      this.handler = handler;
      this.shutdownState = 0;
      setName("Log Thread");
    }
    
    public void run()
    {
      Thread.currentThread().setPriority(1);
      for (;;)
      {
        // Exits only once shutdown was requested and the queue is empty, so entries queued before
        // shutdown are still written.
        if ((this.shutdownState == 1) && (this.handler._queue.isEmpty()))
        {
          this.shutdownState = 2;
          return;
        }
        JournalLogEntry entry = (JournalLogEntry)this.handler._queue.deq();
        // A null entry is the wake-up marker enqueued by shutdown and is skipped.
        if (entry != null) {
          this.handler.handleEntry1(entry);
        }
      }
    }
    
    /**
     * Sets state 1, enqueues a null marker so a waiting dequeue returns, then yields until run
     * sets state 2.
     */
    public void shutdown()
    {
      this.shutdownState = 1;
      this.handler._queue.enq(null);
      while (this.shutdownState == 1) {
        Thread.yield();
      }
    }
  }
  
  /**
   * Replaces the class loader passed to each entry when its message is formatted.
   */
  public void setLoader(ClassLoader loader)
  {
    this._loader = loader;
  }
}
