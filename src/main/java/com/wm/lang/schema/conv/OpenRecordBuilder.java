package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

/**
 * Used for auto-generated local records; records it builds are left open.
 *
 */
public class OpenRecordBuilder  extends RecordBuilder
{
	static final boolean debug = false;
    
	Builder _optionalSubContractor;
	
    // used to define an alternate builder
    public void setUsingBuilder(Builder builder)
    {
        _optionalSubContractor = builder;
    }    

    public NSField build( WmTag tag, Context context )
    {   
    	tag.setSchemas(context.getSchemas());
    	NSField nsf = null;

    	// A builder set through setUsingBuilder replaces the inherited build entirely; its result
    	// must be an NSField.
    	nsf = _optionalSubContractor != null ? _optionalSubContractor.build(tag, context) : super.build(tag, context);

        if (nsf.getType() == FIELD_RECORD) { ((NSRecord) nsf).setClosed(false); }
        
        // Any record the delegate returns is reopened here, even if the delegate closed it.
        return nsf;
    }   
}
