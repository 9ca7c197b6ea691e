package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmTag;

/**
 * Used for auto-generated local records; adds an optional *body field carrying the element's simple content.
 *
 */
public class StarBodyRecordBuilder extends RecordBuilder
{
    private NSField createStarBody(Context context, WmTag tag)
    {
        // The field is named "*body" and is optional, so elements without text content still
        // validate.
        NSField nsf = createField(context.getNamespace(), tag, "*body");
        nsf.setOptional(true);
        return nsf;
    }    
    
    // overriden method
    protected void customize(WmTag tag, NSRecord record, Context context)
    {
        NSField starBody = createStarBody(context, tag);
        SimpleType simpleType = createSimpleType(tag, context);
    	// With no simple type the body field keeps whatever content type createField gave it.
    	if (simpleType != null) starBody.setContentType(simpleType);
        record.addField(starBody);
    }    
}
