/*
 * Wraps a single flags word that is written with stuffWord and read back with pullWord. Equality
 * and hashing depend on flags alone.
 */
package com.solrilor.nfast.marshall;

public class M_EnquiryDataFour  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	c.stuffWord(flags);
    }
    public void printout(PrintoutContext c)
    {
	c.print(".flags= ");
	// Each named bit that is set adds its name, and then the full value follows. Flags 0x60 print
	// "HasRTC HasNVRAM 96", and bits outside the three constants show only inside the number.
	if ((flags & flags_OrderlyClearUnit) != 0L) c.print("OrderlyClearUnit ");
	if ((flags & flags_HasRTC) != 0L) c.print("HasRTC ");
	if ((flags & flags_HasNVRAM) != 0L) c.print("HasNVRAM ");
	c.print(flags);
	c.println("");
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_EnquiryDataFour)) return false;
	M_EnquiryDataFour o = (M_EnquiryDataFour)other;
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
    public M_EnquiryDataFour() { }
    public M_EnquiryDataFour(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	flags = c.pullWord();
    }

    public long flags;  // bitmap: flags ^M_EnquiryDataFour
    public static final int flags_OrderlyClearUnit=0x10;
    public static final int flags_HasRTC=0x20;
    public static final int flags_HasNVRAM=0x40;
}
