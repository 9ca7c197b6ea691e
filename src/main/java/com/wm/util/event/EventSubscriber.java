package com.wm.util.event;

/**
 * A subscriber of an EventQueue.
 */
public interface EventSubscriber
{
    public int getID();

    public void enable(boolean enable);

    /** Whether the subscriber is kept when its queue is saved. */
    public boolean getPersist();

    /**
     * QueueMessenger calls this on the thread that runs it.
     */
    public void eventOccurred(Event e);
}
