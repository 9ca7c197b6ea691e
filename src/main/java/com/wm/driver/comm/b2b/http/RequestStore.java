/*
 * Holds replies in arrival order: producer threads append with putMessage, and consumers take the
 * oldest with getMessage. Every access locks the backing vector, which also serves as the
 * wait/notify monitor.
 */
package com.wm.driver.comm.b2b.http;

import java.util.Vector;

/**
 * Store for synchronous outgoing requests
 */

public class RequestStore
{
    private boolean newMessagesReady = false;
    private Vector gRequestStore;
    private int totalStoredCount = 0;
    private static final boolean log = false;

    public RequestStore()
    {
        this(11);
    }

    /**
     * size is only the vector's initial capacity; the store grows beyond it.
     */
    public RequestStore(int size)
    {
        gRequestStore = new Vector(size);
    }

    public void putMessage(Object o)
    {
        synchronized(gRequestStore) {
            gRequestStore.addElement(o);
            totalStoredCount++;
            // notify wakes a single waiting consumer, one per added element.
            gRequestStore.notify();
        }
    }

    /**
     * get message from store
     *
     * @param waitTime millis to wait on even to occur. 0 means forever.
     * @return Object
     */
    public Object getMessage(long waitTime)
    {
        synchronized(gRequestStore) {
            if (gRequestStore.size() != 0) {
                Object messageToDeliver = gRequestStore.firstElement();
                gRequestStore.removeElementAt(0);
                return messageToDeliver;
            }

            // Waits once, not in a loop, so a timeout, an interrupt or a wakeup whose message
            // another consumer already took leaves the store empty and returns null.
            try {
                gRequestStore.wait(waitTime);
            }
            catch (InterruptedException ie) {
            }

            if (gRequestStore.size() != 0) {
                Object messageToDeliver = gRequestStore.firstElement();
                gRequestStore.removeElementAt(0);
                return messageToDeliver;
            }
            return null;
        }
    }

    public boolean isMessageAvailable()
    {
        synchronized(gRequestStore) {
            return (gRequestStore.size() > 0);
        }
    }

    public String toString()
    {
        return gRequestStore.toString();
    }
}
