/*
 * Exercises Cron together with the event queues. Repeating CronJobs record their run times, a
 * SyncEventQueue delivers on the sending thread, and an AsyncEventQueue delivers through the Cron
 * it is given. Other tests cover a job due now against one dated in the past, a job that falls due
 * while the only pool thread is busy, stopping an idle Cron, and rebuilding a CronJob from its
 * value keys. Every test that builds a running Cron interrupts it in a finally block so its thread
 * does not outlive the test.
 */
package com.wm.util.event;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IDataUtil;
import com.wm.util.Cron;
import com.wm.util.CronJob;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class EventQueueTest
{
    /**
     * Stores every event in a Vector, which is synchronized, because the async queue calls
     * eventOccurred from another thread.
     */
    static class Subscriber implements EventSubscriber
    {
        final Vector got = new Vector();

        public int getID() { return 1; }
        public void enable(boolean enable) { }
        public boolean getPersist() { return false; }
        public void eventOccurred(Event e) { got.addElement(e); }
    }

    @Test
    void cronRunsJobsAndQueuesDeliverEvents() throws Exception
    {
        Cron cron = new Cron();
        try
        {
            Vector runs = new Vector();
            long start = System.currentTimeMillis() + 300;
            // The first run is due 300 ms from now, then one every 200 ms, so about four runs
            // (300, 500, 700, 900) fit in the 1000 ms sleep; the test requires at least three, a
            // first run no more than 10 ms early, and a gap of at least 150 ms.
            cron.scheduleTask(new CronJob("repeat", () -> runs.addElement(Long.valueOf(System.currentTimeMillis())), start, 200));
            Thread.sleep(1000);
            assertTrue(runs.size() >= 3, "runs: " + runs.size());
            assertTrue(((Long) runs.elementAt(0)).longValue() >= start - 10);
            assertTrue(((Long) runs.elementAt(1)).longValue() - ((Long) runs.elementAt(0)).longValue() >= 150);

            Subscriber sub = new Subscriber();
            SyncEventQueue sync = new SyncEventQueue();
            sync.subscribe(sub);
            Event e = new Event();
            // The sync queue delivers before sendEvent returns, so the event is already stored.
            sync.sendEvent(e);
            assertSame(e, sub.got.elementAt(0));

            AsyncEventQueue async = new AsyncEventQueue(cron);
            async.subscribe(sub);
            // The 50 async events plus the one sync event make 51; the loop then polls for up to 5
            // s.
            for (int i = 0; i < 50; i++)
                async.sendEvent(new Event());
            long end = System.currentTimeMillis() + 5000;
            while (sub.got.size() < 51 && System.currentTimeMillis() < end)
                Thread.sleep(20);
            assertEquals(51, sub.got.size());
        }
        finally
        {
            cron.interrupt();
        }
    }

    @Test
    void storingQueueKeepsLiveSubscriberCount()
    {
        SyncEventQueue q = new SyncEventQueue();
        q.subscribe(new Subscriber());
        // The IData view reports numSubscribers as 0, while getSubscriberCount returns the live
        // count of 1.
        assertEquals(0, ((Integer) IDataUtil.get(q.getIData().getCursor(), "numSubscribers")).intValue());
        assertEquals(1, q.getSubscriberCount());
    }

    @Test
    void jobMadeToRunNowRunsEvenWhenScheduledLater() throws Exception
    {
        Cron cron = new Cron();
        try
        {
            Vector runs = new Vector();
            // "now" is created with a time of 0 and scheduled 20 ms later, and "past" gets a time
            // 1000 ms back; within 500 ms only "now" may run.
            CronJob now = new CronJob("now", () -> runs.addElement("ran"), 0);
            Thread.sleep(20);
            cron.scheduleTask(now);
            CronJob past = new CronJob("past", () -> runs.addElement("late"), System.currentTimeMillis() - 1000);
            cron.scheduleTask(past);
            Thread.sleep(500);
            assertEquals(1, runs.size());
            assertEquals("ran", runs.elementAt(0));
        }
        finally
        {
            cron.interrupt();
        }
    }

    @Test
    void jobDueWhileThePoolIsBusyWaitsWithoutLockingTheQueue() throws Exception
    {
        CountDownLatch busy = new CountDownLatch(1), free = new CountDownLatch(1);
        CountDownLatch dispatching = new CountDownLatch(1), ran = new CountDownLatch(1);
        Cron cron = new Cron(1, 1, "busy") {
            // the complex scan's bound on waiting for a pool thread
            { scanComplexQInterval = 1; }

            // Counts down dispatching when the "due" job reaches dispatch, so the test knows that
            // job is waiting for the busy pool.
            public void dispatch(CronJob job)
            {
                if (job.getName().equals("due"))
                    dispatching.countDown();
                super.dispatch(job);
            }
        };
        try
        {
            // The "busy" job signals that it has started and then holds its thread until free is
            // released.
            cron.scheduleTask(new CronJob("busy", () -> { busy.countDown(); try { free.await(); } catch (InterruptedException e) { } }, 0));
            busy.await();
            cron.scheduleTask(new CronJob("due", ran::countDown, 0));
            dispatching.await();
            // The task list is read while "due" waits in dispatch; it must answer with one task
            // instead of blocking, and "due" must run within 10 s once free opens.
            assertEquals(1, cron.getTaskList().length);
            free.countDown();
            assertTrue(ran.await(10, TimeUnit.SECONDS));
        }
        finally
        {
            // Opens free again in case an assertion failed first; countDown on a latch already at
            // zero does nothing.
            free.countDown();
            cron.interrupt();
        }
    }

    @Test
    void interruptStopsAnIdleCron() throws Exception
    {
        Thread[] t = new Thread[1];
        // The instance initializer captures the Cron's thread field current so the test can join
        // it.
        Cron cron = new Cron() {{ t[0] = current; }};
        cron.interrupt();
        t[0].join(2000);
        assertFalse(t[0].isAlive());
    }

    @Test
    void jobIsRestoredFromItsOwnValues()
    {
        Runnable r = () -> { };
        CronJob job = new CronJob("j", r, 1000, 50, null, true);
        job.setId("J1");
        // A copy made with a different name, target and time must take on every value from the
        // job's keys: next run 1000, interval 50 and the same Runnable under "target".
        CronJob copy = new CronJob("x", null, 1);
        for (String key : job.getValueKeys())
            copy.setValue(key, job.getValue(key));
        assertEquals(1000, copy.getNextRun());
        assertEquals(50, copy.getInterval());
        assertSame(r, copy.getValue("target"));
    }
}
