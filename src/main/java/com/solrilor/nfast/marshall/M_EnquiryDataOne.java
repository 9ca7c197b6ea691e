/*
 * Carries per-unit enquiry data: three release words, checkintimehigh and checkintimelow, a flags
 * bitmap, speedindex, recommendedminq, recommendedmaxq, and two ASCII strings. marshall writes the
 * fields in declaration order, and the unmarshalling constructor reads them back in exactly that
 * order, with flags between checkintimelow and speedindex. Inserting or reordering a field
 * therefore needs both sides changed together. Every object field may be null when marshalling: it
 * is then written with its type's marshallNull, and printout uses printoutNull for the same
 * fields.
 */
package com.solrilor.nfast.marshall;

/* Information about a particular unit on a module */
public class M_EnquiryDataOne  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	// Unlike the blocks of M_EnqVer_Data_Two and Three, a null word here does not throw. It goes
	// through M_Word.marshallNull, and marshalling carries on to the next field.
	if (releasemajor == null) {
	    M_Word.marshallNull(c);
	} else {
	    releasemajor.marshall(c);
	}
	if (releaseminor == null) {
	    M_Word.marshallNull(c);
	} else {
	    releaseminor.marshall(c);
	}
	if (releasepatch == null) {
	    M_Word.marshallNull(c);
	} else {
	    releasepatch.marshall(c);
	}
	if (checkintimehigh == null) {
	    M_Word.marshallNull(c);
	} else {
	    checkintimehigh.marshall(c);
	}
	if (checkintimelow == null) {
	    M_Word.marshallNull(c);
	} else {
	    checkintimelow.marshall(c);
	}
	// flags is a primitive long and has no null case, so it is written directly as a word between
	// the two groups of M_Word fields.
	c.stuffWord(flags);
	if (speedindex == null) {
	    M_Word.marshallNull(c);
	} else {
	    speedindex.marshall(c);
	}
	if (recommendedminq == null) {
	    M_Word.marshallNull(c);
	} else {
	    recommendedminq.marshall(c);
	}
	if (recommendedmaxq == null) {
	    M_Word.marshallNull(c);
	} else {
	    recommendedmaxq.marshall(c);
	}
	if (hardwareserial == null) {
	    M_ASCIIString.marshallNull(c);
	} else {
	    hardwareserial.marshall(c);
	}
	if (softwaredetails == null) {
	    M_ASCIIString.marshallNull(c);
	} else {
	    softwaredetails.marshall(c);
	}
    }
    public void printout(PrintoutContext c)
    {
	c.pushIndent(".releasemajor");
	if (releasemajor == null) {
	    M_Word.printoutNull(c);
	} else {
	    releasemajor.printout(c);
	}
	c.popIndent();
	c.pushIndent(".releaseminor");
	if (releaseminor == null) {
	    M_Word.printoutNull(c);
	} else {
	    releaseminor.printout(c);
	}
	c.popIndent();
	c.pushIndent(".releasepatch");
	if (releasepatch == null) {
	    M_Word.printoutNull(c);
	} else {
	    releasepatch.printout(c);
	}
	c.popIndent();
	c.pushIndent(".checkintimehigh");
	if (checkintimehigh == null) {
	    M_Word.printoutNull(c);
	} else {
	    checkintimehigh.printout(c);
	}
	c.popIndent();
	c.pushIndent(".checkintimelow");
	if (checkintimelow == null) {
	    M_Word.printoutNull(c);
	} else {
	    checkintimelow.printout(c);
	}
	c.popIndent();
	// Each named bit that is set adds its name before the raw value, so flags 0x05 print "Hardware
	// MaintenanceMode 5" and flags 0 print just "0".
	c.print(".flags= ");
	if ((flags & flags_Hardware) != 0L) c.print("Hardware ");
	if ((flags & flags_HasTokens) != 0L) c.print("HasTokens ");
	if ((flags & flags_MaintenanceMode) != 0L) c.print("MaintenanceMode ");
	if ((flags & flags_InitialisationMode) != 0L) c.print("InitialisationMode ");
	if ((flags & flags_PreMaintInitMode) != 0L) c.print("PreMaintInitMode ");
	if ((flags & flags_Uninitialised) != 0L) c.print("Uninitialised ");
	c.print(flags);
	c.println("");
	c.pushIndent(".speedindex");
	if (speedindex == null) {
	    M_Word.printoutNull(c);
	} else {
	    speedindex.printout(c);
	}
	c.popIndent();
	c.pushIndent(".recommendedminq");
	if (recommendedminq == null) {
	    M_Word.printoutNull(c);
	} else {
	    recommendedminq.printout(c);
	}
	c.popIndent();
	c.pushIndent(".recommendedmaxq");
	if (recommendedmaxq == null) {
	    M_Word.printoutNull(c);
	} else {
	    recommendedmaxq.printout(c);
	}
	c.popIndent();
	c.pushIndent(".hardwareserial");
	if (hardwareserial == null) {
	    M_ASCIIString.printoutNull(c);
	} else {
	    hardwareserial.printout(c);
	}
	c.popIndent();
	c.pushIndent(".softwaredetails");
	if (softwaredetails == null) {
	    M_ASCIIString.printoutNull(c);
	} else {
	    softwaredetails.printout(c);
	}
	c.popIndent();
    }
    public boolean equals(Object other)
    {
	// Compares every field in declaration order. Two null fields count as equal, a null against a
	// non-null counts as different, and the first mismatch returns false.
	if (!(other instanceof M_EnquiryDataOne)) return false;
	M_EnquiryDataOne o = (M_EnquiryDataOne)other;
	if (releasemajor == null ? o.releasemajor != null :
	    !releasemajor.equals(o.releasemajor)) return false;
	if (releaseminor == null ? o.releaseminor != null :
	    !releaseminor.equals(o.releaseminor)) return false;
	if (releasepatch == null ? o.releasepatch != null :
	    !releasepatch.equals(o.releasepatch)) return false;
	if (checkintimehigh == null ? o.checkintimehigh != null :
	    !checkintimehigh.equals(o.checkintimehigh)) return false;
	if (checkintimelow == null ? o.checkintimelow != null :
	    !checkintimelow.equals(o.checkintimelow)) return false;
	if (flags != o.flags)
	    return false;
	if (speedindex == null ? o.speedindex != null :
	    !speedindex.equals(o.speedindex)) return false;
	if (recommendedminq == null ? o.recommendedminq != null :
	    !recommendedminq.equals(o.recommendedminq)) return false;
	if (recommendedmaxq == null ? o.recommendedmaxq != null :
	    !recommendedmaxq.equals(o.recommendedmaxq)) return false;
	if (hardwareserial == null ? o.hardwareserial != null :
	    !hardwareserial.equals(o.hardwareserial)) return false;
	if (softwaredetails == null ? o.softwaredetails != null :
	    !softwaredetails.equals(o.softwaredetails)) return false;
	return true;
    }
    public int hashCode()
    {
	// Starts at 0, multiplies by 31 and adds each field's hash, or 0 for null; flags is added as
	// its full long. Only the low 32 bits survive the final cast.
	long h = 0;
	h *= 31; h += (releasemajor == null) ? 0 :  releasemajor.hashCode();
	h *= 31; h += (releaseminor == null) ? 0 :  releaseminor.hashCode();
	h *= 31; h += (releasepatch == null) ? 0 :  releasepatch.hashCode();
	h *= 31; h += (checkintimehigh == null) ? 0 :  checkintimehigh.hashCode();
	h *= 31; h += (checkintimelow == null) ? 0 :  checkintimelow.hashCode();
	h *= 31; h += flags;
	h *= 31; h += (speedindex == null) ? 0 :  speedindex.hashCode();
	h *= 31; h += (recommendedminq == null) ? 0 :  recommendedminq.hashCode();
	h *= 31; h += (recommendedmaxq == null) ? 0 :  recommendedmaxq.hashCode();
	h *= 31; h += (hardwareserial == null) ? 0 :  hardwareserial.hashCode();
	h *= 31; h += (softwaredetails == null) ? 0 :  softwaredetails.hashCode();
	return (int)h;
    }
    public M_EnquiryDataOne() { }
    public M_EnquiryDataOne(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	// Reads fields in the same order that marshall writes them, with the two strings last. If any
	// read throws, the constructor exits with that exception and no object is produced.
	releasemajor = new M_Word(c);
	releaseminor = new M_Word(c);
	releasepatch = new M_Word(c);
	checkintimehigh = new M_Word(c);
	checkintimelow = new M_Word(c);
	flags = c.pullWord();
	speedindex = new M_Word(c);
	recommendedminq = new M_Word(c);
	recommendedmaxq = new M_Word(c);
	hardwareserial = new M_ASCIIString(c);
	softwaredetails = new M_ASCIIString(c);
    }

    public M_Word releasemajor;
    /* Major release number */
    public M_Word releaseminor;
    /* Minor release number */
    public M_Word releasepatch;
    public M_Word checkintimehigh;
    public M_Word checkintimelow;
    /**
     * Bitmap whose named bits are the flags_ constants below. printout names only those six bits
     * and shows any other bits only in the number.
     */
    public long flags;  // bitmap: flags ^M_EnquiryDataOne
    /**
     * The six masks are distinct single bits from 0x01 to 0x20, so they combine with OR and are
     * tested independently with AND.
     */
    public static final int flags_Hardware=0x01;
    public static final int flags_HasTokens=0x02;
    public static final int flags_MaintenanceMode=0x04;
    public static final int flags_InitialisationMode=0x08;
    public static final int flags_PreMaintInitMode=0x10;
    /* in the process of maintenance update during initmode */
    public static final int flags_Uninitialised=0x20;
    public M_Word speedindex;
    public M_Word recommendedminq;
    public M_Word recommendedmaxq;
    public M_ASCIIString hardwareserial; // null other-end
    public M_ASCIIString softwaredetails; // null other-end
}
