package com.wm.g11n.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Singleton that polls directories on one shared daemon timer and asks wmResourceBundleLoader to
 * reindex a directory when it or a resource file under it changes.
 */
public class ResDirMonitor {

  private Timer timer;
  private Hashtable timerEntries;
  private static final ResDirMonitor instance = new ResDirMonitor();

  public static ResDirMonitor getInstance() {
    return instance;
  }

  protected ResDirMonitor() {
    // Daemon timer, so pending polls never keep the JVM alive on shutdown.
    timer = new Timer(true);
    timerEntries = new Hashtable();
  }

  /**
   * Adds a monitor on a directory
   * @throws FileNotFoundException
   */
  public void addDirChangeListener(String fileName, long period)
    throws FileNotFoundException {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    // Re-adding a path cancels its old task first, so each path has at most one polling task and
    // the new period replaces the old one.
    removeDirChangeListener(fileName);
    // The task constructor throws FileNotFoundException for a missing path, so nothing is
    // registered in that case.
    ResDirMonitorTask task = new ResDirMonitorTask(this, fileName);
    timerEntries.put(fileName, task);
    // Period must be positive or Timer.schedule throws IllegalArgumentException; the first check
    // runs one period after registration.
    timer.schedule(task, period, period);
  }

  /**
   * Removes a monitor on a directory
   */
  public void removeDirChangeListener(String fileName) {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    ResDirMonitorTask task = (ResDirMonitorTask) timerEntries.remove(fileName);
    if (task != null) {
      task.cancel();
    }
  }

  /**
   * Timer task that reindexes a monitored directory when it or its resource files change
   */
  static class ResDirMonitorTask extends TimerTask {

    String fileName;
    File monitoredFile;
    long lastModified;
    final ResDirMonitor monitor;

    public ResDirMonitorTask(ResDirMonitor monitor, String fileName) throws FileNotFoundException {
      this.monitor = monitor;
      this.fileName = fileName;
      lastModified = 0L;
      monitoredFile = new File(fileName);
      if (!monitoredFile.exists()) {
        throw new FileNotFoundException("File Not Found: " + fileName);
      }
      // The baseline is the newest of the directory's own timestamp and any resource file below
      // it, so existing files do not trigger a reindex on the first poll.
      lastModified = monitoredFile.lastModified();
      long lastfilechange = checkAllFiles(monitoredFile);
      if (lastModified < lastfilechange) {
        lastModified = lastfilechange;
      }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
      // The local shadows the field; the field keeps the newest timestamp already handled.
      long lastModified = monitoredFile.lastModified();
      if (lastModified > this.lastModified) {
        this.lastModified = lastModified;
        // Reindex the directory whenever the monitored file is modified
        wmResourceBundleLoader.reindexDirectory(fileName);
      }
      // A file edited inside a subdirectory does not change the directory's own timestamp, so the
      // tree is scanned on every poll as well.
      lastModified = checkAllFiles(monitoredFile);
      if (lastModified > this.lastModified) {
        this.lastModified = lastModified;
        wmResourceBundleLoader.reindexDirectory(fileName);
      }
    }

    /**
     * This method goes through all subdirectories looking for
     * .jar, .zip, .class or .properties files
     * @return the latest modification time found
     */
    protected long checkAllFiles(File d) {
      // Zero is returned for an empty or unreadable tree, which never exceeds a stored timestamp
      // and so never triggers a reindex.
      long max = 0L;
      try {
        // Get sub dirs to go through
        TreeSet subDirs = new TreeSet();
        // list() returns null for an unreadable directory; the resulting exception is caught below
        // and the partial max so far is kept.
        String entries[] = d.list();
        for (int i = 0; i < entries.length; ++i) {
          File myFile = new File(d + "/" + entries[i]);
          String name = myFile.getName();
          if (!myFile.isDirectory()) {
            // A name shorter than the suffix gives a negative offset, and regionMatches then
            // returns false rather than throwing.
            if ((name.regionMatches(true, name.length() - 4, ".jar", 0, 4)
              || name.regionMatches(true, name.length() - 4, ".zip", 0, 4)
              || name.regionMatches(true, name.length() - 6, ".class", 0, 6)
              || name.regionMatches(true, name.length() - 11, ".properties", 0, 11))
              && (max < myFile.lastModified())) {
              max = myFile.lastModified();
            }
          }
          else {
            // Subdirectories are collected in a sorted set and scanned after the files, giving a
            // fixed visiting order.
            subDirs.add(myFile);
          }
        }
        // Find the most recently modified resource file in sub dirs
        Iterator myIterator = subDirs.iterator();
        while (myIterator.hasNext()) {
          File subDir = (File) myIterator.next();
          long score = checkAllFiles(subDir);
          if (score > max) {
            max = score;
          }
        }
      }
      catch (Exception ex) {
        // Unreadable directories are ignored
      }
      return max;
    }
  }
}
