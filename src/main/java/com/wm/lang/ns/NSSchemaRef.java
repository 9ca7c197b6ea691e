package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmElement;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;

/**
 * An 'NSSchemaRef' references its target NSSchema by its
 * NSName.
 */
public class NSSchemaRef extends NSSchema {

	/* target name. */
	NSName _targetName;

	/* cached target. */
	NSSchema _target;

	/** properties names unique to this NSNode type. */
	public static final String
		KEY_NSS_TARGETNAME = "targetName";

	/** constructor for use by Namespace objects. */
	NSSchemaRef(Namespace ns, IData map) {
		super(ns,map);
	}

	/** constructor for use by Namespace objects. */
	NSSchemaRef(Namespace ns, Values v) {
		super(ns,v);
	}

	/** constructor for use by Namespace objects. */
	NSSchemaRef(Namespace ns, String name, NSName targetName) {
		super(ns,name);
		_targetName = targetName;
	}

	// ----------------- schema methods ---------------------
	
	NSSchema getSchema() {

		// A destroyed cached target is dropped so that the next lookup fetches the current node
		// registered under the target name.
		if (_target != null && _target.isDestroyed()) {
			_target = null;
		}
		
		if (_target == null) {
			// Resolved lazily from the namespace; the cast assumes the node under that name is an
			// NSSchema, and a missing node leaves the cache null and is retried next call.
			_target = (NSSchema) getNamespace().getNode(_targetName);
		}

		return _target;
	}

	public String getTargetNamespace() {

		// Every delegating query below returns null or false when the target cannot be resolved,
		// rather than throwing.
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getTargetNamespace() : null;
	}

	public boolean containsElement(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.containsElement(ncName) : false;
	}

	public boolean containsType(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.containsType(ncName) : false;
	}

	public boolean containsSimpleType(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.containsSimpleType(ncName) : false;
	}

	public boolean containsComplexType(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.containsComplexType(ncName) : false;
	}

	public Enumeration elements() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.elements() : null;
	}

	public Enumeration types() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.types() : null;
	}

	public Object get(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.get(ncName) : null;
	}

	public WmElement getElement(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getElement(ncName) : null;
	}

	public ContentType getType(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getType(ncName) : null;
	}

	public SimpleType getSimpleType(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getSimpleType(ncName) : null;
	}

	public ComplexType getComplexType(String ncName) {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getComplexType(ncName) : null;
	}

	public WmElement[] getElements() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getElements() : null;
	}

	public WmAttribute[] getAttributes() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getAttributes() : null;
	}
	
	public TypeDef[] getTypes() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getTypes() : null;
	}
	
	// -------------- unsupported schema methods --------------------

	public void setTargetNamespace(String targetNS) throws TNSException { }

	/**
	 * Mutators are not passed to the target: a reference cannot change the referenced schema, so
	 * these return null or do nothing.
	 */
	public WmElement put(WmElement e) throws TNSException {
		return  null;
	}

	public ContentType put(ContentType st) throws TNSException {
		return  null;
	}

	public WmElement removeElement(String ncName) {
		return  null;
	}

	public ContentType removeType(String ncName) {
		return  null;
	}

	/**
	 * Validation is delegated; an unresolved target makes every element fail validation.
	 */
	public boolean validate(ElementNode elem, Object workspace) {

		NSSchema schema = getSchema();
		return (schema != null) ? schema.validate(elem, workspace) : false; 
	}

	// ----------------- NSSchema -----------------
	
	/**
	 * returns a Values of the properties of this object.
	 * (creates a new map each time, so it may have some overhead cost).
	 */
	public Values getValues() {

		// Only the target name is added to the parent's properties; the cached target is never
		// stored.
		Object[][] template = {
			{KEY_NSS_TARGETNAME, _targetName},
		};
		return super.getValues().copyFrom(new Values(template));
	}

	/**
	 * updates this object with properties from this Values.
	 */
	public void setValues(Values v) {

		super.setValues(v);
		// Both setters replace the target name and drop any cached target, so the next lookup
		// resolves the node registered under the new name.
		_targetName = NSName.create(v.getString(KEY_NSS_TARGETNAME));
		_target = null;
	}

	/**
	 * returns an IData of the properties of this node.
	 */
	public IData getAsData() {

		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();
		// insertAfter places the target name after the cursor's initial position in the parent's
		// IData.
		ic.insertAfter(KEY_NSS_TARGETNAME, _targetName);
		ic.destroy();
		return val;
	}

	/**
	 * updates this object with properties from this IData.
	 */
	public void setFromData(IData map) {

		super.setFromData(map);
		IDataCursor ic = map.getCursor();
		_targetName = NSName.create(IDataUtil.getString(ic, KEY_NSS_TARGETNAME));
		_target = null;
		ic.destroy();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(KEY_NSS_TARGETNAME + " = " + _targetName + '\n');
		return sb.toString();
	}

	public Object deepClone() {

		// The clone is rebuilt from the properties, so it shares the target name but starts with
		// an empty cache and resolves the target on first use.
		Values values = this.getValues();
		return new NSSchemaRef(this.getNamespace(), values);
	}

	public String[] getNamesOfElements() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getNamesOfElements() : null;
	}

	public QName[] getQNamesOfElements() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getQNamesOfElements() : null;
	}

	public String[] getNamesOfSimpleTypes() {
		
		NSSchema schema = getSchema();
		return (schema != null) ? schema.getNamesOfSimpleTypes() : null;
	}
}
