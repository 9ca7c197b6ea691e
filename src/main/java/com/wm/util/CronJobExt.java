/*
 * A complex Cron job that runs when the current time lies inside an optional start/end window and
 * matches bit masks for minute, hour, day of month, month and day of week, instead of at a
 * computed next run time. Cron's complex-queue scan checks isRunnable and shouldRun on each job
 * about once per scan interval, dispatches the job when both hold, and drops it once isExpired is
 * true.
 */
package com.wm.util;

import java.util.Calendar;
import java.util.Date;

public class CronJobExt extends CronJob
{
  long startDate;
  long endDate;

  long minuteMask;
  int hourMask;
  int dayOfMonthMask;
  int monthMask;
  int dayOfWeekMask;

  long lastRun;

  protected CronJobExt(Values val)
  {
    // super(val) calls setValues, which dispatches to this class's override, so dates and masks
    // are filled in during the super constructor; field initializers added here would overwrite
    // them afterwards.
    super(val);
  }

  public static CronJobExt createExt(Values val)
  {
    if (val != null)
      return new CronJobExt(val);
    else
      return null;
  }

  public CronJobExt()
  {
    super(null, null, 0);
  }

  public CronJobExt(String name, Runnable target, long startDate, long endDate, 
                    long minuteMask, int hourMask, int dayOfMonthMask, 
                    int dayOfWeekMask, int monthMask)
  {
    // A when of 0 sets nextRun to the creation time and runNow to true; nextRun never advances
    // because calcNextTime does nothing here.
    super(name, target, 0);
    this.startDate = startDate;
    this.endDate = endDate;
    this.minuteMask = minuteMask;
    this.hourMask = hourMask;
    this.dayOfMonthMask = dayOfMonthMask;
    this.dayOfWeekMask = dayOfWeekMask;
    this.monthMask = monthMask;
    // Zero means never run, so the 55-second check in shouldRun passes on the first scan.
    this.lastRun = 0;
  }

  public boolean shouldRun(long time)
  {
    // if we've run within the last 55 seconds don't run again
    if (time - lastRun < 55000)
      return(false);

    // Calendar.MONTH is zero-based (January is 0) and DAY_OF_WEEK starts at 1 for Sunday, so the
    // masks are tested against those values in the default time zone.
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(time));

    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    int month = c.get(Calendar.MONTH);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int min = c.get(Calendar.MINUTE);

    /**
     * Range checks are exclusive; a zero date means no bound
     */
    boolean ok = 
      (startDate == 0 || startDate < time) &&
      ( endDate == 0 || endDate > time) && 
      Masks.isMatch(dayOfWeekMask, dayOfWeek) &&
      Masks.isMatch(dayOfMonthMask, dayOfMonth) &&
      Masks.isMatch(monthMask, month) &&
      Masks.isMatch(hourMask, hour) &&
      Masks.isMatch(minuteMask, min);
     
    // Recording the match blocks a repeat: a match at 10:00:05 rejects a scan at 10:00:58 but
    // allows one at 10:01:05.
    if (ok)
      lastRun = time;
    return ok;
  }

  public boolean isExpired()
  {
    // An endDate of 0 means the job never expires.
    return(endDate > 0 && System.currentTimeMillis() > endDate);
  }

  public void update(Cron cr)
  {
    cr.updateTask(this);
  }

  /**
   * Complex jobs are matched against their masks instead of
   * having a computed next run time, so this does nothing.
   */
  public void calcNextTime()
  {
  }

  public int getRepeatType()
  {
    // Cron.reschedule's switch has no case for this type, so rescheduling only refreshes the host.
    return(REPEAT_COMPLEX);
  }

  public long getStartDate()
  {
    return(this.startDate);
  }

  public long getEndDate()
  {
    return(this.endDate);
  }

  public long getMinuteMask()
  {
    return(this.minuteMask);
  }

  public int getHourMask()
  {
    return(this.hourMask);
  }

  public int getDayMonthMask()
  {
    return(this.dayOfMonthMask);
  }

  public int getMonthMask()
  {
    return(this.monthMask);
  }

  public int getDayWeekMask()
  {
    return(this.dayOfWeekMask);
  }
    
  public Values getValues()
  {
    long now = System.currentTimeMillis();
    Values v = super.getValues();
    // Here msDelta is the time since lastRun, and both are null before the first run.
    v.copyFrom(new Values(new Object[][] { 
                { "type", "complex" },
                { "lastRun", lastRun == 0 ? (Object)null : (Object)Long.toString(lastRun) },
                { "msDelta", lastRun == 0 ? (Object)null : (Object)Long.toString(now - lastRun) },
                { "startDate", Long.toString(startDate) },
                { "endDate", Long.toString(endDate) },
                { "minuteMask", Long.toString(minuteMask) },
                { "hourMask", Long.toString(hourMask) },
                { "dayOfMonthMask", Long.toString(dayOfMonthMask) },
                { "monthMask", Long.toString(monthMask) },
                { "dayOfWeekMask", Long.toString(dayOfWeekMask) }}));
    return v;
  }

  public void setValues(Values v)
  {
    super.setValues(v);
    this.lastRun = v.getLong("lastRun");
    this.startDate = v.getLong("startDate");
    this.endDate = v.getLong("endDate");
    this.minuteMask = v.getLong("minuteMask");
    this.hourMask = v.getInt("hourMask");
    this.dayOfMonthMask = v.getInt("dayOfMonthMask");
    this.monthMask = v.getInt("monthMask");
    this.dayOfWeekMask = v.getInt("dayOfWeekMask");
  }
}
