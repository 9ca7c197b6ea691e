/*
 * Holds a single enquiry-data part as a record. marshall accepts no tag or tag 1 and requires the
 * part to be non-null. The stream constructor reads that one part from ctx.
 */
package com.solrilor.nfast.marshall;

public class M_EnqVer_Data_One extends M_EnqVer_Data implements Marshallable {

public M_EnquiryDataOne one;



public void
marshall(MarshallContext ctx) throws MarshallTypeError {
    // -1 marks an untagged call, which always passes the tag check.
    marshall(ctx, -1);
}
public void
marshall(MarshallContext ctx, int tag) throws MarshallTypeError {

    // A tag other than -1 or 1 throws before one is looked at.
    if( (tag != -1) && (tag != 1) ) 
        throw new MarshallTypeError("In M_EnqVer_Data_One tag not legal value: "+tag);

    if (one == null) {
        throw new MarshallTypeError("Field one of M_EnqVer_Data_One may not be null");
    } else {
        (one).marshall(ctx);
    }
}


public void
printout(PrintoutContext ctx) {

    ctx.pushIndent(".one");
    (one).printout(ctx);
    ctx.popIndent();
}


public boolean
equals(Object obj) {

    if(!(obj instanceof M_EnqVer_Data_One)) {
        return false;
    }
    M_EnqVer_Data_One lobj = (M_EnqVer_Data_One)obj;

    {
        if(one == null) {
            if(lobj.one != null) {
                return false;
            }
        } else {
            if(!one.equals(lobj.one)) {
                return false;
            }
        }
    }
    return true;
}
public int hashCode() {

    long hc = 0;

    // With one field, hc is just 31*0 plus one's hash, so the result equals one.hashCode(), or 0
    // when one is null.
    hc = (31 * hc) + ((one==null) ? 0 : (one.hashCode()));

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_EnqVer_Data_One() {
        super();
    }

/* Construct and unmarshall in */
public M_EnqVer_Data_One(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    one = new M_EnquiryDataOne(ctx);

    return;
}

}
