/*
 * Delivers one event to each subscriber the enumeration yields, in its order, on whatever thread
 * runs it; an exception from a subscriber ends delivery to the rest.
 */
package com.wm.util.event;

import java.util.Enumeration;

/**
 * Hands one event to each subscriber in turn.
 */
public class QueueMessenger implements Runnable
{
    private final Enumeration subscribers;
    private final Event event;

    public QueueMessenger(Enumeration subscribers, Event event)
    {
        this.subscribers = subscribers;
        this.event = event;
    }

    public void run()
    {
        while (subscribers.hasMoreElements())
            ((EventSubscriber) subscribers.nextElement()).eventOccurred(event);
    }
}
