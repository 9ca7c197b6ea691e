/*
 * Carries a module type word and two optional ASCII strings, productname and devicename, through
 * the marshall stream. Null strings are not rejected: marshall writes them with
 * M_ASCIIString.marshallNull and printout shows them with printoutNull. The unmarshalling
 * constructor reads the word and then builds both strings from the stream, in the same order that
 * marshall writes them.
 */
package com.solrilor.nfast.marshall;

public class M_EnquiryDataFive  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	c.stuffWord(moduletype);
	if (productname == null) {
	    M_ASCIIString.marshallNull(c);
	} else {
	    productname.marshall(c);
	}
	if (devicename == null) {
	    M_ASCIIString.marshallNull(c);
	} else {
	    devicename.marshall(c);
	}
    }
    public void printout(PrintoutContext c)
    {
	// Prints the name that M_ModuleType.toString gives for the value, followed by the raw number.
	c.println(".moduletype= " + M_ModuleType.toString(moduletype) + " " + moduletype);
	c.pushIndent(".productname");
	if (productname == null) {
	    M_ASCIIString.printoutNull(c);
	} else {
	    productname.printout(c);
	}
	c.popIndent();
	c.pushIndent(".devicename");
	if (devicename == null) {
	    M_ASCIIString.printoutNull(c);
	} else {
	    devicename.printout(c);
	}
	c.popIndent();
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_EnquiryDataFive)) return false;
	M_EnquiryDataFive o = (M_EnquiryDataFive)other;
	if (moduletype != o.moduletype)
	    return false;
	if (productname == null ? o.productname != null :
	    !productname.equals(o.productname)) return false;
	if (devicename == null ? o.devicename != null :
	    !devicename.equals(o.devicename)) return false;
	return true;
    }
    public int hashCode()
    {
	long h = 0;
	// moduletype is a long, so it is added in full, and only the final int cast truncates the sum.
	h *= 31; h += moduletype;
	h *= 31; h += (productname == null) ? 0 :  productname.hashCode();
	h *= 31; h += (devicename == null) ? 0 :  devicename.hashCode();
	return (int)h;
    }
    public M_EnquiryDataFive() { }
    public M_EnquiryDataFive(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	moduletype = c.pullWord();
	productname = new M_ASCIIString(c);
	devicename = new M_ASCIIString(c);
    }

    public long moduletype;  // enum: moduletype ^M_ModuleType
    public M_ASCIIString productname; // null other-end
    public M_ASCIIString devicename; // null other-end
}
