/*
 * Describes blob data as a format word followed by a length word, a byte block, format-specific
 * extra data and a mechanism word. The format word is also the tag that chooses the exdata class.
 * marshall passes it to exdata, which checks it, and the UnmarshallContext constructor switches on
 * it to build the matching class. Both handle the fields in the same order, and the layout depends
 * on that order.
 */
package com.solrilor.nfast.marshall;

public class M_BlobData implements Marshallable {
    public long format;
    public M_Word datalen;
    public M_ByteBlock ka_data;
    public M_BlobFormat_BlobExData exdata;
    public M_Word imech;

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        ctxt.stuffWord(this.format);
        // A null datalen, ka_data or imech is handed to its type's marshallNull rather than
        // rejected here; a null exdata, by contrast, throws.
        if (this.datalen==null)
            M_Word.marshallNull(ctxt);
        else
            this.datalen.marshall(ctxt);
        if (this.ka_data==null)
            M_ByteBlock.marshallNull(ctxt);
        else
            this.ka_data.marshall(ctxt);
        if (this.exdata == null)
            throw new MarshallTypeError("Field exdata of M_BlobData may not be null");
        // The format serves as the tag, so an exdata of the wrong class for this format is refused
        // by its own tag check.
        this.exdata.marshall(ctxt, (int)this.format);
        if (this.imech==null)
            M_Word.marshallNull(ctxt);
        else
            this.imech.marshall(ctxt);
    }

    public void printout(PrintoutContext ctxt) {
        ctxt.println(".format= " + M_BlobFormat.toString(this.format) + " " + this.format);
        ctxt.pushIndent(".datalen");
        if (this.datalen==null)
            M_Word.printoutNull(ctxt);
        else
            this.datalen.printout(ctxt);
        ctxt.popIndent();
        ctxt.pushIndent(".ka_data");
        if (this.ka_data==null)
            M_ByteBlock.printoutNull(ctxt);
        else
            this.ka_data.printout(ctxt);
        ctxt.popIndent();
        ctxt.pushIndent(".exdata");
        // Only formats 5 to 8 print anything under .exdata; any other format leaves the label
        // empty.
        switch ((int)(this.format)) {
        case 5:
            ctxt.pushIndent(".module");
            this.exdata.printout(ctxt);
            ctxt.popIndent();
            break;
        case 6:
            ctxt.pushIndent(".token");
            this.exdata.printout(ctxt);
            ctxt.popIndent();
            break;
        case 7:
            ctxt.pushIndent(".direct");
            this.exdata.printout(ctxt);
            ctxt.popIndent();
            break;
        case 8:
            ctxt.pushIndent(".indirect");
            this.exdata.printout(ctxt);
            ctxt.popIndent();
            break;
        } /* switch */
        ctxt.popIndent();
        ctxt.pushIndent(".imech");
        if (this.imech==null)
            M_Word.printoutNull(ctxt);
        else
            this.imech.printout(ctxt);
        ctxt.popIndent();
    }

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_BlobData))
            return false;
        M_BlobData left = (M_BlobData)leftv;
        if (this.format != left.format)
            return false;
        if (this.datalen == null) {
            if (left.datalen != null)
                return false;
        } else if (!this.datalen.equals(left.datalen))
            return false;
        if (this.ka_data == null) {
            if (left.ka_data != null)
                return false;
        } else if (!this.ka_data.equals(left.ka_data))
            return false;
        if (this.exdata == null) {
            if (left.exdata != null)
                return false;
        } else if (!this.exdata.equals(left.exdata))
            return false;
        if (this.imech == null) {
            if (left.imech != null)
                return false;
        } else if (!this.imech.equals(left.imech))
            return false;
        return true;
    }

    public int hashCode() {
        long code;
        code = 0;
        code = 31*code+this.format;
        code = 31*code+((this.datalen==null)?0:this.datalen.hashCode());
        code = 31*code+((this.ka_data==null)?0:this.ka_data.hashCode());
        // Fields are folded in declaration order, with null counting as 0; the long sum is then
        // cast, which keeps its low 32 bits.
        code = 31*code+((this.exdata==null)?0:this.exdata.hashCode());
        code = 31*code+((this.imech==null)?0:this.imech.hashCode());
        return (int)code;
    }

    public M_BlobData() {
    }

    public M_BlobData(UnmarshallContext ctxt) throws UnmarshallNoDataLeft, MarshallTypeError {
        this.format = ctxt.pullWord();
        this.datalen = new M_Word(ctxt);
        this.ka_data = new M_ByteBlock(ctxt);
        // datalen and ka_data have already been pulled by the time an unknown format is found, so
        // the error leaves the context part-way through this value.
        switch ((int)(this.format)) {
        case 5:
            this.exdata = new M_BlobFormat_BlobExData_Module(ctxt);
            break;
        case 6:
            this.exdata = new M_BlobFormat_BlobExData_Token(ctxt);
            break;
        case 7:
            this.exdata = new M_BlobFormat_BlobExData_Direct(ctxt);
            break;
        case 8:
            this.exdata = new M_BlobFormat_BlobExData_Indirect(ctxt);
            break;
        default:
            throw new MarshallTypeError("Bad tag while unmarshalling varadic type");
        }
        // imech follows the variable-length exdata, so it can be read only after exdata's class is
        // known.
        this.imech = new M_Word(ctxt);
    }

}
