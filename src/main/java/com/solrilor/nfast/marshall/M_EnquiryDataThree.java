/*
 * Wraps a single flags word with one named bit, KeyStorage. marshall writes it with stuffWord and
 * the unmarshalling constructor reads it with pullWord.
 */
package com.solrilor.nfast.marshall;

public class M_EnquiryDataThree  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	c.stuffWord(flags);
    }
    public void printout(PrintoutContext c)
    {
	c.print(".flags= ");
	// Flags 0x01 print "KeyStorage 1". Bits other than 0x01 appear only in the trailing number.
	if ((flags & flags_KeyStorage) != 0L) c.print("KeyStorage ");
	c.print(flags);
	c.println("");
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_EnquiryDataThree)) return false;
	M_EnquiryDataThree o = (M_EnquiryDataThree)other;
	
	if (flags != o.flags)
	    return false;
	return true;
    }
    public int hashCode()
    {
	long h = 0;
	h *= 31; h += flags;
	return (int)h;
    }
    public M_EnquiryDataThree() { }
    public M_EnquiryDataThree(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	flags = c.pullWord();
    }

    public long flags;  // bitmap: flags ^M_EnquiryDataThree
    public static final int flags_KeyStorage=0x01;
}
