/*
 * Holds a flags word and an optional maxwrite word, written in that order by marshall and read in
 * the same order by the unmarshalling constructor. A null maxwrite is marshalled with
 * M_Word.marshallNull and printed with M_Word.printoutNull instead of raising an error.
 */
package com.solrilor.nfast.marshall;

/* Information about a module */
public class M_EnquiryDataTwo  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	c.stuffWord(flags);
	if (maxwrite == null) {
	    M_Word.marshallNull(c);
	} else {
	    maxwrite.marshall(c);
	}
    }
    public void printout(PrintoutContext c)
    {
	c.print(".flags= ");
	// Only the Fragmentation bit 0x01 is named, so flags 3 print "Fragmentation 3".
	if ((flags & flags_Fragmentation) != 0L) c.print("Fragmentation ");
	c.print(flags);
	c.println("");
	c.pushIndent(".maxwrite");
	if (maxwrite == null) {
	    M_Word.printoutNull(c);
	} else {
	    maxwrite.printout(c);
	}
	c.popIndent();
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_EnquiryDataTwo)) return false;
	M_EnquiryDataTwo o = (M_EnquiryDataTwo)other;
	if (flags != o.flags)
	    return false;
	if (maxwrite == null ? o.maxwrite != null :
	    !maxwrite.equals(o.maxwrite)) return false;
	return true;
    }
    public int hashCode()
    {
	long h = 0;
	// For flags 1 and a null maxwrite, the hash is (0*31+1)*31+0 = 31.
	h *= 31; h += flags;
	h *= 31; h += (maxwrite == null) ? 0 :  maxwrite.hashCode();
	return (int)h;
    }
    public M_EnquiryDataTwo() { }
    public M_EnquiryDataTwo(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	flags = c.pullWord();
	maxwrite = new M_Word(c);
    }

    public long flags;  // bitmap: flags ^M_EnquiryDataTwo
    public static final int flags_Fragmentation=0x01;
    /* module can
                                    fragment large return messages */
    public M_Word maxwrite;
    /* the largest command size module can process */
}
