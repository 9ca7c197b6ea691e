package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;

/**
 * The state of one schema-to-document-type conversion, shared by the builders.
 */
public interface Context
{
	/**
	 * getInterfaceName
	 */
	public String getInterfaceName();
	public void setInterfaceName(String name);

	public String getRecordName();
	public void setRecordName(String name);

	public String getAttributePrefix();
	public void setAttributePrefix(String prefix);

	public Namespace getNamespace();
	public void setNamespace(Namespace ns);

	public NSPackage getNSPackage();
	public void setNSPackage(NSPackage pkg);

	public Locale getLocale();
	public void setLocale(Locale locale);

	public NSSchema[] getSchemas();
	public void setSchemas(NSSchema[] schemas);

	public void setUseNCNameDecoder(boolean use);
	public boolean useNCNameDecoder();

	/** The records made by the conversion, to be registered at its end. */
	public void addNamespaceRecord(NSRecord record);
	/**
	 * Gives the records in the order they were added.
	 */
	public NSRecord[] namespaceRecords();

	/** Element names that occur more than once and so become shared records. */
	public void setRepeatingQNames(HashSet names);
	public boolean isRepeatingQName(QName name);

	/** The flattened-model entry of the element being built; null at the top. */
	public void setCurrentFlatModel(Flat flat);
	public Flat getCurrentFlatModel();

	public void setURIReferencePrefixPairs(IData pairs);
	/**
	 * Gives the prefix mapped to the uri by setURIReferencePrefixPairs, or null when there is
	 * none.
	 */
	public String resolveURIReferenceToPrefix(String uri);
	public IData getPrefixURIReferencePairs();
	public void addUsedPrefixURIPair(String prefix, String uri);
	public IData getUsedPrefixURIPairs();

	/**
	 * Remote records are kept by name; the creating flag marks that one is being built.
	 */
	public boolean containsRemoteRecord(String name);
	public NSRecord getRemoteRecord(String name);
	public void putRemoteRecord(String name, NSRecord record);
	public void setCreatingRemoteRecord();
	public void resetCreatingRemoteRecord();
	public boolean isCreatingRemoteRecord();

	/**
	 * The localized form turns the message into text with the context's locale.
	 */
	public void addError(String code, LocalizedMessage message);
	public void addError(String code, String message);
	/** The errors {errorCode, errorMessage}, or null if there are none. */
	public IData[] getErrors();
	/**
	 * True while no error has been added.
	 */
	public boolean isSuccessful();
}
