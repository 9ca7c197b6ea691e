/*
 * Contract for a queue whose dequeued items are later committed or rolled back through it. Dequeue
 * can take a timeout, and item values are fetched through the queue.
 */
package com.wm.util.queue;

import com.wm.util.Values;

public interface Queue
{
    
    public QueueItem enqueue(Values values) throws QueueException;
    
    public QueueItem dequeue() throws QueueException;

    public QueueItem dequeue(long timeout) throws QueueException;

    public void commitDequeue(QueueItem item) throws QueueException;
    
    public void rollbackDequeue(QueueItem item) throws QueueException;
    
    public Values    getItemValues(QueueItem item) throws QueueException;
    
}//end Queue
