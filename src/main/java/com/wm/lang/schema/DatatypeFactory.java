/*
 * Chooses between the version 1 datatype classes in com.wm.lang.schema.datatype and the version 2
 * classes in datatypev2. Name-based methods pick version 1 when the namespace URI is one of three
 * legacy schema namespaces and version 2 otherwise, and return null for a null URI. IData-based
 * methods pick by the dataTypeVersion field. The helpers at the end read the target name and owner
 * from proxy datatypes of either version.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.Name;
import com.wm.util.QName;

public class DatatypeFactory implements Keys
{
	// schema namespaces handled by the version 1 datatype implementation
	static final Name				APRIL			= Name.create("http://www.w3.org/1999/XMLSchema");

	static final Name				OCTOBER		= Name.create("http://www.w3.org/2000/10/XMLSchema");

	static final Name				SEPTEMBER	= Name.create("http://www.w3.org/2000/08/XMLSchema");

	public static SimpleType create(Name nsuri, String primitiveTypeName) throws NSException
	{
		if(nsuri != null)
		{
			// Matches use ==, so version 1 is chosen only when nsuri is the same Name object as
			// one of the constants.
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
				return com.wm.lang.schema.datatype.Datatype.create(primitiveTypeName);
			else
				return Datatype.create(primitiveTypeName);
		}
		else
			return null;
	}

	public static SimpleType createReference(Name nsuri, QName typeName)
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
				return new com.wm.lang.schema.datatype.DatatypeRef(typeName);
			else
				return new DatatypeRef(typeName);
		}
		else
			return null;
	}

	public static SimpleType createReference(Namespace b2bns, QName target, NSName targetB2BQName)
	{
		// Always uses the version 2 reference class, whatever the namespace.
		return DatatypeRef.create(b2bns, target, targetB2BQName);
	}

	public static SimpleType createList(Name nsuri, QName typeName)
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
				return new com.wm.lang.schema.datatype.WmList(typeName);
			else
				return new WmList(typeName);
		}
		else
			return null;
	}

	public static SimpleType createUnion(Name nsuri, QName[] typeNames)
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
				return new com.wm.lang.schema.datatype.WmUnion(typeNames);
			else
				return new WmUnion(typeNames);
		}
		else
			return null;
	}

	public static SimpleType create(Namespace ns, IData val)
		throws NSException
	{
		SimpleType ret = null;

		IDataCursor ic = val.getCursor();
			String uriString = IDataUtil.getString(ic, "dataTypeVersion");
		ic.destroy();

		try
		{
			// A missing dataTypeVersion means version 1; "dtVersion2" means version 2; any other
			// value yields null rather than an exception.
			if(uriString == null)			// case version 1
			{
				ret = com.wm.lang.schema.datatype.Datatype.create(ns, val);
			}
			else if(uriString.equals("dtVersion2"))
			{
				ret = Datatype.create(ns, val);
			}
			else
			{
				// unsupported version
				ret = null;
			}
		}
		catch(NSException e)
		{
			// The new exception carries only the original's toString text, not its stack trace.
			throw new NSException(e.toString());
		}

		return ret;
	}

	public static SimpleType create(IData val)
		throws NSException
	{
		SimpleType ret = null;

		IDataCursor ic = val.getCursor();
			String uriString = IDataUtil.getString(ic, "dataTypeVersion");
		ic.destroy();

		try
		{
			if(uriString == null)			// case version 1
			{
				ret = com.wm.lang.schema.datatype.Datatype.create(val);
			}
			else if(uriString.equals("dtVersion2"))
			{
				ret = Datatype.create(val);
			}
			else
			{
				// unsupported version
				ret = null;
			}
		}
		catch(NSException e)
		{
			throw new NSException(e.toString());
		}

		return ret;
	}

	public static SimpleType create(Namespace ns, QName target)
	{
		return Datatype.create(ns, target);		// always the version 2 implementation
	}

	public static final SimpleType deriveFrom(SimpleType datatype)
		throws NSException
	{
		// Only version 2 instances are recognised by type; every other SimpleType goes to the
		// version 1 deriveFrom.
		if(datatype instanceof Datatype)
			return Datatype.deriveFrom(datatype);
		else
			return com.wm.lang.schema.datatype.Datatype.deriveFrom(datatype);
	}

	public static final NSName getTargetOwnerNSName(SimpleType dt)
		throws NSException
	{
		// A datatype that is not a proxy has no target, so null is returned.
		if(!dt.isProxy())
			return null;

		// The version string decides which DatatypeRef class the proxy is cast to.
		if(dt.getVersion().equals("dtVersion2"))
		{
			com.wm.lang.schema.datatypev2.DatatypeRef ref = (com.wm.lang.schema.datatypev2.DatatypeRef)dt;
			return ref.getTargetOwnerNSName();
		}
		else
		{
			com.wm.lang.schema.datatype.DatatypeRef ref = (com.wm.lang.schema.datatype.DatatypeRef)dt;
			return ref.getTargetOwnerNSName();
		}
	}

	public static final QName getTargetName(SimpleType dt)
		throws NSException
	{
		if(!dt.isProxy())
			return null;

		if(dt.getVersion().equals("dtVersion2"))
		{
			com.wm.lang.schema.datatypev2.DatatypeRef ref = (com.wm.lang.schema.datatypev2.DatatypeRef)dt;
			return ref.getTargetName();
		}
		else
		{
			com.wm.lang.schema.datatype.DatatypeRef ref = (com.wm.lang.schema.datatype.DatatypeRef)dt;
			return ref.getTargetName();
		}
	}
}
