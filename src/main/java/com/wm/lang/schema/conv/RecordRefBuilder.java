/*
 * Turns an element reference into a document field: an element whose QName repeats in the context
 * becomes a reference to one shared namespace record, and any other element becomes an inline
 * record. build picks the path; buildRef creates that shared record once, caches it in the context
 * under a derived name, and reuses it for later occurrences. Both paths cast the tag to
 * WmElementRef and build from its target element.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.WmTag;
import com.wm.util.QName;

/**
 * Builds a namespace RecordRef for elements whose QName repeats, and an inline record otherwise.
 *
 */
public class RecordRefBuilder extends NamespaceRecordBuilder
{
	static final boolean debug = false;

	/**
	 * When set, this builder produces the records on both paths instead of the inherited build or
	 * INLINE_CONTRACTOR.
	 */
	Builder _optionalSubContractor;
    static final Builder INLINE_CONTRACTOR = new RecordBuilder(); // only used when subContractor not specified 

    // used to define an alternate builder
    public void setUsingBuilder(Builder builder)
    {
        _optionalSubContractor = builder;
    }
    
    private NSField buildRef( WmTag tag, Context context ) {
    	    	
    	// Cache key for the shared record: "docType_" prefixed to computeNamespaceName, so a
    	// result of "order" gives "docType_order". Elements with the same computed name share one
    	// record.
    	String remoteRecordName = "docType_" + computeNamespaceName(tag, context); 
    	 
        NSField target;
        if( context.containsRemoteRecord(remoteRecordName) ) {
                 target = context.getRemoteRecord(remoteRecordName);
        } else {
        		// The record name must be in the context before building, because customize names
        		// the NSRecord from context.getRecordName().
        		context.setCreatingRemoteRecord();
                context.setRecordName(remoteRecordName);

                if( _optionalSubContractor != null ) {
                	
                	target = _optionalSubContractor.build( ( (WmElementRef) tag).getTargetElement(), context);
                	// The subcontractor's record is passed through customize here so it gets its
                	// namespace name and package and is registered in the context.
                	customize(tag, (NSRecord) target, context);
                } else {
                	target = super.build( ( (WmElementRef) tag ).getTargetElement(), context );
                }
                // Caching happens after the build, so the next repeat of this QName takes the
                // lookup branch instead of building again.
                context.putRemoteRecord(remoteRecordName, (NSRecord) target);
        } 
        
        // Every occurrence gets its own reference field, named by computeName, all pointing at the
        // one shared record.
        NSRecordRef ref = createRecordRef(context.getNamespace(), tag, computeName(tag, context), (NSRecord) target);
        applyFlatModel(ref, context); 	        
        applyNillable(tag, ref);
        
    	return ref;
    	
    }
    
    
    private NSField buildInlineRecord( WmTag tag, Context context ) {
    	
    	NSField target;
    	
    	if( _optionalSubContractor != null ) {
        	target = _optionalSubContractor.build( ( (WmElementRef) tag).getTargetElement(), context);
        } else {
        	target = INLINE_CONTRACTOR.build( ( (WmElementRef) tag ).getTargetElement(), context );
        }
    	
    	return target;
    }
    

    public NSField build( WmTag tag, Context context ) {
    	tag.setSchemas(context.getSchemas()); 
    	
    	QName name = tag.getQName();
    	
    	// Only QNames the context reports as repeating get a shared record.
    	if( context.isRepeatingQName(name)) {
    		return buildRef(tag, context);   		
    	} else {
    		return buildInlineRecord(tag,context);   		
    	}
    	
    }	
}
