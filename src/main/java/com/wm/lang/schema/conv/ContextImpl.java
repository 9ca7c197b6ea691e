/*
 * Holds the mutable state of one conversion: settings through plain getters and setters, plus
 * collections that builders fill and callers read at the end. No method ever clears the record,
 * remote-record or error collections. Success just means that no error has been added yet.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The plain holder of a conversion's state.
 */
public class ContextImpl implements Context
{
	private String _interfaceName;
	private String _recordName;
	private String _attributePrefix;
	private Namespace _namespace;
	private NSPackage _package;
	private Locale _locale;
	private NSSchema[] _schemas;
	private boolean _useNCNameDecoder;
	/**
	 * Kept in insertion order; namespaceRecords copies it into a new array, which is empty rather
	 * than null when nothing was added.
	 */
	private final Vector _records = new Vector();
	private HashSet _repeatingQNames;
	/**
	 * Stays as last set; ObjectBuilder resets it to null once its field is built.
	 */
	private Flat _currentFlat;
	/**
	 * Maps each URI to a prefix; the used-pair map below is keyed the other way round, by prefix.
	 */
	private IData _uriPrefixPairs;
	/**
	 * Null until the first addUsedPrefixURIPair, so its getter returns null when no pair was
	 * recorded.
	 */
	private IData _usedPrefixURIPairs;
	/**
	 * A Hashtable, so a null name or record passed to the remote-record methods throws
	 * NullPointerException.
	 */
	private final Hashtable _remoteRecords = new Hashtable();
	/**
	 * One flag, not a count: after two set calls, a single reset already clears it.
	 */
	private boolean _creatingRemoteRecord;
	private final Vector _errors = new Vector();

	public ContextImpl() {
	}

	public String getInterfaceName() { return _interfaceName; }
	public void setInterfaceName(String name) { _interfaceName = name; }

	public String getRecordName() { return _recordName; }
	public void setRecordName(String name) { _recordName = name; }

	public String getAttributePrefix() { return _attributePrefix; }
	public void setAttributePrefix(String prefix) { _attributePrefix = prefix; }

	public Namespace getNamespace() { return _namespace; }
	public void setNamespace(Namespace ns) { _namespace = ns; }

	public NSPackage getNSPackage() { return _package; }
	public void setNSPackage(NSPackage pkg) { _package = pkg; }

	public Locale getLocale() { return _locale; }
	public void setLocale(Locale locale) { _locale = locale; }

	public NSSchema[] getSchemas() { return _schemas; }
	public void setSchemas(NSSchema[] schemas) { _schemas = schemas; }

	public void setUseNCNameDecoder(boolean use) { _useNCNameDecoder = use; }
	public boolean useNCNameDecoder() { return _useNCNameDecoder; }

	public void addNamespaceRecord(NSRecord record) {
		_records.addElement(record);
	}

	public NSRecord[] namespaceRecords() {
		NSRecord[] records = new NSRecord[_records.size()];
		_records.copyInto(records);
		return records;
	}

	public void setRepeatingQNames(HashSet names) { _repeatingQNames = names; }

	/**
	 * False when no set was given, as well as when the name is absent.
	 */
	public boolean isRepeatingQName(QName name) {
		return _repeatingQNames != null && _repeatingQNames.contains(name);
	}

	public void setCurrentFlatModel(Flat flat) { _currentFlat = flat; }
	public Flat getCurrentFlatModel() { return _currentFlat; }

	/** @param pairs uri keys with their prefixes as values */
	public void setURIReferencePrefixPairs(IData pairs) { _uriPrefixPairs = pairs; }

	/**
	 * Answers null without a lookup when no pairs were set or uri is null; the cursor is destroyed
	 * after the read.
	 */
	public String resolveURIReferenceToPrefix(String uri) {
		if (_uriPrefixPairs == null || uri == null)
			return null;
		IDataCursor cursor = _uriPrefixPairs.getCursor();
		String prefix = IDataUtil.getString(cursor, uri);
		cursor.destroy();
		return prefix;
	}

	public IData getPrefixURIReferencePairs() { return _uriPrefixPairs; }

	public void addUsedPrefixURIPair(String prefix, String uri) {
		if (_usedPrefixURIPairs == null)
			_usedPrefixURIPairs = IDataFactory.create();
		IDataCursor cursor = _usedPrefixURIPairs.getCursor();
		IDataUtil.put(cursor, prefix, uri);
		cursor.destroy();
	}

	public IData getUsedPrefixURIPairs() { return _usedPrefixURIPairs; }

	public boolean containsRemoteRecord(String name) { return _remoteRecords.containsKey(name); }
	public NSRecord getRemoteRecord(String name) { return (NSRecord) _remoteRecords.get(name); }
	public void putRemoteRecord(String name, NSRecord record) { _remoteRecords.put(name, record); }
	public void setCreatingRemoteRecord() { _creatingRemoteRecord = true; }
	public void resetCreatingRemoteRecord() { _creatingRemoteRecord = false; }
	public boolean isCreatingRemoteRecord() { return _creatingRemoteRecord; }

	/**
	 * The text is fixed when the error is added, taken from _locale if set and from the default
	 * localization otherwise, so a later setLocale does not change it.
	 */
	public void addError(String code, LocalizedMessage message) {
		addError(code, message == null ? null
				: (_locale == null ? message.getLocalizedMessage() : message.getLocalizedMessage(_locale)));
	}

	public void addError(String code, String message) {
		_errors.addElement(IDataFactory.create(new Object[][] {
			{"errorCode", code},
			{"errorMessage", message},
		}));
	}

	/**
	 * Null, not an empty array, when nothing was added, unlike namespaceRecords.
	 */
	public IData[] getErrors() {
		if (_errors.isEmpty())
			return null;
		IData[] errors = new IData[_errors.size()];
		_errors.copyInto(errors);
		return errors;
	}

	public boolean isSuccessful() { return _errors.isEmpty(); }
}
