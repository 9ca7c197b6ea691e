/*
 * Represents one dequeued element bound to its Queue. commit and release hand the item back to
 * that queue's commitDequeue or rollbackDequeue. getValues asks the queue for the payload once and
 * caches it. The next link lets items be chained into a singly linked list, and two items are
 * equal when their queue IDs match.
 */
package com.wm.util.queue;

import com.wm.util.Values;

class FSQueueItem implements QueueItem
{
    Values values;
    Queue queue;
    String queueId;
    
    //points to the next item
    FSQueueItem next;
    
    public FSQueueItem(Queue queue, String queueId)
    {
        this.queue = queue;
        this.queueId = queueId;
    }//end constructor
    
    public void commit() throws QueueException
    {
        queue.commitDequeue(this);
    }

    public void release() throws QueueException
    {
        queue.rollbackDequeue(this);
        // Dropping the cache makes a later getValues fetch the payload from the queue again.
        this.values = null;
    }
    
    public String getQueueID()
    {
        return queueId;
    }//end getQueueID()
    
    public Values getValues() throws QueueException
    {
        if (values != null)
            return values;
        
        values = queue.getItemValues(this);
        return values;
        
    }//end getValues
    
    public void setNext(FSQueueItem item)
    {
        next = item;
    }//end setNext
    
    public FSQueueItem getNext()
    {
        return next;
    }//end getNext
    
    public boolean equals(Object obj)
    {
        if ((obj instanceof FSQueueItem) && ((FSQueueItem)obj).queueId.equals(queueId))
            return true;
        else
            return false;
    }//end equals
    
    public String toString()
    {
        return new StringBuffer().append("Q(").append(queueId).append(")").toString();
    }//end toString()

}//end FSQueueItem
