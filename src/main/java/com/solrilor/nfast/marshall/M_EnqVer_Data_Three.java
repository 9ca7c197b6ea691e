/*
 * Holds the three enquiry blocks, one, two and three, as one variant of M_EnqVer_Data, and moves
 * them to and from a marshall stream in that fixed order. The unmarshalling constructor reads the
 * blocks in the same order that marshall writes them, so the two must change together. marshall
 * refuses any tag other than -1 or 3, and any null block. printout, equals and hashCode walk the
 * same three fields in the same order.
 */
package com.solrilor.nfast.marshall;

public class M_EnqVer_Data_Three extends M_EnqVer_Data implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	this.marshall(c, -1);
    }
    public void marshall(MarshallContext c, int tag)
	    throws MarshallTypeError
    {
	// A tag of -1 means the caller skips the tag check. Variant tag 3 is the only other value
	// accepted, so passing 2 here throws.
	if (tag != /*unchecked*/-1 && tag != 3) {
	    throw new MarshallTypeError("In M_EnqVer_Data_Three tag not legal value: " + tag);
	}
	if (one == null) {
	    throw new MarshallTypeError("Field one of M_EnqVer_Data_Three may not be null");
	}
	one.marshall(c);
	if (two == null) {
	    throw new MarshallTypeError("Field two of M_EnqVer_Data_Three may not be null");
	}
	two.marshall(c);
	if (three == null) {
	    throw new MarshallTypeError("Field three of M_EnqVer_Data_Three may not be null");
	}
	three.marshall(c);
    }
    public void printout(PrintoutContext c)
    {
	c.pushIndent(".one");
	one.printout(c);
	c.popIndent();
	c.pushIndent(".two");
	two.printout(c);
	c.popIndent();
	c.pushIndent(".three");
	three.printout(c);
	c.popIndent();
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_EnqVer_Data_Three)) return false;
	M_EnqVer_Data_Three o = (M_EnqVer_Data_Three)other;
	if (one == null ? o.one != null :
	    !one.equals(o.one)) return false;
	if (two == null ? o.two != null :
	    !two.equals(o.two)) return false;
	if (three == null ? o.three != null :
	    !three.equals(o.three)) return false;
	return true;
    }
    public int hashCode()
    {
	long h = 0;
	h *= 31; h += (one == null) ? 0 :  one.hashCode();
	h *= 31; h += (two == null) ? 0 :  two.hashCode();
	h *= 31; h += (three == null) ? 0 :  three.hashCode();
	return (int)h;
    }
    public M_EnqVer_Data_Three() { }
    public M_EnqVer_Data_Three(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	one = new M_EnquiryDataOne(c);
	two = new M_EnquiryDataTwo(c);
	three = new M_EnquiryDataThree(c);
    }

    public M_EnquiryDataOne one;
    public M_EnquiryDataTwo two;
    public M_EnquiryDataThree three;
}
