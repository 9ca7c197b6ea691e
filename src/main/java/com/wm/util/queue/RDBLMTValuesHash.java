package com.wm.util.queue;

/**
* An extension of FSMTValuesHash that employs an RDBValuesHash as a context.
**/
public class RDBLMTValuesHash
	extends FSMTValuesHash
{
	protected ValuesHash _context = null;

	protected RDBLMTValuesHash( String fileName, String className )
		throws ValuesHashException
	{
		super(fileName,className);
		try
		{
			this._context = RDBValuesHash.create(fileName);
			// The superclass keeps its own _context field; both must point at the same RDB store,
			// or the two classes would work against different backing stores.
			super._context = this._context;
		}
		catch(Exception e)
		{
			// Any failure opening the RDB store is reported as a ValuesHashException with the
			// original message only.
			throw new ValuesHashException(e.getMessage());
		}
	}

	/**
	* Factory method. Returns new LMTValuesHash from a file name.
	**/
	public static RDBLMTValuesHash create( String fileName )
		throws ValuesHashException
	{
		return new RDBLMTValuesHash(fileName,fileName);
	}

	/**
	* Factory method. Returns new LMTValuesHash from
	* a file name and parameters.
	**/
	public static RDBLMTValuesHash create( String fileName, String key, Object dummy2 )
		throws ValuesHashException
	{
		return new RDBLMTValuesHash(fileName,key);
	}

	/**
	* Delete the store.
	**/
	public void deleteStore()
		throws ValuesHashException
	{
		((RDBValuesHash)this._context).deleteTable();
	}
}
