/*
 * Creates producers and consumers that share this manager, and keeps consumers in a singly linked
 * list from _firstConsumer through each consumer's _nextConsumer. Producers ask anyListeners
 * before building an entry, then notifyListeners passes it down the list to each consumer's own
 * filter. Consumers report failures back here, and they reach the single registered failure
 * listener.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogFailureListener;
import com.wm.app.log.JournalLogManager;
import com.wm.app.log.JournalLogProducer;

/** 
 * Declared for Basic Manager thru JournalLogManager Interface
 */ 

public class BasicLogManager
	implements JournalLogManager
{
	String _sysId = null;
	JournalLogFailureListener _failListener = null;
	Object _lockConsumerList = new Object();
	BasicLogConsumer _firstConsumer = null;

	public BasicLogManager(String sysId) {
		_sysId = sysId;
	}

 	public JournalLogProducer createProducer() {
		return new BasicLogProducer(this);
	}

	public JournalLogConsumer createConsumer() {
		BasicLogConsumer last;
		BasicLogConsumer con = new BasicLogConsumer(this);
		// Lock consumer list while appending
		synchronized (_lockConsumerList) {
			if (_firstConsumer != null)
			{
				last = _firstConsumer;
				while (last._nextConsumer != null)
					last = last._nextConsumer;
				last._nextConsumer = con;
			}
			else
				_firstConsumer = con;
		}
		return con;
	}
		   
	public void registerFailureNotify(JournalLogFailureListener callbackObject) {
		// A later registration replaces the earlier one; with null, failures are dropped in
		// notifyFailure.
		_failListener = callbackObject;
	}

	void notifyListeners(JournalLogEntry entry)
	{
		BasicLogConsumer con;

		// Lock consumer list while notifying
		synchronized (_lockConsumerList) {
			con = _firstConsumer;
			while (con != null)
			{
				con.notifyListener(entry);
				con = con._nextConsumer;
			}
		}
		return;
	}

	boolean anyListeners(String prodId, int major, int level) {
		boolean ret = false;
		BasicLogConsumer con;
		con = _firstConsumer;
		while (con != null)
		{
			// Only the filter is checked, so a consumer with no listener still counts as a match.
			if (con.passesFilter(prodId,major,level) == true)
			{
				ret = true;
				break;
			}
			con = con._nextConsumer;
		}
		return ret;
   	}

	void notifyFailure(Exception e) {		 
		if (_failListener != null)
			_failListener.notify(e);
	}
}
