package com.wm.g11n.util;

import java.util.LinkedList;

/**
 * Defines a multi-reader/single-writer synchronization object. NOT reentrant.
 * Waiting writers are granted access in request order.<br><br>
 * Usage:<br><br><code>
 * m.readRequest();<br>
 * <br>
 * m.readDone(); </code>
 */
public class ResourceManager
{
  /**
   * Counts readers holding access, including waiting readers granted access in bulk by writeDone.
   */
  private int m_Readers = 0;
  private int m_ReadersWaiting = 0;
  private boolean m_bWriting = false;
  private final LinkedList m_WritersWaiting = new LinkedList();
  private int m_ReadGrants = 0;
  private volatile Object m_WriterGranted = null;

  public ResourceManager()
  {
  }

  public synchronized void readRequest()
  {
    // A new reader waits if any writer is queued, so writers are not starved; it also waits while
    // a writer holds access.
    if (m_bWriting || (m_WritersWaiting.size() != 0))
    {
      m_ReadersWaiting++;
      int nGrant = m_ReadGrants;
      boolean bInterrupted = false;
      while (nGrant == m_ReadGrants)
      {
        try
        {
          // The waiter counts as admitted once writeDone has added it to m_Readers before
          // notifyAll.
          wait ();
        }
        catch (InterruptedException e)
        {
          bInterrupted = true;
        }
      }
      if (bInterrupted)
      {
        Thread.currentThread().interrupt();
      }
    }
    else
    {
      m_Readers++;
    }
  }

  public synchronized void readDone()
  {
    // Calling readDone without a matching readRequest drives the count below zero.
    if (--m_Readers == 0)
    {
      notifyWriters();
    }
  }

  public void writeRequest()
  {
    // Each waiting writer blocks on its own lock so writers can be woken one at a time in order
    Object oExclusive = new Object();
    // The private lock is held while queuing so the writer's wait starts before any notify on it
    // can be sent.
    synchronized (oExclusive)
    {
      synchronized (this)
      {
        boolean bGetAccess = ((m_WritersWaiting.size() == 0) && (m_Readers == 0) && (!m_bWriting));
        if (bGetAccess)
        {
          // A writer gaining access directly returns while still inside the private lock block,
          // which is then released.
          m_bWriting = true;
          return;
        }
        else
        {
          m_WritersWaiting.addLast(oExclusive);
        }
      }
      boolean bInterrupted = false;
      while (m_WriterGranted != oExclusive)
      {
        try
        {
          oExclusive.wait();
        }
        catch (InterruptedException e)
        {
          bInterrupted = true;
        }
      }
      if (bInterrupted)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  public synchronized void writeDone()
  {
    m_bWriting = false;

    // Queued writers take priority over waiting readers when a write finishes.
    if (m_WritersWaiting.size() > 0)
    {
      notifyWriters();
    }
    else if (m_ReadersWaiting > 0)
    {
      // All waiting readers are admitted together; their count is moved into m_Readers before they
      // wake.
      m_Readers += m_ReadersWaiting;
      m_ReadersWaiting = 0;
      m_ReadGrants++;
      notifyAll();
    }
  }

  private void notifyWriters()
  {
    if (m_WritersWaiting.size() > 0)
    {
      Object oWriter = m_WritersWaiting.removeFirst();
      // m_bWriting is set before the waiter wakes, so no other writer can slip in between the
      // notify and its return.
      m_bWriting = true;
      synchronized (oWriter)
      {
        m_WriterGranted = oWriter;
        oWriter.notify();
      }
    }
  }
}
