package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.Table;
import com.wm.util.coder.IDataCodable;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * This class contains static methods for NSRecords
 * 
 */
public class NSRecordUtil
{
    /**
     * Creates a new NSField of the specified type.  The type
     * indicates the type of field node to create.  The fieldName
     * indicates the name of the field node.  The dimensions indicates
     * the level of array nesting (0, 1 or 2).  If the type
     * indicates that this will be a NSRecordRef, then the
     * refName must indicate the name of the NSRecord for
     * which it is a portal.
     */
    public static  NSField createField(String fieldName, int type, int dimensions, Namespace ns, String refName) {

        NSField result=null;
        switch (type) {
            case NSField.FIELD_STRING:
                result = new NSField(ns,NSNode.NODE_UNKNOWN_TYPE,fieldName,NSField.FIELD_STRING,dimensions);
                break;

            case NSField.FIELD_RECORD_REF:
                // Without a namespace or reference name, control falls through to FIELD_RECORD and
                // builds an inline record.
                if(ns!=null && refName != null) {
                    NSRecord src = (NSRecord) ns.getNode(NSName.create(refName));
                    if (src!=null)
                    {
                        // The reference keeps a deep copy, so later edits do not reach the record
                        // stored in the namespace.
                        NSRecord target = (NSRecord) src.deepClone();
                        result= new NSRecordRef(ns,fieldName,target,dimensions);
                    }
                    else
                    {
                        // An unknown name still produces a reference; it resolves lazily and
                        // yields an empty placeholder if still missing.
                        result = new NSRecordRef(ns,fieldName,NSName.create(refName),dimensions);                        
                    }
                    break;
                }
            // if no refName, creates inline NSRecord
            case NSField.FIELD_RECORD:
                result = new NSRecord(ns);
                result.setName(fieldName);
                result.setDimensions(dimensions);
                break;

            case NSField.FIELD_OBJECT:
                result = new NSField(ns,NSNode.NODE_UNKNOWN_TYPE,fieldName,NSField.FIELD_OBJECT,dimensions);
                break;

            default:
                result = null;
        }
        return result;
    }


    public static void merge(NSRecord mergeWith, NSRecord mergeFrom)
    {
        merge(mergeWith, mergeFrom, true);
    }

    
    /**
     * Merges the fields of mergeWith into mergeFrom -- i.e. common fields are overwritten
     * (when overwrite is set), and modified in mergeFrom, and non-common fields from the mergeWith
     * are added to mergeFrom.
     */
    public static void merge(NSRecord mergeWith, NSRecord mergeFrom, boolean overwrite)
    {						
        if(mergeFrom == null || mergeWith == null) return;
        // An empty source leaves mergeFrom unchanged.
        if(mergeWith.getFieldCount() < 1) return;
        // The source is cloned so matched fields can be removed from the copy without changing
        // mergeWith.
        NSRecord m = (NSRecord)mergeWith.clone();
        NSField[] rfields = mergeFrom.getFieldNodes();
        NSField tmp;

        for (int i=0; i<rfields.length; i++)
        {
            // if found, remove old, add new field
            tmp = m.getFieldByName(rfields[i].getName());
            if (tmp != null)
            {
                if (overwrite)
                {	// remove old, add new
                    mergeFrom.removeField(rfields[i]);
                    // The new field takes the index of the removed one, so the field order of
                    // mergeFrom is kept.
                    mergeFrom.insertFieldAt(tmp, i);
                }
                else if(tmp.getType()==NSField.FIELD_RECORD&&rfields[i].getType()==NSField.FIELD_RECORD_REF) 
                {	// ignore
                }
                else if (tmp.getType()!=rfields[i].getType() || tmp.getDimensions()!=rfields[i].getDimensions())
                {	// add new, keep old
                    // A type or dimension mismatch adds a second field of the same name next to
                    // the existing one.
                    mergeFrom.addField(tmp);
                }
                else if(!(rfields[i] instanceof NSRecordRef) && rfields[i] instanceof NSRecord) 
                {	// recurse
                    merge((NSRecord)tmp, (NSRecord)rfields[i],overwrite);
                }
                // remove match from list of add-fields
                m.removeField(tmp);
            }
        }
        // add whatever else was left
        if (m.getFieldCount()<1) return;
        rfields = m.getFieldNodes();
        for (int i=0; i<rfields.length; i++)
        {
            // Fields found only in mergeWith are appended after the existing fields.
            mergeFrom.addField(rfields[i]);
        }
    }


    /**
     * Merges the fields of mergeWith into mergeFrom field by field; fields missing
     * from mergeFrom are added, and matching records are merged recursively.
     */
    public static void mergeRecord(NSRecord mergeWith, NSRecord mergeFrom)
    {
        if(mergeFrom == null || mergeWith == null) return;

        NSField[] f = mergeWith.getFieldNodes();
        if(f==null || f.length==0) return;

        // merge the fields one by one
        for(int i = 0; i < f.length; i++) {
            mergeField(f[i], mergeFrom, mergeFrom);
        }
    }

    public static void mergeField(NSField sourceField, NSRecord dest) {
        mergeField(sourceField, dest, dest);
    }

    /**
     * This method performs a merger of fields in the destination record 
     * which have the same name type and dimension.  In the short circuit case where
     * the sourceField does not exist in the destination record, that field is 
     * added to the destination record.  In the more complex case where the field exists
     * in the destination record, one of several options execute based on the types 
     * of the existing and sourceField
     * If the existing is a NSRecordRef, nothing is done - avoiding merger and recursion.
     * If both are records, update the existing Record with a recursive mergeField
     * call on all the fields that make up the record, unless the source record is
     * identical to recursivePotentialRecord.
     * Otherwise the existing field is left unchanged.
     */
    public static void mergeField(NSField sourceField, NSRecord dest, NSRecord recursivePotentialRecord) { 
        // A match needs the same name, type and dimensions; any other field is added as a new one.
        NSField fld = dest.getField(sourceField.getName(), sourceField.getType(), 
                sourceField.getDimensions());

        // short-circuit case -- nothing to probe here
        if (fld == null) {
            dest.addField(sourceField);
            return;
        }

        // we must have a field present. If this is a doc-ref, nothing further
        // to do.
        if(fld instanceof NSRecordRef) return;

        if(!(fld instanceof NSRecord && sourceField instanceof NSRecord)) {
            // not both records -- keep the existing field
            return;
        }

        NSRecord realSourceRecord=null;
        
        if(sourceField instanceof NSRecordRef)
        {
            realSourceRecord = ((NSRecordRef) sourceField).getNSRecord();
        } else {
            realSourceRecord = (NSRecord) sourceField;
        }
        
        // Stops the recursion when the source is the record being merged into, so a record whose
        // reference points back to itself is not walked forever.
        if(realSourceRecord.isIdenticalTo(recursivePotentialRecord)) {
            return;
        }
        
        // Fields are read through the source field itself; for a reference this delegates to its
        // resolved target.
        NSField[] f = ((NSRecord)sourceField).getFieldNodes();
        if(f!= null)
        {
            for(int i = 0; i < f.length; i++) {
                mergeField(f[i], (NSRecord)fld,recursivePotentialRecord);
            }
        }
    }


    public static NSField createFromSample(Object value) {
    	return createFromSample(null, value, null);
    }

    public static NSField createFromSample(Object value, String name) {
    	return createFromSample(null, value, name);
    }

    public static NSField createFromSample(Namespace ns, Object value, String name) {
    	if (value == null) return null;
        if (value instanceof Table) {
            // Samples are first normalised to IData or IData[] so the type and dimension checks
            // below treat codable and portable objects as documents.
            value = ((Table)value).getItems();
        } else if (!(value instanceof IData) && value instanceof IDataCodable) {
        	value = ((IDataCodable)value).getIData();
        } else if (!(value instanceof IData[]) && value instanceof IDataCodable[]) {
        	IDataCodable[] idca = (IDataCodable[])value;
        	IData[] ida = new IData[idca.length];
        	for (int i=0; i<idca.length; i++) ida[i] = idca[i].getIData();
        	value = ida;
        } else if (!(value instanceof IData) && value instanceof IDataPortable) {
            value = ((IDataPortable)value).getAsData();
        } else if (!(value instanceof IData[]) && value instanceof IDataPortable[]) {
        	IDataPortable[] idca = (IDataPortable[])value;
        	IData[] ida = new IData[idca.length];
        	for (int i=0; i<idca.length; i++) ida[i] = idca[i].getAsData();
        	value = ida;
        }
        int type = NSRecordUtil.typeFromSample(value);
        int dims = NSRecordUtil.dimFromSample(value);
        
        if (type==NSField.FIELD_RECORD) {
        	NSRecord nsr = new NSRecord(ns,name,dims);
        	
        	IData id = null;
	        
	        if (dims==1) {
	        	// An empty document list gives a record with no fields, as there is no sample to
	        	// inspect.
	        	if (((IData[])value).length==0) return nsr;
	        	// Only the first element of a list is sampled; keys that appear only in later
	        	// elements are not picked up.
	        	id = ((IData[])value)[0];
	        } else {
	        	id = (IData)value;
	        }

            IDataCursor cursor = id.getCursor();
            NSField nf = null;
            while(cursor.next()) {
            	// Child fields are created without the namespace that was passed in.
            	nf = createFromSample(cursor.getValue(), cursor.getKey());
            	if (nf!=null) nsr.addField(nf);
            }
        	
        	return nsr;
        }

        return new NSField(null, NSNode.NODE_UNKNOWN_TYPE, name, type, dims);
    }

    public static int typeFromSample(Object value) {
        if (value instanceof String || value instanceof String[] || value instanceof String[][]) {
        	return NSField.FIELD_STRING;
        }
        if(value instanceof IData || value instanceof IData[]) {
        	return NSField.FIELD_RECORD;
        }
        if (value instanceof IDataCodable || value instanceof IDataCodable[]) {
            return NSField.FIELD_RECORD;
        }
        if (value instanceof IDataPortable || value instanceof IDataPortable[]) {
            return NSField.FIELD_RECORD;
        }
        return NSField.FIELD_OBJECT;
    }
    
    public static int dimFromSample(Object value) {
        // A String[][] is also an Object[][], so a string table yields type 1 with dimension 2.
        if (value instanceof Object[][]) {
        	return 2;
        }
        // A Table counts as one dimension when its items are not unpacked first.
        if (value instanceof Object[] || value instanceof Table) {
        	return 1;
        }
        return 0;
    }

    public static boolean isRecordRefAncester(NSField nsF) {
    	if(nsF==null) return false;
    	NSRecord nsR = nsF.getParentRecord();
    	while (nsR!=null) {
    		if(nsR instanceof NSRecordRef) return true;
    		nsR = nsR.getParentRecord();
    	}
    	return false;
    }

	public static NSRecord deepClone(NSRecord record, boolean cloneContentType) {
		if (record == null) {
			return null;
		}
		return (NSRecord) record.deepClone(cloneContentType);
	}
	
	public static NSRecord deepClone(NSRecord record) {
		if (record == null) {
			return null;
		}
		return (NSRecord) record.deepClone(false);
	}
	
	public static NSRecord fastDeepClone(NSRecord record) {
	    return fastDeepClone(record, new IdentityHashMap<NSRecord, Boolean>());
	}

	private static NSRecord fastDeepClone(NSRecord record, Map<NSRecord, Boolean> visiting) {
	    
	    if(record == null) return null;
	    if(record instanceof NSRecordRef) {
	        NSRecordRef ref = (NSRecordRef) record;
	        NSRecordRef clone = (NSRecordRef) ref.clone();
	        // A null target stays null and resolves lazily later; setDeepClone makes that later
	        // resolution copy the record as well.
	        clone.target = visiting.containsKey(clone.target) ? null : fastDeepClone(clone.target, visiting);
	        if(clone.target != null) {
	            clone.target.setParent(clone);
	        }
	        clone.setDeepClone(true);
	        return clone;
	    }
	    else {
	        NSRecord clone = (NSRecord) record.clone();
	    	int count = record.getFieldCount();
	    	// A record with no fields skips the rebuild below and returns the shallow clone.
	    	if(count == 0) return clone;
	    	// The shallow clone's fields are replaced with copies so no field instance is shared
	    	// with the source.
	    	clone.removeAllFields();
	    	visiting.put(record, Boolean.TRUE);
	    	for(int i = 0; i < count; ++i) {
	    		NSField f = record.getField(i);
	    		if(f instanceof NSRecord) {
	    			f = fastDeepClone((NSRecord) f, visiting);
	    		}
	    		else {
	    			f = (NSField) f.clone();
	    		}
	    		clone.addField(f);
	    	}
	    	visiting.remove(record);
	    	return clone;
	    }
	}

	/**
	 * Apply event description to the record.
	 */
	public static void transform(NSRecord nsr, EventDescription ed) {
        nsr.eventDescription = ed;
	}


}
