/*
 * Payload for tag 4 that holds one M_Hash16. Like the tag 2 variant, it requires a non-null value,
 * because it has no null encoding for either marshalling or printing.
 */
package com.solrilor.nfast.marshall;

public class M_PlainTextType_Data_Hash16 extends M_PlainTextType_Data
implements Marshallable
{
    public M_Hash16 data;

    /**
     * The untagged form passes -1, which the tag check lets through.
     */
    public void marshall(MarshallContext mc) throws MarshallTypeError { marshall(mc,-1); }
    public void marshall(MarshallContext mc,int _type) throws MarshallTypeError
    {
    
    // Tags other than -1 or 4 fail here; for example, tag 2 from a Hash union is rejected before
    // anything is written.
    if ((_type!=-1)&&(_type!=4)) throw
        new MarshallTypeError("In M_PlainTextType_Data_Hash16 tag not legal value: "+_type);
    
   // data must be set; a null value stops marshalling with MarshallTypeError instead of writing a
   // placeholder.
   if (data == null) throw new MarshallTypeError("Field data of M_PlainTextType_Data_Hash16 may not be null");
    data.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
    
    pc.pushIndent(".data");
data.printout( pc);
pc.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_PlainTextType_Data_Hash16)) return false;
        M_PlainTextType_Data_Hash16 _other = (M_PlainTextType_Data_Hash16)o;
   
    
    if (data == null) {
        if (_other.data != null) return false;
    } else if (!data.equals(_other.data)) return false;

    return true;
    
 
    }

    public int hashCode()
    {
        long _h = 0;
    
    
    _h = 31*_h+((data == null)?0:data.hashCode());
    return (int)_h;

    }


    public M_PlainTextType_Data_Hash16() {}

    public M_PlainTextType_Data_Hash16(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
    
    
    // Only the 16-variant hash is read here; the tag came before it and was read by M_PlainText.
    data = new M_Hash16(uc);

    }
}
