/*
 * Sorts an array of Sortable objects in place with an iterative quicksort, ordering pairs through
 * each element's own compare method with the reverse flag and column passed along. Pending ranges
 * live in a linked list of sortInfo nodes rather than on the call stack; each partition step links
 * its sub-ranges right after the node being processed, and processed nodes are pushed onto the
 * free list for reuse. The static sort methods build an instance and return the same array object,
 * now sorted.
 */
package com.wm.util.sort;

/**
 * Fast and generic implementation of Sort algorithm that should work fine for all sortable objects and is very easy to use
 *
 */

public class QuickSort 
{
	Sortable[] items = null;
	boolean reverse = false;

	public QuickSort(Sortable[] array)
	{
		this(array,false,0);
	}

	public QuickSort(Sortable[] array,int column)
	{
		this(array,false,column);
	}

	public QuickSort(Sortable[] array,boolean reverse,int column)
	{
		// A null or empty array is stored unsorted, so getItems returns it exactly as given.
		if (array != null && array.length > 0)
			internalSort(array,reverse,column);

		items = array;
	}

	public static Sortable[] sort(Sortable[] array)
	{
		return sort(array,false,0);
	}

	public static Sortable[] sort(Sortable[] array,int column)
	{
		return sort(array,false,column);
	}

	public static Sortable[] sort(Sortable[] array,boolean reverse,int column)
	{
		return (new QuickSort(array,reverse,column)).getItems();
	}

	public Sortable[] getItems()
	{
		return items;
	}

	class sortInfo
	{
		Sortable a;
		int low;
		int high;
		sortInfo next;

		sortInfo()
		{
		}

		sortInfo(int low,int high)
		{
			setInfo(low,high);
		}

		void setInfo(int low,int high)
		{
			this.low = low;
			this.high = high;
		}

		sortInfo setNext(int low,int high)
		{
			if (free != null)
			{
				sortInfo nf = free;
				free = free.next;
				nf.next = null;
				nf.setInfo(low,high);
				return setNext(nf);
			}
			else
				return setNext(new sortInfo(low,high));
		}

		sortInfo setNext(sortInfo newnext)
		{
			if (next != null)
				newnext.getLast().next = next;
			next = newnext;
			return newnext;
		}

		sortInfo getLast()
		{
			if (next == null)
				return this;

			sortInfo ptr = next;
			while (ptr.next != null)
				ptr = ptr.next;
			return ptr;
		}
	}

	sortInfo free = new sortInfo();
	
	private void internalSort(Sortable[] A,boolean reverse,int column)
	{
		// The loop walks the list from the first node; because setNext links new ranges after the
		// current node, they are the next ones processed.
		sortInfo info = new sortInfo(0,A.length-1);
		sortInfo oinfo;

		while(info != null)
		{
			oinfo = info;
			internalSort(info,A,reverse,column);
			info = info.next;
			oinfo.next = free;
			free = oinfo;
		}
			
	}

	private void internalSort(sortInfo info,Sortable[] A,boolean reverse,int column)
	{
		int low = info.low;
		int high = info.high;
		int mid;

		if (high - low <= 0)
			return;

		// Two elements are ordered with a single compare and a possible swap, with no pivot
		// needed.
		if (high - low == 1)
		{
			Sortable temp = null;

			if (A[high].compare(A[low],reverse,column) < 0)
			{
				temp = A[low];
				A[low] = A[high];
				A[high] = temp;
			}
			return;
		}
    
    /* pick a pivot and move it out of the way */
		mid = (low + high) / 2 + 1;

		// The pivot is parked at low so the scans cover low+1..high; for low=0 and high=2, mid is
		// 2.
		Sortable pivot = A[mid];
		Sortable temp = A[mid];
		
		A[mid] = A[low];
		A[low] = temp;

		int scanUp = low + 1;
		int scanDown = high;

		while (true)
		{
			// scanUp passes elements not above the pivot and scanDown passes elements above it;
			// once the scans meet or cross, the partition ends.
			while (scanUp <= scanDown && A[scanUp].compare(pivot,reverse,column) <= 0)
				scanUp++;

			while (pivot.compare(A[scanDown],reverse,column) < 0)
				scanDown--;

			if (scanUp < scanDown)
			{
				temp = A[scanUp];
				A[scanUp] = A[scanDown];
				A[scanDown] = temp;	    
			}

			if (scanUp >= scanDown)
				break;
	  }
    
    /* Move the pivot back to its rightful place */
		A[low] = A[scanDown];
		// scanDown now marks the pivot's final slot, and the element that was there has moved to
		// low.
		A[scanDown] = pivot;
    
    /* Queue each of the partitions for sorting */	
		if (low < scanDown - 1)
			info = info.setNext(low,scanDown - 1);

		// Ranges of fewer than two elements are not queued; each setNext links the new range
		// directly after info.
		if (scanDown + 1 < high)
			info = info.setNext(scanDown + 1,high);
	}

	public static String[] sort(String[] s)
	{
		// Strings are wrapped in SString, sorted ascending on column 0, and copied out into a new
		// array, leaving s itself unchanged.
		SString[] ss = new SString[s.length];
		for (int i = 0; i < s.length; i++)
			ss[i] = new SString(s[i]);

		SString[] sr = (SString[])(new QuickSort(ss)).getItems();
		String[] rv = new String[s.length];
		for (int i = 0; i < s.length; i++)
			rv[i] = sr[i].getValue();

		return rv;
	}

	public static void main(String[] args)
	{
		String[] s = { "def","abc","hij","zik","xxs","crt","opw","msd","loi","aaa" };

		s = sort(s);

		for (int i = 0; i < s.length; i++)
			System.out.println(""+i+") "+s[i]);
	}
}
