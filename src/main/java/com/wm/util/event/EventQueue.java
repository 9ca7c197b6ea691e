package com.wm.util.event;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An Event Queue allows a queue of subscribers to be
 * maintained in a push oriented fashion.  It contains
 * a Vector of subscribers.  Sending an event involves cycling
 * through the references in the Vector and calling the
 * eventOccurred method on each subscriber.
 *
 **/
public abstract class EventQueue implements IDataCodable {

    /** list of subscribers for this queue */
    Vector subscribers = new Vector();

    /** number of subscribers for this queue */
    int numSubscribers = 0;

    /**
     * Send the event
     *
     * @param e Event to send
     */
    public abstract void sendEvent(Event e);


    /**
     * Add a subscriber to the list of subscribers.
     * If subscriber was already being maitanined, the duplicate subscriber request is ignored, keeping the original.
     *
     * @param es Event subscriber
     */
    public void subscribe(EventSubscriber es) {

        // Vector.contains uses equals, so when an equal subscriber is already present it is kept
        // and the new one is ignored.
        if(subscribers.contains(es)) return;
        subscribers.addElement(es);
        numSubscribers++;
    }

    /**
     * Remove the subsciber with specific ID.
     *
     * @param subID the id of the subscriber to be removed
     */
    public void unsubscribe(int subID) {

        EventSubscriber es = getByID(subID);
        if(es!=null) unsubscribe(es);

    }

    /**
     * Remove this subscriber.
     *
     * @param es reference to the subscriber to be removed
     */
    public void unsubscribe(EventSubscriber es) {

        // This guard keeps the count from dropping for a subscriber that was never added.
        if(!subscribers.contains(es)) return;
        subscribers.removeElement(es);
        numSubscribers--;
        if(numSubscribers<0) numSubscribers=0;
    }

    /**
     * enable/disable the subscriber, will not be removed
     *
     * @param subID the id of subscriber to be enabled/disabled.
     * @param enable set to true to enable this subscriber
     */
    public void enableSubscriber(int subID, boolean enable) {

        EventSubscriber es = getByID(subID);
	if(es!=null) es.enable(enable);
    }

    /**
     * return EventSubscriber object with id subID
     *
     * @param subID the id to look for
     * @returns reference to the EventSubscriber or null
     */
    public EventSubscriber getByID(int subID) {

        Enumeration e = getSubscribers();
        while(e.hasMoreElements()) {
	   EventSubscriber es = (EventSubscriber)e.nextElement();
           // Returns the first subscriber with this ID; subscribe does not check IDs for
           // uniqueness.
           if(es.getID() == subID) return es;
        }
        return null;
    }

    /**
     * Get the subscribers vector
     *
     * @return subscribers Vector
     */
    public Enumeration getSubscribers() {

        // The enumeration reads the live Vector, so changes made during iteration show up in it.
        return subscribers.elements();
    }

    /**
     * Get the number of subscribers
     *
     * @return int containing the number of subscribers
     */
    public int getSubscriberCount() {

        return numSubscribers;
    }

    /**
     * restore this object from an IData object
     *
     * @param idata IData storage object containing needed values
     */
    public void setIData(IData idata) {

        IDataCursor idc = idata.getCursor();
        if (idc.first("subscribers")) {
            // Expects a Vector under "subscribers" and an Integer under "numSubscribers"; other
            // types throw ClassCastException.
            subscribers = (Vector) idc.getValue();
        } else {
            subscribers = null;
        }
        if (idc.first("numSubscribers")) {
            numSubscribers = ((Integer) idc.getValue()).intValue();
        } else {
            numSubscribers = 0;
        }
        idc.destroy();
    }

    /**
     * stick this object into an IData object
     *
     * @return the IData form of this object
     */
    public IData getIData() {

        IData idata = IDataFactory.create();
        IDataCursor idc = idata.getCursor();

        // Keep only those event subscribers that are persistable.
        Vector temp = new Vector(subscribers.size());
        int persistCount = numSubscribers;
        // Vector's own methods lock on the Vector, so holding its monitor keeps adds and removes
        // out while enumerating.
        synchronized (subscribers)
        {
            for (Enumeration e = subscribers.elements(); e.hasMoreElements(); )
            {
                EventSubscriber es = (EventSubscriber)e.nextElement();
                if (!es.getPersist())
                {
                    --persistCount;
                } // end if
                else
                {
                    temp.addElement(es);
                }
            } // end for
        } // end synchronized block
        // Only persistable subscribers are written. temp is a new Vector, so the live list is not
        // handed to the IData.
        idc.insertAfter("subscribers", temp);
        idc.insertAfter("numSubscribers", new Integer(persistCount));

        idc.destroy();
        return idata;
    }
}
