/*
 * Variant of M_EnqVer_Data that carries the first two enquiry blocks, written by marshall and read
 * by the unmarshalling constructor in the order one, then two. It accepts tag 2. A null two stops
 * marshalling with MarshallTypeError only after one has already been marshalled into the context.
 */
package com.solrilor.nfast.marshall;

public class M_EnqVer_Data_Two extends M_EnqVer_Data implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	this.marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag)
	    throws MarshallTypeError
    {
	if (tag != /*unchecked*/-1 && tag != 2) {
	    throw new MarshallTypeError("In M_EnqVer_Data_Two tag not legal value: " + tag);
	}
	if (one == null) {
	    throw new MarshallTypeError("Field one of M_EnqVer_Data_Two may not be null");
	}
	one.marshall(c);
	if (two == null) {
	    throw new MarshallTypeError("Field two of M_EnqVer_Data_Two may not be null");
	}
	two.marshall(c);
    }
    public void printout(PrintoutContext c)
    {
	c.pushIndent(".one");
	one.printout(c);
	c.popIndent();
	c.pushIndent(".two");
	two.printout(c);
	c.popIndent();
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_EnqVer_Data_Two)) return false;
	M_EnqVer_Data_Two o = (M_EnqVer_Data_Two)other;
	if (one == null ? o.one != null :
	    !one.equals(o.one)) return false;
	if (two == null ? o.two != null :
	    !two.equals(o.two)) return false;
	return true;
    }
    public int hashCode()
    {
	// Each field is folded as h*31 plus its hash in a long, so field hashes 1 and 2 give
	// (0*31+1)*31+2 = 33. The int cast keeps only the low 32 bits.
	long h = 0;
	h *= 31; h += (one == null) ? 0 :  one.hashCode();
	h *= 31; h += (two == null) ? 0 :  two.hashCode();
	return (int)h;
    }
    public M_EnqVer_Data_Two() { }
    public M_EnqVer_Data_Two(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	one = new M_EnquiryDataOne(c);
	two = new M_EnquiryDataTwo(c);
    }

    public M_EnquiryDataOne one;
    public M_EnquiryDataTwo two;
}
