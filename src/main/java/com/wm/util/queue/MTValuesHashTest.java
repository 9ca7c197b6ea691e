/*
 * Runs several threads against one shared RDBMTValuesHash. Each thread repeatedly reads a shared
 * counter record, increments it, puts it back and then records which thread produced each count.
 * main reads the thread and iteration counts from a properties file and starts the threads; thread
 * 0 first adds the counter at zero while the others sleep a second.
 */
package com.wm.util.queue;

import com.wm.util.Config;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Tests an MTValuesHash in a multi-threaded environment.
 *
 */
public class MTValuesHashTest extends Thread {

  boolean gInit;
  int gNumIters;
  /**
   * Shared by all threads; main must set it before starting any of them.
   */
  static MTValuesHash gVH = null;
  static String SHARED_KEY = "SHARED_KEY";

  MTValuesHashTest(int id, int numIters) 
    throws Exception
  {
    gInit = false;
    gNumIters = numIters;
    setName(Integer.toString(id));
    // Only the thread with id 0 seeds the counter record.
    if (id == 0)
      gInit = true;
			
    log("Thread " + getName() + " is created.");
  } // constructor

  static void 
  log(String msg)
  {	
    System.err.println(msg);
  } // log

  public void 
  run()
  {
    try {

      if (gInit) {
	try {				
				
	  Integer sharedVal = new Integer(0);
	  Values val = new Values();
	  val.put(SHARED_KEY, sharedVal);
	  // add returns false when the key already exists in the store.
	  if (!gVH.add(new MTLocalTxContext(), SHARED_KEY, val)) {
	    log("Failed to add SHARED_KEY");
	  } 
				
	} catch (Exception e) {
	  log(e.getMessage());
	} // catch
      } else {
	Thread.sleep(1000);
      } // else

      doWork();
			
    } catch (Exception e) {
      log(e.getMessage());				
    } // catch
  } // run
	
  void 
  doWork()
  {
    Values val = null;
    MTTxContext mltc = null;
    try {
			
      int sharedVal = 0;

      for (int i = 0; i < gNumIters; i++) {
	long start = System.currentTimeMillis();
	while (true) {

	  // Each attempt, including a retry, uses a new context with its own owner string.
	  mltc = new MTStringTxContext();

	  val = gVH.get(mltc, SHARED_KEY, MTValuesHash.EXCLUSIVE);

	  log("Thread " + getName() + " got entry " + val + 
	      " after waiting " + (System.currentTimeMillis() - start) + " ms.");

	  // A missing counter ends this iteration only; the outer loop goes on.
	  if (val == null) {
	    log("Got null for key " + SHARED_KEY + " from thread " + getName());
	    break;
	  } // if

	  sharedVal = val.getInt(SHARED_KEY);
	  val.put(SHARED_KEY, new Integer(++sharedVal));

	  log("Thread " + getName() + " incremented shared data to " + sharedVal);

	  try {

	    gVH.put(mltc, SHARED_KEY, val);

	  } catch (ValuesHashException vhe) {

	    // A stale-data failure repeats the read and increment under a new context, while any other
	    // error abandons this iteration.
	    if (vhe.isStaleData()) {
	      log("Thread " + getName() + " failed put because of stale data .");
	      continue;
	    } // if
	    else {
	      break;
	    } // else

	  } // catch

	  Values temp = new Values();
	  temp.put(getName(), getName());
	  // Stores a record keyed by the new count that names this thread; put replaces any record
	  // already under that key.
	  gVH.put(new MTLocalTxContext(), Integer.toString(sharedVal), temp);
			
	  break;

	} // while (true)
      } // for
  
    } catch (Exception e) {
      log("Thread " + getName() + " failed in doWork: " + e.getMessage());
      e.printStackTrace();
    } // catch
  } // doWork
	
  static void 
  readConfig(String propertyFile) 
    throws FileNotFoundException,IOException
  {
    FileInputStream fis = new FileInputStream(propertyFile);
    Config.loadProperties(fis);
  } // readConfig
	
  public static void 
  main(String args[]) 
    throws Exception
  {
    // Exactly one argument, the properties file, is required.
    if (args.length != 1) {
      System.err.println("Usage: ValuesHashTest config-file");
      System.exit(-1);						
    } // if
		
    readConfig(args[0]);

    try {
      gVH = new RDBMTValuesHash(Config.getProperty("watt.server.cluster.db"));
    } catch (Exception e) {
      log(e.getMessage());
      System.exit(-1);
    } // catch
		
    int numThreads = Integer.parseInt(Config.getProperty("watt.ValuesStoreTest.numThreads"));
    int numIters = Integer.parseInt(Config.getProperty("watt.ValuesStoreTest.numIters"));
		
    for (int i = 0; i < numThreads; i++) {
      MTValuesHashTest vst = new MTValuesHashTest(i, numIters);
      vst.start();
    } // for
  } // main

} // class
