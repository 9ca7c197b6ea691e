package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.coder.Codable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.synch.PostBarrier;

/**
 * <p>A job that is scheduled and run by Cron.
 */
public class CronJob implements IDataPortable, Codable, ValuesCodable, Runnable
{
  public static final int ONE_TIME_ONLY = -1;
  public static final int REPEAT_FROM_START = 0;
  public static final int REPEAT_FROM_END = 1;
  public static final int REPEAT_COMPLEX = 2;

  public static final int STATE_RUNNABLE = 0;
  public static final int STATE_PENDING = 1;
  public static final int STATE_SUSPENDED = 2;
  public static final int STATE_CANCELLED = 3;

  static String gMyHost;
  String gHost;

  static
  {
    try { 
      // Computed once per class load and stamped on every job through gHost.
      gMyHost = Config.getLocalHost().getHostName();
    } catch (Exception ex) {
      gMyHost = "127.0.0.1";
    }
  }


  Cron cron;

  Runnable target;
  String name;
  long nextRun;
  long interval;
  int schedState;
  int execState;
  Values customData;
  boolean doNotOverlap;
  String id;
  PostBarrier barrier;
  boolean runNow;

  private static String stringState(int state)
  {
    switch(state)
    {
      case STATE_PENDING: return "pending";
      case STATE_SUSPENDED: return "suspended";
      case STATE_CANCELLED: return "cancelled";
      default: return "running";
    }
  }

  private static int intState(String state)
  {
    if (state != null)
    {
      if (state.equalsIgnoreCase("pending"))
        return STATE_PENDING;
      else if (state.equalsIgnoreCase("suspended"))
        return STATE_SUSPENDED;
      else if (state.equalsIgnoreCase("cancelled"))
        return STATE_CANCELLED;
    }
    return STATE_RUNNABLE;
  }

  protected CronJob(Values val)
  {
    gHost = gMyHost;

    setValues(val);
    // The barrier is rebuilt here because setValues can turn doNotOverlap on.
    if (doNotOverlap)
      this.barrier = new PostBarrier(1,1);
  }


  public static CronJob create(Cron cron, Values val)
  {
    CronJob cj = null;
    if (val!=null)
    {
      cj = new CronJob(val);
      cj.cron = cron;
    }
    return cj;
  }

  public static CronJob create(Values val)
  {
    if (val != null)
      return new CronJob(val);
    else
      return null;
  }

  /** 
   * Creates a new CronJob. Runs of a job created this way
   * may overlap in run time.
   */
  public CronJob(String name, Runnable target, long when)
  {
    this(name, target, when, 0, null, false);
  }

  /** 
   * Creates a new repeating CronJob. Runs of a job created this
   * way may overlap in run time.
   */
  public CronJob(String name, Runnable target, long when, long interval)
  {
    this(name, target, when, interval, null, false);
  }

  /** 
   * Creates a new CronJob. This form takes all the 
   * parameters.
   */
  public CronJob(String name, Runnable target, long when, long interval, Cron cron, boolean doNotOverlap)
  {
    this.name = name;
    this.target = target;
    // 0 means run now.
    this.nextRun = when == 0 ? System.currentTimeMillis() : when;
    this.runNow = when == 0;
    this.interval = interval;
    this.cron = cron;
    this.execState = STATE_RUNNABLE;
    this.schedState = STATE_RUNNABLE;
    this.doNotOverlap = doNotOverlap;
    this.id = null;

    // to enforce doNotOverlap semantics, getTarget hands
    // out this job instead of the target, and run waits
    // on the barrier before calling into the target.
    // (See getTarget, PostBarrier docs)
    if (doNotOverlap)
      barrier  = new PostBarrier(1,1);
  }

  /**
   * Rename the job.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  public void setSchedState(int STATE)
  {
    this.schedState = STATE;
  }

  public int getSchedState()
  {
    return(schedState);
  }

  /**
   * Change the current target of the job.
   */
  public void setTarget(Runnable target)
  {
    this.target = target;
  }

  /**
   * Change the current interval at which the job is
   * repeated.
   */
  public void setInterval(long interval)
  {
    this.interval = interval;
  }

  /**
   * Change the next invocation time of the job.
   */
  public void setNextRun(long next)
  {
    this.nextRun = next;
  }

  /**
   * Set the custom data associated w/ this job.
   */
  public void setCustomData(Values data)
  {
    this.customData = data;
  }

  /**
   * Set a unique ID for this CronJob.
   */
  public void setId(String id)
  {
    this.id = id;
  }

  /**
   * Get the name associated w/ this CronJob.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the unique ID for this job.
   */
  public String getId()
  {
    return id;
  }

  /** 
   * Get the runnable that should be invoked.  When doNotOverlap
   * is set this is the job itself, which wraps the target;
   * otherwise it is the target.
   */
  public Runnable getTarget()
  {
    // Returning the job makes the pool call run() below, which waits on the barrier and then moves
    // the job back into the queue.
    return doNotOverlap ? (Runnable) this : target;
  }

  /** 
   * Return the repeat interval for this job.
   */
  public long getInterval()
  {
    return interval;
  }

  /**
   * Get the next run time of the job.
   */
  public long getNextRun()
  {
    return nextRun;
  }

  /**
   * Retrieve a set of app-specific parameters related to this job.
   */
  public Values getCustomData()
  {
    return customData;
  }

  public String getHost()
  {
    return(gHost);
  }

  /**
   * Gets a reasonable string representation of this job.
   */
  public String toString()
  {
    StringBuffer rep = new StringBuffer();
    rep.append("(");
    rep.append(name).append(", ");
    rep.append((double)interval/1000).append(", ");
    rep.append(stringState(execState));
    rep.append(")");
    return(rep.toString());
  }

  /**
   * Retrieve whether and how this job should be repeated.
   * can be one of ONE_TIME_ONLY,REPEAT_FROM_START,REPEAT_FROM_END,
   * REPEAT_COMPLEX
   */
  public int getRepeatType()
  {
    // Any interval of zero or less makes the job one-time-only.
    if (interval<1) return ONE_TIME_ONLY;
    else return doNotOverlap ? REPEAT_FROM_END : REPEAT_FROM_START;
  }

  /**
   * Returns whether this job repeats or is a one-time-only job.
   */
  public boolean repeats()
  {
    return(getRepeatType() != ONE_TIME_ONLY);
  }

  /**
   * Calculate the appropriate next run time for the job 
   * based on the interval the job should run at and the 
   * previous scheduled run time.
   */
  public void calcNextTime()
  {
    calcNextTime(false);
  }

  /**
   * Calculate the appropriate next run time for the job based
   * either on the previous scheduled run time or the current time.
   */
  public void calcNextTime(boolean fromNow)
  {
    if (fromNow)
      nextRun = System.currentTimeMillis() + interval;
    else
      nextRun += interval;
  }

  /**
   * Cancel this job, it should never be restarted.
   */
  public void cancel()
  {
    this.execState = STATE_CANCELLED;
  }

  /**
   * Suspend this job, deferring indefinitely future execution.
   */
  public void suspend()
  {
    this.execState = STATE_SUSPENDED;
  }

  /**
   * Resume a suspended job.
   */
  public void unsuspend()
  {
    this.execState = STATE_RUNNABLE;
  }

  /**
   * Returns whether this job has been cancelled.
   */
  public boolean isCancelled()
  {
    return(this.execState == STATE_CANCELLED);
  }
  /**
   * Returns whether this job is suspended.
   */
  public boolean isSuspended()
  {
    return(this.execState == STATE_SUSPENDED);
  }

  /**
   * Find out whether this job can be run now - true
   * if it is neither suspended, cancelled nor pending.
   */
  public boolean isRunnable()
  {
    return(this.schedState == STATE_RUNNABLE && this.execState == STATE_RUNNABLE);
  }

  /**
   * Take care of any scheduling and internal state constraints.
   */
  public void reschedule(Cron cron)
  {
    // A cancelled job is not put back, so it leaves the queue for good.
    if (isCancelled())
      return;
    this.gHost = gMyHost;

    switch (getRepeatType())
    {
      case REPEAT_FROM_START:
        calcNextTime();
        cron.scheduleTask(this);
        break;
      case REPEAT_FROM_END:
        synchronized(this)
        {
          // when suspended, schedule as normal for resume semantics
          // to work properly
          if (isSuspended())
          {
            calcNextTime();
            cron.scheduleTask(this);
          // when running (or pending) but not suspended, pend
          // future executions until this one is finished.
          } else {
            // The job stays in the queue but cannot run, at the end of the queue (Long.MAX_VALUE),
            // until run() finishes and moves it.
            schedState = STATE_PENDING;
            nextRun = Long.MAX_VALUE;
            cron.scheduleTask(this);
            if (barrier!=null)
              barrier.barrierPost();
          }
        }
        break;
    }
  }

  /**
   * Runs the target for jobs that must not overlap. Cancelled jobs do
   * nothing and suspended jobs never call the target; after a run the next
   * run time is computed from now and the job is moved in the queue.
   */
  public void run()
  {
    if (isCancelled())
      return;

    if (isSuspended() && schedState != STATE_PENDING)
      return;

    if (barrier != null)
      barrier.barrierWait();
    try 
    {
      if (target != null && !isSuspended())
        target.run();
    } finally  {
      // Without a cron the job never leaves its pending state and never runs again.
      if (cron == null)
        return;
      synchronized(this) 
      {
        // Holds the job's lock, which reschedule also takes, so the state change and the move
        // happen together.
        calcNextTime(true);
        schedState = STATE_RUNNABLE;
        cron.interruptAndReschedule(this);
      }
    }
  }
    
  public Values getValues()
  {
    long now = System.currentTimeMillis();
    long next = getNextRun();
    Object[][] o = { 
                   { "type", "normal" },
                   { "name", name },
                   { "nextRun", Long.toString(next) },
                   { "msDelta", Long.toString(next - now) },
                   { "interval", Long.toString(getInterval()) },
                   { "oid", id }, 
                   { "custom", getCustomData() },
                   { "execState", stringState(execState) }, 
                   { "schedState", stringState(schedState) }, 
                   { "doNotOverlap", new Boolean(doNotOverlap).toString() }, 
                   { "target", target },
                   { "host", gHost },
                   };
    return new Values(o);
  }

  public void setValues(Values v)
  {
    // try to be appropriately restorative
    this.gHost = v.getString("host");
    this.name = v.getString("name");
    this.nextRun = v.getLong("nextRun");
    this.interval = v.getLong("interval");
    setTarget((Runnable)v.get("target"));

    // a "cancelled" key resets both states to runnable
    if (v.containsKey("cancelled"))
    {
      // The "cancelled" key makes the job runnable again, and oid is skipped.
      this.execState = this.schedState = STATE_RUNNABLE;
    } else {

      if (v.containsKey("schedState"))
        this.schedState = CronJob.intState(v.getString("schedState"));
      if (v.containsKey("execState"))
        this.execState = CronJob.intState(v.getString("execState"));

      if (v.containsKey("oid"))
      {
        String oid = v.getString("oid");
        // only ids with the 'J' prefix are taken
        if (oid.charAt(0)=='J')
          this.id = oid;
      }
    }

    // Read after the states, but the barrier depends on this flag and is built only by the
    // constructor.
    this.doNotOverlap = v.getBoolean("doNotOverlap");
    setCustomData(v.getValues("custom"));
  }

  public void setTarget(CronJob cj)
  {
    this.target = cj.target;
  }

  public boolean equals(Object obj)
  {
    // Any other type throws ClassCastException. hashCode is not overridden, so these jobs do not
    // work as hash keys.
    CronJob cj = (CronJob)obj;
    if (cj.getId() != null)
    {
      // When the other job has an id, ids decide the result; otherwise name and interval must both
      // match, ignoring case.
      if (cj.getId().equalsIgnoreCase(this.getId()))
        return true;
      else
        return false;
    } else if (cj.getName() != null) {
      if (cj.getName().equalsIgnoreCase(this.getName()) &&
          cj.getInterval() == this.getInterval())
        return true;
      else
        return false;
    } else {
      return false;
    }
  }

  public void update(Cron cr)
  {
    cr.updateTask(this);
  }

  public Object getValue(String key)
  {
    if (key.equalsIgnoreCase("type"))
      return "normal";
    else if (key.equalsIgnoreCase("name"))
      return name;
    else if (key.equalsIgnoreCase("nextRun"))
    {
      return Long.toString(getNextRun());
    }
    else if (key.equalsIgnoreCase("msDelta"))
    {
      long now = System.currentTimeMillis();
      long next = getNextRun();
      return Long.toString(next - now);
    }
    else if (key.equalsIgnoreCase("interval"))
      return Long.toString(getInterval());
    else if (key.equalsIgnoreCase("oid"))
      return id;
    else if (key.equalsIgnoreCase("custom"))
      return getCustomData();
    else if (key.equalsIgnoreCase("execState"))
      return CronJob.stringState(execState);
    else if (key.equalsIgnoreCase("schedState"))
      return CronJob.stringState(schedState);
    else if (key.equalsIgnoreCase("doNotOverlap"))
      return new Boolean(doNotOverlap).toString();
    else if (key.equalsIgnoreCase("target"))
      return target;
    else if (key.equalsIgnoreCase("host"))
      return gHost;
    return null;
  }

  public void setValue(String key, Object value)
  {
    if (key.equalsIgnoreCase("type"))
      ;
    else if (key.equalsIgnoreCase("name"))
      this.name = (String) value;
    else if (key.equalsIgnoreCase("nextRun"))
      this.nextRun = Long.parseLong(value.toString());
    else if (key.equalsIgnoreCase("msDelta"))
      ;
    else if (key.equalsIgnoreCase("interval"))
      this.interval = Long.parseLong(value.toString());
    else if (key.equalsIgnoreCase("oid"))
    {
      String oid = (String) value; 
      // only ids with the 'J' prefix are taken
      if (oid.charAt(0)=='J')
        this.id = oid;
    }
    else if (key.equalsIgnoreCase("custom"))
      setCustomData((Values) value);
    else if (key.equalsIgnoreCase("execState"))
      this.execState = CronJob.intState((String)value);
    else if (key.equalsIgnoreCase("cancelled"))
      this.execState = this.schedState = STATE_RUNNABLE;
    else if (key.equalsIgnoreCase("schedState"))
      this.schedState = CronJob.intState((String)value);
    else if (key.equalsIgnoreCase("doNotOverlap"))
      this.doNotOverlap = Boolean.valueOf(value.toString()).booleanValue();
    else if (key.equalsIgnoreCase("target"))
      this.setTarget((Runnable)value);
    else if (key.equalsIgnoreCase("host"))
      this.gHost = (String)value;
  }

  public String[] getValueKeys()
  {
    String[] s = { "type", "name", "nextRun", "msDelta", "interval",
                   "oid", "custom", "execState", "schedState", "doNotOverlap",
                   "target", "host" };
    return s;
  }

  public IData getAsData()
  {
    System.err.println("getAsData()");
    return getValues().getIData();
  }

  public void setFromData(IData data)
  {
    System.err.println("setFromData()");
    setValues(Values.use(data));
  }
}
