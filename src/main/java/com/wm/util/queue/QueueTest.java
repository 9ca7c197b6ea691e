/*
 * Runs a two-thread load test against an FSQueue kept in a directory. A producer thread enqueues a
 * fixed number of Values with random-length byte payloads, then a done marker. A consumer thread
 * dequeues and commits items until it sees that marker, then notifies the test object that main
 * waits on. With -c it instead drains whatever is left in the queue directory and prints the store
 * before and after.
 */
package com.wm.util.queue;

import com.wm.util.Files;
import com.wm.util.Values;

import java.io.File;
import java.util.Random;

/**
* Queuetest: a (very) simplistic multi-threaded load test of the queue code.
**/
public class QueueTest
{
	static final int  items = 2500;
	FSQueue fsq;
	Random rand;
	/**
	 * Holds this instance so the consumer thread can notify on the same monitor that main waits
	 * on.
	 */
	QueueTest me;

	public QueueTest( String name )
		throws Exception
	{
		fsq = new FSQueue(new File(name), 120000, 50000);
		rand = new Random();
		me = this;
	}

	public long nextSleep()
	{
		return (long)0;
	}

	public void runTest( int midpoint, int stddev )
	{
		new consumer(this).start();
		new producer(this,midpoint,stddev).start();
	}

	public void cleanQ()
	{
		// Each dequeued item has its values read and is then committed, which removes it; a
		// failure is printed and the loop carries on while the queue is not empty.
		while ( !fsq.isEmpty() ) {
			try {
				QueueItem qv = fsq.dequeue();
				qv.getValues();
				qv.commit();
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	static class consumer
		extends Thread
	{
		private final QueueTest outer;

		consumer( QueueTest outer )
		{
			this.outer = outer;
		}

		public void run()
		{
			this.setName("<consume");
			QueueItem qv;
			Values v;
			boolean running = true;
			while ( running ) {
				try {
					qv = outer.fsq.dequeue();
					v = qv.getValues();
					// The done entry is enqueued only after every data item, so the consumer stops
					// after committing the whole run; the marker itself is still committed.
					if ( v.getString("done") != null ) {
						running = false;
					}
					qv.commit();
				}
				catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			synchronized ( outer.me ) {
				outer.me.notify();
			}
		}
	}

	static class producer
		extends Thread
	{
		int midpoint;
		int stddev;
		private final QueueTest outer;

		producer( QueueTest outer, int midpoint, int stddev )
		{
			this.outer = outer;
			this.midpoint = midpoint;
			this.stddev = stddev;
		}

		public void run()
		{
			this.setName("produce>");
			int len;
			Values v;
			for ( int i = 0; i < items; i++ ) {
				v = new Values();
				// Length is a Gaussian sample scaled by stddev around midpoint, truncated and made
				// non-negative: with midpoint 1000, stddev 500 and a sample of -2.5 the result is
				// -250, so 250 bytes are stored.
				len = Math.abs((int)(midpoint + outer.rand.nextGaussian()*stddev));
				v.put("data", new byte[len]);
				try {
 					outer.fsq.enqueue(v);
 				}
				catch ( RuntimeException re ) {
					System.out.println(re+" @ "+v);
				}
				catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			v = new Values();
			v.put("done","true");
			try {
 				outer.fsq.enqueue(v);
 			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	public static void log( String msg )
	{
		System.out.println(msg);
	}

	public static void main( String[] args )
		throws Exception
	{
		String qname = "q";
		int i = 0;
		String usage = "QueueTest [-c | -t]";

		if ( args.length < 1 ) {
			System.out.println(usage);
			System.exit(1);
		}

		if ( args[0].equals("-t") ) {
			int loop = args.length >= 2 ? Integer.parseInt(args[1]) : 1;
			int midpoint = args.length >= 3 ? Integer.parseInt(args[2]) : 1000;
			int stddev = args.length >= 4 ? Integer.parseInt(args[3]) : midpoint/2;
			System.out.println("TEST: loop "+loop+" enq/deq "+items+" items. "+
				"mid="+midpoint+" stddev="+stddev+".");
			while ( i < loop ) {
				// The queue directory is removed first so each loop starts from an empty queue.
				Files.rmrf(new File(qname));
				QueueTest qt = new QueueTest(qname);
				long t3, t2, t1;
				t1 = System.currentTimeMillis();
				qt.runTest(midpoint,stddev);
				synchronized ( qt ) {
					try {
						qt.wait();
					}
					catch ( Exception e ) {
						// ignore
					}
				}
				t2 = System.currentTimeMillis();
				t3 = t2 - t1;
				// Throughput is items times 1000 divided by elapsed milliseconds: 2500 items in
				// 5000 ms give 500.
				System.out.println("TIME: "+(t3/1000.0)+"ms "+
					((items * 1000L)/t3)+"enq/deq/s");
				System.out.println("HASH: "+qt.fsq.getFSValuesHash().toString());
				qt.fsq.close();
				i++;
			}
		}
		else if ( args[0].equals("-c") ) {
			QueueTest qt = new QueueTest(qname);
			System.out.println("BEFORE: "+qt.fsq.getFSValuesHash().toString());
			qt.cleanQ();
			System.out.println("AFTER:  "+qt.fsq.getFSValuesHash().toString());
			qt.fsq.close();
		}
		else {
			System.out.println(usage);
		}
	}
}
