/*
 * Payload for tag 3 that holds one bignum. Unlike the hash variants, it accepts a null value and
 * writes it with M_Bignum.marshallNull; printing also has a null path, through
 * M_Bignum.printoutNull.
 */
package com.solrilor.nfast.marshall;

public class M_PlainTextType_Data_Bignum extends M_PlainTextType_Data
implements Marshallable
{
    public M_Bignum m;

    /**
     * The one-argument form passes -1, which the tag check below treats as no tag to verify.
     */
    public void marshall(MarshallContext mc) throws MarshallTypeError { marshall(mc,-1); }
    public void marshall(MarshallContext mc,int _type) throws MarshallTypeError
    {
    
    // Only -1 or 3 pass; if M_PlainText calls this with type 2, for instance, it throws before
    // anything is written.
    if ((_type!=-1)&&(_type!=3)) throw
        new MarshallTypeError("In M_PlainTextType_Data_Bignum tag not legal value: "+_type);
    
   if (m == null) M_Bignum.marshallNull(mc); else m.marshall(mc);
    }

    public void printout(PrintoutContext pc)
    {
    
    pc.pushIndent(".m");
if (m == null) M_Bignum.printoutNull(pc); else m.printout( pc);
pc.popIndent();
    }


    public boolean equals(Object o)
    {
        if (!(o instanceof M_PlainTextType_Data_Bignum)) return false;
        M_PlainTextType_Data_Bignum _other = (M_PlainTextType_Data_Bignum)o;
   
    
    if (m == null) {
        if (_other.m != null) return false;
    } else if (!m.equals(_other.m)) return false;

    return true;
    
 
    }

    public int hashCode()
    {
        long _h = 0;
    
    
    _h = 31*_h+((m == null)?0:m.hashCode());
    return (int)_h;

    }


    public M_PlainTextType_Data_Bignum() {}

    public M_PlainTextType_Data_Bignum(UnmarshallContext uc) throws UnmarshallNoDataLeft, MarshallTypeError
    {
    
    
    // No tag is read here, because M_PlainText has already read it and chosen this class.
    m = new M_Bignum(uc);

    }
}
