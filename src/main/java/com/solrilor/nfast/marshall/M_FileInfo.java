/*
 * Groups a flags word, an optional length word and a required M_FileID, in that order on the
 * stream. marshall writes a null length with M_Word.marshallNull. A null id throws
 * MarshallTypeError, but only after flags and length have already been written to the context.
 */
package com.solrilor.nfast.marshall;

public class M_FileInfo  implements Marshallable {
    public void marshall(MarshallContext c)
	    throws MarshallTypeError
    {
	c.stuffWord(flags);
	if (length == null) {
	    M_Word.marshallNull(c);
	} else {
	    length.marshall(c);
	}
	if (id == null) {
	    throw new MarshallTypeError("Field id of M_FileInfo may not be null");
	}
	id.marshall(c);
    }
    public void printout(PrintoutContext c)
    {
	c.print(".flags= ");
	c.print(flags);
	c.println("");
	c.pushIndent(".length");
	if (length == null) {
	    M_Word.printoutNull(c);
	} else {
	    length.printout(c);
	}
	c.popIndent();
	c.pushIndent(".id");
	id.printout(c);
	c.popIndent();
    }
    public boolean equals(Object other)
    {
	if (!(other instanceof M_FileInfo)) return false;
	M_FileInfo o = (M_FileInfo)other;
	if (flags != o.flags)
	    return false;
	if (length == null ? o.length != null :
	    !length.equals(o.length)) return false;
	if (id == null ? o.id != null :
	    !id.equals(o.id)) return false;
	return true;
    }
    public int hashCode()
    {
	long h = 0;
	// flags is folded in as a full long, then length and then id, each contributing 0 when null.
	h *= 31; h += flags;
	h *= 31; h += (length == null) ? 0 :  length.hashCode();
	h *= 31; h += (id == null) ? 0 :  id.hashCode();
	return (int)h;
    }
    public M_FileInfo() { }
    public M_FileInfo(UnmarshallContext c)
	    throws UnmarshallNoDataLeft, MarshallTypeError
    {
	// The read order flags, length, id matches the write order in marshall.
	flags = c.pullWord();
	length = new M_Word(c);
	id = new M_FileID(c);
    }

    public long flags;
    public M_Word length;
    public M_FileID id;
}
