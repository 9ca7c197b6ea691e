package com.wm.util.queue;

import com.wm.util.Values;

/**
* Interface for a item on the queue.
**/
public interface QueueItem {
	/**
	* Commit this item to removal from the queue.
	**/
	public void commit() throws QueueException;

	/**
	* Release this item so it remains in the queue.
	**/
	public void release() throws QueueException;

	/**
	* Return the unique queue ID associated with this item.
	**/
	public String getQueueID();

	/**
	* Return the Values associated with this item.
	**/
	public Values getValues() throws QueueException;
}
