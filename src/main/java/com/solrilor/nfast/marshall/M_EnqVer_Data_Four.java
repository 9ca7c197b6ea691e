/*
 * Holds four enquiry-data parts, one to four, as a single record. marshall accepts no tag or tag 4
 * and writes the parts in order, requiring each to be non-null. The stream constructor reads them
 * back in that same order. equals and hashCode work field by field.
 */
package com.solrilor.nfast.marshall;

public class M_EnqVer_Data_Four extends M_EnqVer_Data implements Marshallable {

public M_EnquiryDataOne one;
public M_EnquiryDataTwo two;
public M_EnquiryDataThree three;
public M_EnquiryDataFour four;



public void
marshall(MarshallContext ctx) throws MarshallTypeError {
    // -1 stands for a call made without a tag. It always passes the tag check.
    marshall(ctx, -1);
}
public void
marshall(MarshallContext ctx, int tag) throws MarshallTypeError {

    // Any tag except -1 and 4 throws before writing. For example, a caller passing 5 for this
    // record gets a MarshallTypeError.
    if( (tag != -1) && (tag != 4) ) 
        throw new MarshallTypeError("In M_EnqVer_Data_Four tag not legal value: "+tag);

    // A null part throws where it is reached, after all earlier parts have been added to ctx.
    if (one == null) {
        throw new MarshallTypeError("Field one of M_EnqVer_Data_Four may not be null");
    } else {
        (one).marshall(ctx);
    }
    if (two == null) {
        throw new MarshallTypeError("Field two of M_EnqVer_Data_Four may not be null");
    } else {
        (two).marshall(ctx);
    }
    if (three == null) {
        throw new MarshallTypeError("Field three of M_EnqVer_Data_Four may not be null");
    } else {
        (three).marshall(ctx);
    }
    if (four == null) {
        throw new MarshallTypeError("Field four of M_EnqVer_Data_Four may not be null");
    } else {
        (four).marshall(ctx);
    }
}


public void
printout(PrintoutContext ctx) {

    ctx.pushIndent(".one");
    (one).printout(ctx);
    ctx.popIndent();
    ctx.pushIndent(".two");
    (two).printout(ctx);
    ctx.popIndent();
    ctx.pushIndent(".three");
    (three).printout(ctx);
    ctx.popIndent();
    ctx.pushIndent(".four");
    (four).printout(ctx);
    ctx.popIndent();
}


public boolean
equals(Object obj) {

    if(!(obj instanceof M_EnqVer_Data_Four)) {
        return false;
    }
    M_EnqVer_Data_Four lobj = (M_EnqVer_Data_Four)obj;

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
    {
        if(two == null) {
            if(lobj.two != null) {
                return false;
            }
        } else {
            if(!two.equals(lobj.two)) {
                return false;
            }
        }
    }
    {
        if(three == null) {
            if(lobj.three != null) {
                return false;
            }
        } else {
            if(!three.equals(lobj.three)) {
                return false;
            }
        }
    }
    {
        if(four == null) {
            if(lobj.four != null) {
                return false;
            }
        } else {
            if(!four.equals(lobj.four)) {
                return false;
            }
        }
    }
    return true;
}
public int hashCode() {

    long hc = 0;

    // For part hashes 1, 1, 1 and 1, the result is ((1*31+1)*31+1)*31+1 = 30784.
    hc = (31 * hc) + ((one==null) ? 0 : (one.hashCode()));

    hc = (31 * hc) + ((two==null) ? 0 : (two.hashCode()));

    hc = (31 * hc) + ((three==null) ? 0 : (three.hashCode()));

    hc = (31 * hc) + ((four==null) ? 0 : (four.hashCode()));

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_EnqVer_Data_Four() {
        super();
    }

/* Construct and unmarshall in */
public M_EnqVer_Data_Four(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    // The parts are read in the same order as they are written. Reordering either side would
    // decode the parts into the wrong fields.
    one = new M_EnquiryDataOne(ctx);

    two = new M_EnquiryDataTwo(ctx);

    three = new M_EnquiryDataThree(ctx);

    four = new M_EnquiryDataFour(ctx);

    return;
}

}
