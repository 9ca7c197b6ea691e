package com.wm.util.event;

/**
 * Event queue to send events synchronously
 *
 */
public class SyncEventQueue extends EventQueue {

    /**
     * Constructor
     */
    public SyncEventQueue() { super(); }

    /**
     * send the event the from the calling thread's context
     *
     * @param e Event to send
     */
    public void sendEvent(Event e) {
	 (new QueueMessenger(getSubscribers(), e)).run();
    }

}
