package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

/**
 * Used for auto-generated namespace records.
 *
 */
public class NamespaceRecordBuilder extends RecordBuilder
{
    /**
     * Publish new NSRecord to the target namespace. 
     *
     */
    protected void customize(WmTag tag, NSRecord record, Context context) { 
        // Name comes from the context's interface and record names, so those must be set on the
        // context before this builder runs.
        record.setNSName(NSName.create(context.getInterfaceName(), context.getRecordName())); 
    	record.setPackage(context.getNSPackage()); 
        // Registering with the context is what publishes the record; it happens after name and
        // package are assigned.
        context.addNamespaceRecord(record); 
    }   
}
