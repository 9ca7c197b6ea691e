package com.wm.util;

import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cron is an invocation scheduling mechanism.  It keeps an ordered
 * queue of invocations and a thread that dispatches them to a thread
 * pool when they come up for execution. When you create an instance
 * of Cron it creates a single thread which handles processing of jobs
 * until interrupt() is called.  Cron also creates a thread pool (with
 * size determined by min/max parameters) to handle the actual job
 * invocations.<P>
 *
 * Cron also exposes a complex scheduler, which is off by default and
 * is turned on with enableComplexQ.  The job which scans the complex
 * queue launches every 60s and does all of its work for the cycle.
 * This makes it useful when latency to start is acceptable (minute
 * scale) for job launch and poor for those that need lower latencies.
 */
public class Cron implements Runnable
{
  public static final int DEFAULT_MIN_THREADS = 2;
  public static final int DEFAULT_MAX_THREADS = 5;

  protected Vector tasks;
  protected Vector extTasks;
  protected Thread current;
  protected ThreadPool pool;
  protected boolean useComplexQ;
  protected boolean running;
  protected CronJob outOfPlaceJob;

  protected long scanComplexQInterval = 60000;

  /**
   * constructs a Cron instance w/ default min/max thread count.
   */
  public Cron()
  {
    this(DEFAULT_MIN_THREADS, DEFAULT_MAX_THREADS);
  }

  /**
   * Construct a Cron scheduler instance.
   *
   * @param minThread the minimum number of threads that should be
   *        available in the execution pool. (See ThreadPool documentation)
   * @param maxThread the maximum number of threads that should be
   *        available in the execution pool at a given time.
   *        (See ThreadPool documentation)
   *
   */
  public Cron(int minThread, int maxThread)
  {
    this(minThread, maxThread, "Cron Daemon");
  }

  /**
   * Construct a named Cron scheduler instance.
   *
   * @param minThread the minimum number of threads that should be
   *        available in the execution pool. (See ThreadPool documentation)
   * @param maxThread the maximum number of threads that should be
   *        available in the execution pool at a given time.
   *        (See ThreadPool documentation)
   * @param name the name of the dispatching thread; the pool created
   *        to run the tasks is named after it.
   *
   */
  public Cron(int minThread, int maxThread, String name)
  {
    // the dispatching thread keeps going until interrupt() is called
    running = true;

    // use the complex job scheduler
    useComplexQ = false;

    // simple job queue, ordered by next run time
    tasks = new Vector(1);

    // complex job queue
    extTasks = new Vector(1);

    // the thread pool that dispatched tasks are run in
    pool = new ThreadPool(minThread, maxThread, name + " Pool");
    
    // thread that manages dispatches
    current = new Thread(this, name);

    outOfPlaceJob = null;

    // Started last, once every field run() reads is set; the thread blocks in nextJob() until a
    // simple task is added.
    current.start();
  }

  /**
   * Turn on the complex scheduler. The complex queue is scanned
   * by a repeating job scheduled in the given Cron instance.
   *
   * @param cron the instance of cron to which the job for
   *        managing the queue should be scheduled.
   */
  public void enableComplexQ(Cron cron)
  {
    useComplexQ = true;
    long start = System.currentTimeMillis();
    // Rounds down to the whole second and adds 50ms, so each scan starts just after a second
    // boundary. For example, 12345678 becomes 12345000 + 50 = 12345050.
    start = start - start%1000 + 50;
    // The scanning job is placed in the given cron's simple queue but scans this instance's
    // complex queue; the two may be the same instance.
    cron.scheduleTask(new CronJob("Complex Job Manager", 
            new Runnable()
            {
              public void run()
              {
                Cron.this.scanComplexQ();
              }
            }, start, scanComplexQInterval));
  }

  /**
   * Scans the set of complex jobs to determine if any
   * are due to be run and runs them.  Does nothing if
   * this Cron instance is not configured for complex scheduling.
   */
  public void scanComplexQ()
  {
    if (!useComplexQ)
      return;
    long now = System.currentTimeMillis();
    // The jobs are walked in a copy, so removing expired ones from the queue does not disturb
    // the enumeration.
    Vector tlist = (Vector)extTasks.clone();
    Enumeration e = tlist.elements();

    // run jobs that are runnable & due now, drop expired ones
    while (e.hasMoreElements())
    {
      CronJobExt job = (CronJobExt)e.nextElement();
      // shouldRun records the run time when it matches, so calling it again within 55s returns
      // false.
      if (job.isRunnable() && job.shouldRun(now))
        dispatch(job);
      if (job.isExpired())
        extTasks.removeElement(job);
    }
  }
  
  /**
   * Schedule a task for execution in the manager instance. This 
   * is the primary interface for poking jobs into the Cron queue.
   *
   * @param job the job to schedule.
   *
   */
  public void scheduleTask(CronJob job)
  {
    if (job.isCancelled())
      return;

    if (job instanceof CronJobExt)
    {
      scheduleComplexTask((CronJobExt)job);
    }
    else
    {
      // check bounds
      long next = job.getNextRun();
      long now = System.currentTimeMillis();
      int rt = job.getRepeatType();
      // A one-time job whose time has already passed is dropped and never run, unless it was
      // made to run now; repeating jobs that are late are still queued.
      if (next<now && rt == CronJob.ONE_TIME_ONLY && !job.runNow)
        return;

      // put 'local' job and assure update of queue
      addToSimpleTaskList(job);
    }
  }

  /**
   * Does nothing; CronJob.update and CronJobExt.update route here.
   */
  public void updateTask(CronJob job)
  {
  }

  protected void scheduleComplexTask(CronJobExt job)
  {
    // Complex jobs given to an instance that has not had enableComplexQ called are dropped without
    // notice.
    if (!useComplexQ)
      return;

    if (job.isExpired())
      return;

    synchronized(extTasks)
    {
      extTasks.addElement(job);
    }
  }

  protected void addToSimpleTaskList(CronJob job)
  {
    synchronized (tasks)
    {
      // run through the list and bracket this event
      // tasks.indexOf(job) is problematic because of
      // comparisons.
      for(int i = 0; i < tasks.size(); i++)
      {
        CronJob cmp = (CronJob) tasks.elementAt(i);
        // Jobs due within 10ms of an existing entry are placed after it, so jobs with close times
        // keep their insertion order.
        if (job.nextRun < (cmp.nextRun - 10))
        {
          tasks.insertElementAt(job, i);
          // Only a new head changes how long the dispatch thread should sleep, so only then is it
          // woken.
          if (i == 0)
            interruptAndReschedule(null);
          return;
        }
      }

      // must be later than current (or undercutting by less than 10ms)
      // then do something reasonable but unexceptional.
      tasks.addElement(job);
      // The dispatch thread is woken here even when the job went to the end, which also releases
      // it from an empty-queue wait.
      current.interrupt();
    }
  }

  /**
   * Cancel all pending and running tasks.
   */
  public void cancelAll()
  {
    Enumeration e;
    // Each cancelTask call below takes the same monitor again; Java monitors are reentrant, so
    // this does not deadlock.
    synchronized(tasks)
    {
      // iterate over a copy, cancelTask removes from the queue
      e = ((Vector) tasks.clone()).elements();
      while (e.hasMoreElements())
        cancelTask((CronJob) e.nextElement());
    }
    synchronized(extTasks)
    {
      e = ((Vector) extTasks.clone()).elements();
      while (e.hasMoreElements())
        cancelTask((CronJob) e.nextElement());
    }
  }

  /**
   * Cancel a pending and running task.
   */
  public void cancelTask(CronJob job)
  {
    if (job instanceof CronJobExt)
    {
      synchronized(extTasks)
      {
        job.cancel();
        extTasks.removeElement(job);
      }

    } else {

      synchronized(tasks)
      {
        job.cancel();
        CronJob firstJob = null;
        // The head is recorded before removal so the sleeping dispatch thread is woken only when
        // the job it waits on is removed.
        if (tasks.size() > 0)
          firstJob = (CronJob)tasks.elementAt(0);
        tasks.removeElement(job);
        if (job==firstJob)
          interruptAndReschedule(null);
      }
    }

  }

  /**
   * Interrupt the thread managing this instance's queue.
   * Once interrupted this instance is defunct.
   */
  public void interrupt()
  {
    // Clear this before interrupting, so run() sees it in its catch block and exits.
    running = false;
    if (current != null)
      current.interrupt();
  }

  /**
   * Interrupt the thread managing this instance's queue, moving the
   * given job (if any) to its proper place in the queue first.
   */
  public void interruptAndReschedule(CronJob job)
  {
    // The dispatch thread calls here through reschedule; it must not interrupt itself, and it
    // moves the job itself.
    if (Thread.currentThread() == current)
      return;

    // check bounds
    if (job!=null)
    {
      long next = job.getNextRun();
      long now = System.currentTimeMillis();
      int rt = job.getRepeatType();
      if (next<now && rt == CronJob.ONE_TIME_ONLY)
        return;
    }

    if (job != null)
    {
      synchronized(tasks)
      {
        // The job is re-inserted only if it was queued, which keeps a cancelled job out once
        // removed.
        if (tasks.removeElement(job))
          addToSimpleTaskList(job);
      }
    }
    if (current != null)
      current.interrupt();
  }

  /**
   *  blocks until there is a job (simple) runnable.
   */
  public CronJob nextJob()
  {
    synchronized(tasks)
    {
      while (tasks.size() == 0)
      {
        try 
        {
          tasks.wait();
        } catch (InterruptedException ex) {
          // The interrupt flag is cleared here; if the queue is still empty the loop waits again,
          // unless interrupt() has stopped this instance.
          java.lang.Thread.interrupted();
          if (!running)
            return null;
          if (!tasks.isEmpty()) 
            return((CronJob)tasks.firstElement());
        }
      }
      return((CronJob)tasks.firstElement());
    }
  }

  /**
   *  Runs the job in the dispatch thread pool.
   */
  public void dispatch(CronJob job)
  {
    PooledThread pt = null;
    // The dispatching thread holds the tasks lock here, so it looks for a free pool thread every
    // 100ms in tasks.wait, which lets others schedule and cancel meanwhile; the job runs late rather
    // than not at all, unless it stops being runnable or interrupt() is called.
    if (Thread.currentThread() == current)
    {
      while (running && job.isRunnable() && (pt = (PooledThread) pool.allocate(false)) == null)
      {
        try
        {
          tasks.wait(100);
        } catch (InterruptedException ex) {
          // Kept for run() to see once interrupt() has stopped this instance.
          if (!running)
            current.interrupt();
        }
      }
    }
    else
      // The complex scan runs in a pool thread itself; it waits up to one scan interval (60000ms by
      // default) for another, and if none is free the run is skipped for this cycle.
      pt = (PooledThread) pool.allocate(scanComplexQInterval);
    if (pt != null)
      pt.runTarget(job.getTarget());
  }

  /**
   * This is the thread that runs the jobs from the 
   * queue, an ordered vector.  Each job is removed when
   * it comes due and then rescheduled, which lets cancelled
   * or suspended jobs drop out or wait.  An interrupt makes
   * the thread look at the head of the queue again; after
   * interrupt() it exits.
   */
  public void run() 
  {
    CronJob job = null;
    while(true) 
    {
      try 
      {
        synchronized(tasks) 
        {
          job = null;
          job = nextJob();
          if (job == null)
            break;

          long sleepTime;
          if (job.nextRun == Long.MAX_VALUE)
            sleepTime = Integer.MAX_VALUE;
          else
            sleepTime = job.nextRun - System.currentTimeMillis();
          if (sleepTime > 0) 
          {
            // The wait releases the tasks lock, so other threads can reorder the queue; an
            // interrupt ends the wait early.
            tasks.wait(sleepTime);
            // Reaching the job's time without an interrupt means it is due; a wake-up through
            // notify also falls through to dispatch.
            if (current.isInterrupted())
              throw new InterruptedException();
          }

          /**
           * OK, it's time to expire the job -
           * if it's not cancelled or stopped
           * it probably needs to run.
           */
          if (job.isRunnable())
            dispatch(job);

          // Removed after dispatch and before reschedule, so a repeating job is put back exactly
          // once, at its new time.
          tasks.removeElement(job);

          job.reschedule(this); // might have cancelled, etc
        }
      }
      catch (InterruptedException e) 
      {
        // Otherwise the loop starts again and reads the possibly new head of the queue.
        if (!running)
          break;
      }

    }
  }

  public CronJob[] getTaskList()
  {
    synchronized(tasks)
    {
      CronJob[] jobs = new CronJob[tasks.size()];
      tasks.copyInto(jobs);
      return(jobs);
    }
  }

  public CronJobExt[] getExtTaskList()
  {
    if (!useComplexQ)
      return null;

    synchronized(extTasks)
    {
      CronJobExt[] jobs = new CronJobExt[extTasks.size()];
      extTasks.copyInto(jobs);
      return(jobs);
    }
  }

  public static void main(String[] args) throws Exception
  {
    Cron c = new Cron();

    CronTest ct1 = new CronTest(140);
    CronTest ct2 = new CronTest(200);
    CronTest ct3 = new CronTest(180);
    CronTest ct4 = new CronTest(165);

    CronJob cj1 = new CronJob("ct1", ct1, System.currentTimeMillis() + 100, 140);
    CronJob cj2 = new CronJob("ct2", ct2, System.currentTimeMillis() + 100, 200);
    CronJob cj3 = new CronJob("ct3", ct3, System.currentTimeMillis() + 200, 180);
    CronJob cj4 = new CronJob("ct4", ct4, System.currentTimeMillis() + 200, 165);
    c.scheduleTask(cj1);
    c.scheduleTask(cj2);
    c.scheduleTask(cj3);
    c.scheduleTask(cj4);

    // try removing some tasks
    Thread.currentThread().sleep(20000);
    System.out.println("CANCELLING TASKS");
    c.cancelTask(cj1);
    c.cancelTask(cj2);
    c.cancelTask(cj3);
    c.cancelTask(cj4);
    System.out.println("cancelled all tasks");
  }
}
