/*
 * Holds one subscriber's listener and filter, and links to the next consumer in the manager's
 * chain through _nextConsumer. An entry reaches the listener only if its level is at or below the
 * filter level and, when product ids were added, its product id is present and its major is set in
 * that product's BitSet. An empty BitSet lets every major through. The manager calls passesFilter
 * to decide whether to build an entry at all, and notifyListener to deliver one.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogListener;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Declared for Basic consumer class
 */ 

public class BasicLogConsumer
	implements JournalLogConsumer
{
	BasicLogManager _logMan;
	
	BasicLogConsumer _nextConsumer = null;
	JournalLogListener _listener = null;
	/**
	 * Integer.MAX_VALUE lets every level pass; after setFilterLevel(2), levels 0 to 2 pass.
	 */
	int _filterLevel = Integer.MAX_VALUE;
	Hashtable _filterIds = null;

	public void setListener(JournalLogListener l)
	{
		_listener = l;
	}
	
	public void setFilterLevel(int level)
	{
		_filterLevel = level;
	}

	// This set means all majors for productId pass filter
	public void addFilterProductId(String prodId)
	{
		if (_filterIds == null)
			_filterIds = new Hashtable();
		// An empty BitSet has length 0, which passesFilter reads as all majors; it also replaces
		// any majors already stored for prodId.
		_filterIds.put(prodId,new BitSet(0));
	}

	public void addFilterProductId(String prodId, int[] majors)
	{
		BitSet bs = null;
		if (_filterIds == null)
			_filterIds = new Hashtable();
		else
			bs = (BitSet)_filterIds.get(prodId);

		// A stored all-majors set is replaced rather than extended, so afterwards only the listed
		// majors pass; an empty majors array leaves the set empty, which again means all majors.
		if (bs == null || (bs.length()==0))
			bs = new BitSet(64);
		for (int i=0; i<majors.length; i++)
			bs.set(majors[i]);

		_filterIds.put(prodId,bs);
	}

	public void removeFilterProductId(String prodId)
	{
		if ( _filterIds == null )
			return;
		_filterIds.remove(prodId);
		if ( _filterIds.size() == 0 )
			_filterIds = null;
	}

	public int getFilterLevel()
	{
		return _filterLevel;
	}

	public Hashtable getFilterProductIds()
	{
		Hashtable ht = null;
		
		// The clone is shallow, so only the copy's values are swapped; bits 3 and 7 become {3, 7},
		// while all-majors entries stay empty BitSets.
		if (_filterIds != null)
			ht = (Hashtable)_filterIds.clone();

		if (ht != null)
		{
			Enumeration en = ht.keys();
			while (en.hasMoreElements())
			{
				String k = (String)en.nextElement();

				BitSet bs = (BitSet)ht.get(k);
				if (bs.length() == 0)	// all product majors pass filter
				{
					continue;
				}
				
				// Replace the bitset with an int[] of the set majors
				
				// Census the bitset first
				int j=0;
				for (int i=0; i<bs.length(); i++)
				{
					if (bs.get(i))
						j++;
				}

				// Populate the array
				int[] ia = new int[j];
				j=0;
				for (int i=0; i<bs.length(); i++)
				{
					if (bs.get(i))
						ia[j++] = i;
				}

				ht.put(k,ia);
			}
		}

		return ht;
	}
	
	// Passes the failing Exception to the manager's registered
	// failure listener.
	public void failureNotify(Exception e)
	{
		_logMan.notifyFailure(e);
	}
	
	BasicLogConsumer(BasicLogManager logMan)
	{
		_logMan = logMan;
		_filterLevel = Integer.MAX_VALUE;
	}

	void notifyListener(JournalLogEntry entry)
	{
		if (_listener == null)
			return;
		if (passesFilter(entry.getProductId(),entry.getMajor(),
			entry.getLevel()) == true)
			_listener.processEntry(entry);
		return;
	}

	boolean passesFilter(String prodId, int major, int level)
	{
		boolean ret = false;
		
		if (level <= _filterLevel)
		{
			if (_filterIds == null)
				ret = true;
			else
			{
				if (_filterIds.containsKey(prodId) == true)
				{
					BitSet majors = (BitSet)_filterIds.get(prodId);
					if ( (majors.length()==0) || majors.get(major) )
						ret = true;
				}
			}
		}

		return ret;
	}
}
