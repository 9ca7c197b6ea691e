package com.wm.util.event;

import com.wm.util.Cron;
import com.wm.util.CronJob;

/**
 * This EventQueue will send events asynchronous from
 * the calling thread
 *
 **/
public class AsyncEventQueue extends EventQueue {

    /** cron object used to schedule asynchronous processing */
    Cron cron;

    /**
     * Constructor
     *
     * @param cron cron object for queue to use
     */
    public AsyncEventQueue(Cron cron) {
        this.cron = cron;
    }

    /**
     * send event asynchronously
     *
     * @param e event to send
     */
    public void sendEvent(Event e) {
        // A delay of 0 runs the job as soon as the cron picks it up, off the caller's thread. The
        // enumeration is live, so it reflects the subscriber list at delivery time.
        cron.scheduleTask(new CronJob("Event", new QueueMessenger(getSubscribers(), e), 0L));
    }
}
