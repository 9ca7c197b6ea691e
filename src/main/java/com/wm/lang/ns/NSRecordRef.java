package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.List;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * The NSRecordRef class represents a portal on an NSRecord that is stored in the 
 * Namespace.  NSRecords may refer to NSRecords stored in application or global
 * namespaces.
 * <p><b>In general, do not use the NSRecordRef clone method; use NSRecordUtil.deepClone(NSRecord) instead.</b>
 */
public class NSRecordRef extends NSRecord {

	NSName targetName; //name that this NSRef points to
	NSRecord target; //the NSRecord that this NSRef points to. Use getNSRecord() rather than directly referencing this variable.
	boolean targetExists;
	
	private static boolean alwaysDeepClone = false;
	private boolean instanceDeepClone = false;
	public static void setAlwaysDeepClone(boolean shouldDeepClone) {
		alwaysDeepClone = shouldDeepClone;
	}
	public void setDeepClone(boolean shouldDeepClone) {
		instanceDeepClone = shouldDeepClone;
	}
	
	/**
	 * KEY_REFERENCE_NAME defines the key for data returned by the
	 * method <code>getReportable</code> that is
	 * used to designate the referenced record's node name.
	 */
	public static final String KEY_REFERENCE_NAME = "ref_name";
	/**
	 * KEY_NSR_REFERENCE defines the key for data returned by the
	 * methods <code>getValues</code> and <code>getAsData</code> that is
	 * used to hold the NSName of the record referred to by this record.
	 */
	public static final String KEY_NSR_REFERENCE = "rec_ref";

	// maximum number of times a target name may appear on the clone stack
	private static final int RECURSIVE_COUNT = 2;
	
	
	/**
	 * Constructs a record reference with the specified name, and
	 * the record it refers to.
	 */
	public NSRecordRef(Namespace ns, String name, NSRecord target, int dim) {
		// Type 4 marks a record reference, matching the case in NSRecordUtil.createField.
		super(ns,NSRecord.TYPE, name, 4, dim);
		this.target = target;
		this.targetName = target.getNSName();
		this.targetExists = true;
	}
	
	NSRecordRef(Namespace ns, String name, NSName targetName, int dim) {
        super(ns,NSRecord.TYPE, name, 4, dim);
        this.target = null;
        this.targetName = targetName;
        this.targetExists = false;
	}
	
	private NSRecordRef(Namespace ns, IData values) {
		super(ns, values);
		targetExists = true;
	}
	
	private NSRecordRef(Namespace ns, Values values) {
		super(ns, values);
		targetExists = true;
	}

    /**
     * Method for creating NSRecordRef from data; returns null if the namespace
     * or the values are null.
     */
    public static NSRecordRef createRecordRef(Namespace ns, IData values) {
        if (ns == null || values == null) return null;
        return new NSRecordRef(ns, values);
    }
		
    /**
     * Method for creating NSRecordRef from data; returns null if the namespace
     * or the values are null.
     */
    public static NSRecordRef createRecordRef(Namespace ns, Values values) {
        if (ns == null || values == null) return null;
        return new NSRecordRef(ns, values);
    }
    
	/**
	 * Returns Values representing the record, excluding its fields.  
	 * To determine what fields make up the record, use <code>getFieldNodes()</code> 
	 */
	public Values getValues() {
		// Fields are cleared before and after serialising because the fields belong to the target,
		// not to the reference; only the target name is written under KEY_NSR_REFERENCE.
		fields = null;
		Object o[][] = {{KEY_NSR_REFERENCE, targetName}};
		return super.getValues().copyFrom(new Values(o));
	}

	public void setValues(Values val) {
		super.setValues(val);
		// try to set record reference name
		try {
			// A missing or malformed name is printed and ignored, leaving the previous target name
			// in place.
			targetName = NSName.create(val.getString(KEY_NSR_REFERENCE));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		fields = null;
	}

	public IData getAsData() {
		fields = null;
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();

		ic.insertAfter(KEY_NSR_REFERENCE, targetName);
		ic.destroy();
		return val;
	}

	public void setFromData(IData val) {
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
		try {
			Object o = IDataUtil.get(ic, KEY_NSR_REFERENCE);
			// The stored value may be an NSName already or its string form; both are accepted.
			if(o instanceof NSName)
				this.targetName = (NSName)o;
			else
				this.targetName = NSName.create(IDataUtil.getString(ic, KEY_NSR_REFERENCE));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		ic.destroy();
		fields = null;
	}
	
	public NSRecord getNSRecord() {
		if(target==null) {
			Object o = getNamespace().getNode(targetName);
			if (o instanceof NSRecord)
			{
				target = (NSRecord)o;
                // The resolved target is cloned when deep cloning is requested, so edits made
                // through this reference do not change the shared record in the namespace.
                if(alwaysDeepClone || instanceDeepClone) {
                    target = (NSRecord) target.deepClone();
                }
			}
			else
			{
				// An unresolvable name yields an empty placeholder record with no fields, so the
				// delegating methods below never see null; targetExists turns false to mark this.
				targetExists=false;
				// A null target name gives a placeholder named by the empty string rather than
				// failing.
				String s = targetName!=null ? targetName.toString() : "";
				target=new NSRecord(getNamespace(),s,0);
			}			
			// The parent is set only on first resolution; later calls return the cached target as
			// is.
			target.setParent(this);
		}
		return target;
	}
	
	public NSName getTargetName() {
		return targetName;
	}
	
	public void setTargetName(NSName name)
	{
		targetName = name;
	}
	
	public boolean targetExists ()
	{
		return targetExists;
	}
	
	public String toString() {
		return new StringBuffer().append("ref: name="+targetName).toString();	
	}

    public String[] getStringOptions()            { return getNSRecord().getStringOptions(); }
    public IData[]  getValueOptions()             { return getNSRecord().getValueOptions(); }
	public NSField getField(int index)	          { return getNSRecord().getField(index); }
	public NSField getField(String name, int type, int dim) { return getNSRecord().getField(name, type, dim); }
	public NSField[] getFieldNodes()              { return getNSRecord().getFieldNodes(); }
	public NSField[] getFields ()                 { return getNSRecord().getFields(); }
	public int getFieldCount()                    { return getNSRecord().getFieldCount(); }
	public NSField getFieldByName(String name)    { return getNSRecord().getFieldByName(name); }
	public NSField[] getFieldsByName(String name) { return getNSRecord().getFieldsByName(name); }

	public void setValueOptions(IData[] val)      { getNSRecord().setValueOptions(val); }
	public NSField addField(String name, int type, int dim) { return getNSRecord().addField(name, type, dim); }
	public NSField addField(String name, int type, int dim, String nsname) { return getNSRecord().addField(name, type, dim, nsname); }
	public NSField addField(NSField field)        { return getNSRecord().addField(field); }
	public NSField insertFieldAt(NSField field, int index) { return getNSRecord().insertFieldAt(field, index); }
	public void removeField(NSField field)        { getNSRecord().removeField(field); }
	public void removeAllFields()                 { getNSRecord().removeAllFields(); }

	public void orderField(NSField field, int index)   { getNSRecord().orderField(field, index); }
	public void reorderField(NSField field, int dir)   { getNSRecord().reorderField(field, dir); }
	public NSField findFromPath(String path)      { return getNSRecord().findFromPath(path); }
	
	public void mergeRecord(NSRecord record) {
	    getNSRecord().mergeRecord(record);
	}

	public void mergePath(String fieldPath, Namespace ns) {
	    getNSRecord().mergePath(fieldPath, ns);
	}



	public ContentType getContentType()
	{
		return getNSRecord().getContentType();
	}
	
	public void validateContent(String contentSubType, Object validationContext)
	{
		getNSRecord().validateContent(contentSubType, validationContext);		
	}
	
	/**
	 * Returns the values of this reference together with the referenced
	 * node name and the referenced record's fields.
	 */
	public Values getReportable() {
        Values reportableData = getValues();
        // Fails with a NullPointerException if no target name is set.
        reportableData.put("ref_name",targetName.getNodeName().toString());
        // Reading the field nodes resolves the target, so this may create the placeholder record.
        reportableData.put("rec_fields", getFieldNodes());
        return reportableData;
	}

    /**
     * @see com.wm.lang.ns.NSRecord#setSchemaTypeName(QName)
     */
    public void setSchemaTypeName (QName v) {
    }
    
    
    /**
     * @see com.wm.lang.ns.NSRecord#getSchemaTypeName()
     */
    public QName getSchemaTypeName () {
        return getNSRecord().getSchemaTypeName();
    }


    /* (non-Javadoc)
     * @see com.wm.lang.ns.NSRecord#isPublishable()
     */
    public boolean isPublishable() {
        return getNSRecord().isPublishable();
    }


    /* (non-Javadoc)
     * @see com.wm.lang.ns.NSRecord#getEventDescription()
     */
    public EventDescription getEventDescription () {
        return getNSRecord().getEventDescription ();
    }

    /* (non-Javadoc)
	 * @see com.wm.lang.ns.NSRecord#transform(EventDescription)
	 */
    public void transform (EventDescription ed) {
    }

	public boolean isRecursive() {
		// wrap a deep clone of this reference in a temporary record and test that record
        NSField field = (NSField)deepClone();
		NSRecord nsr = new NSRecord(ns);
		nsr.addField(field);
		return nsr.isRecursive(); 
	}
    

    protected NSRecord deepClone (List stack, boolean cloneContentType) {
        NSRecordRef clone = (NSRecordRef)clone();
        NSName name = getTargetName ();
        // The target name is pushed while its target is cloned and popped afterwards, so the stack
        // holds only the chain of references currently being expanded; past the limit the clone
        // keeps the original target field unchanged instead of cloning deeper.
        if (checkRecursive (stack, name)) {
            stack.addElement(name);
            clone.target = target == null ? null : target.deepClone(stack, cloneContentType);
            if(clone.target != null) {
                clone.target.setParent(clone);
            }
            stack.removeElement(name);
        }
        // The clone is marked for deep cloning so that a lazily resolved target is also copied and
        // not shared.
        clone.setDeepClone(true);
        return clone;
    }
    
    // avoid creating an infinitely large record
    private static boolean checkRecursive (List stack, NSName target) {
        if (!stack.contains(target)) {
            return true;
        }
        int repeat = 0;
        int size = stack.size();
        for (int i = 0; i < size; i++) {
            // Names are compared by identity, not equals, so only the same NSName instance counts
            // as a repeat; contains above may match by equals and still give a count of zero.
            if (stack.elementAt(i) == target) {
                repeat++;
            }
        }
        // With RECURSIVE_COUNT of 2 a target may be expanded while it appears at most once on the
        // stack, so a self-referencing record is cloned to two levels and then stops.
        return repeat < RECURSIVE_COUNT;
    }

}
