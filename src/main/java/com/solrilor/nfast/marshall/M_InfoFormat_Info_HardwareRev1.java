/*
 * Carries the hardware revision 1 info payload: a flags word followed by six optional M_Word
 * fields, written and read in one fixed order. Null fields go through M_Word.marshallNull and
 * M_Word.printoutNull, so a partly filled object can still be marshalled or printed. The
 * unmarshalling constructor reads the same seven items back in that order, and equals and hashCode
 * walk the fields in that order too, treating two nulls as equal.
 */
package com.solrilor.nfast.marshall;

public class M_InfoFormat_Info_HardwareRev1 extends M_InfoFormat_Info implements Marshallable {
    public long flags;
    public M_Word base_code;
    public M_Word io_code;
    public M_Word scsi_id;
    public M_Word links;
    public M_Word n_cpus;
    public M_Word ram_size;

    public void marshall(MarshallContext c)
        throws MarshallTypeError
    {
        // Passing -1 means no tag is known, and the tagged overload accepts -1 without a check.
        marshall(c, -1);
    }

    public void marshall(MarshallContext c, int tag)
        throws MarshallTypeError
    {
        // Accepts either -1 or the HardwareRev1 number, 1. Any other tag, such as 2, throws before
        // anything is written.
        if(tag!=-1 && tag!=M_InfoFormat.HardwareRev1) {
            throw new MarshallTypeError("In M_InfoFormat_Info_HardwareRev1 "+
                                        "tag not legal value: " + tag);
        }
        c.stuffWord(flags);
        // The six words are written in the same order that the unmarshalling constructor reads
        // them. Each null field goes through M_Word.marshallNull instead of its own marshall, so
        // none of them has to be set before marshalling.
        if(base_code==null) M_Word.marshallNull(c); else base_code.marshall(c);
        if(io_code==null) M_Word.marshallNull(c); else io_code.marshall(c);
        if(scsi_id==null) M_Word.marshallNull(c); else scsi_id.marshall(c);
        if(links==null) M_Word.marshallNull(c); else links.marshall(c);
        if(n_cpus==null) M_Word.marshallNull(c); else n_cpus.marshall(c);
        if(ram_size==null) M_Word.marshallNull(c); else ram_size.marshall(c);
    }

    public void printout(PrintoutContext c) {
        c.print(".flags= ");
        c.print(flags);
        // This empty println ends the line begun by the two print calls above it.
        c.println("");
        // Each field is printed under its own pushed label and popped afterwards. This keeps push
        // and pop calls balanced even when a field is null.
        c.pushIndent(".base_code");
        if(base_code==null) M_Word.printoutNull(c); else base_code.printout(c);
        c.popIndent();
        c.pushIndent(".io_code");
        if(io_code==null) M_Word.printoutNull(c); else io_code.printout(c);
        c.popIndent();
        c.pushIndent(".scsi_id");
        if(scsi_id==null) M_Word.printoutNull(c); else scsi_id.printout(c);
        c.popIndent();
        c.pushIndent(".links");
        if(links==null) M_Word.printoutNull(c); else links.printout(c);
        c.popIndent();
        c.pushIndent(".n_cpus");
        if(n_cpus==null) M_Word.printoutNull(c); else n_cpus.printout(c);
        c.popIndent();
        c.pushIndent(".ram_size");
        if(ram_size==null) M_Word.printoutNull(c); else ram_size.printout(c);
        c.popIndent();
    }

    /**
     * Compares flags first, then each M_Word in declaration order, returning false at the first
     * mismatch. Two nulls count as equal, but a null against a non-null does not.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof M_InfoFormat_Info_HardwareRev1)) return false;
        M_InfoFormat_Info_HardwareRev1 other = (M_InfoFormat_Info_HardwareRev1)obj;
        if (flags != other.flags) return false;
        if (base_code == null) {
            if (other.base_code != null) return false;
        } else {
            if (!base_code.equals(other.base_code)) return false;
        }
        if (io_code == null) {
            if (other.io_code != null) return false;
        } else {
            if (!io_code.equals(other.io_code)) return false;
        }
        if (scsi_id == null) {
            if (other.scsi_id != null) return false;
        } else {
            if (!scsi_id.equals(other.scsi_id)) return false;
        }
        if (links == null) {
            if (other.links != null) return false;
        } else {
            if (!links.equals(other.links)) return false;
        }
        if (n_cpus == null) {
            if (other.n_cpus != null) return false;
        } else {
            if (!n_cpus.equals(other.n_cpus)) return false;
        }
        if (ram_size == null) {
            if (other.ram_size != null) return false;
        } else {
            if (!ram_size.equals(other.ram_size)) return false;
        }
        return true;
    }

    public int hashCode() {
        long hash;
        hash = 0;
        // Starts from flags and folds in each field's hash with 31, with null fields adding 0.
        // With flags 1 and all six fields null, the result is 31^6 = 887503681, which still fits
        // in an int.
        hash = hash*31 + flags;
        hash = hash*31 + (base_code == null ? 0 : base_code.hashCode());
        hash = hash*31 + (io_code == null ? 0 : io_code.hashCode());
        hash = hash*31 + (scsi_id == null ? 0 : scsi_id.hashCode());
        hash = hash*31 + (links == null ? 0 : links.hashCode());
        hash = hash*31 + (n_cpus == null ? 0 : n_cpus.hashCode());
        hash = hash*31 + (ram_size == null ? 0 : ram_size.hashCode());
        return (int)hash;
    }

    public M_InfoFormat_Info_HardwareRev1() {
    }

    /**
     * Reads flags and then the six words in wire order. Every field ends up non-null here, each
     * built by M_Word's stream constructor.
     */
    public M_InfoFormat_Info_HardwareRev1(UnmarshallContext c)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
        flags = c.pullWord();
        base_code = new M_Word(c);
        io_code = new M_Word(c);
        scsi_id = new M_Word(c);
        links = new M_Word(c);
        n_cpus = new M_Word(c);
        ram_size = new M_Word(c);
    }
}
