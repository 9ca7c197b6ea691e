/*
 * Payload for tag 1 that holds one byte block. A null block is allowed and goes through
 * M_ByteBlock.marshallNull and M_ByteBlock.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_PlainTextType_Data_Bytes extends M_PlainTextType_Data
implements Marshallable
{
    public M_ByteBlock data;

    /**
     * -1 stands for an untagged call and is accepted by the check in the overload below.
     */
    public void marshall(MarshallContext mc) throws MarshallTypeError { marshall(mc,-1); }
    public void marshall(MarshallContext mc,int _type) throws MarshallTypeError
    {
    
    // Any tag other than -1 or 1, such as 4 from a Hash16 union, raises MarshallTypeError before
    // anything is written.
    if ((_type!=-1)&&(_type!=1)) throw
        new MarshallTypeError("In M_PlainTextType_Data_Bytes tag not legal value: "+_type);
    
   if (data == null) M_ByteBlock.marshallNull(mc); else data.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
    
    pc.pushIndent(".data");
if (data == null) M_ByteBlock.printoutNull(pc); else data.printout( pc);
pc.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_PlainTextType_Data_Bytes)) return false;
        M_PlainTextType_Data_Bytes _other = (M_PlainTextType_Data_Bytes)o;
   
    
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


    public M_PlainTextType_Data_Bytes() {}

    public M_PlainTextType_Data_Bytes(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
    
    
    // The stream position is already past the tag, which M_PlainText read when it selected this
    // class.
    data = new M_ByteBlock(uc);

    }
}
