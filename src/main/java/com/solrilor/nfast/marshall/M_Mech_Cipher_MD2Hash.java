/*
 * Wraps a single M_Hash16 field h, which marshall requires and writes only after the tag check
 * passes; the UnmarshallContext constructor reads h back, and equals and hashCode depend on h
 * alone.
 */
package com.solrilor.nfast.marshall;

public class M_Mech_Cipher_MD2Hash extends M_Mech_Cipher implements Marshallable
{
    public M_Hash16 h;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	// Tags 46 and 53 both select this class; -1 skips the check and any other value throws
	// MarshallTypeError.
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    case 46:
		break;
	    case 53:
		break;
	    default: throw new MarshallTypeError("In M_Mech_Cipher_MD2Hash tag not legal value: " + getAltCase);
	    }
	}
	
	// Unlike the key data classes, a null h is not passed to a null helper but rejected with
	// MarshallTypeError.
	if(h == null) throw new MarshallTypeError("Field h of M_Mech_Cipher_MD2Hash may not be null");
	h.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.pushIndent(".h");
	h.printout(ctx);
	ctx.popIndent();
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_Mech_Cipher_MD2Hash))
	    return false;
	
	M_Mech_Cipher_MD2Hash that = (M_Mech_Cipher_MD2Hash)getThat;
	
	if(h == null)
	{
	    if(that.h != null)
		return false;
	}
	else if(!h.equals(that.h))
	{
	    return false;
	}
	return true;
    }
    
    public int hashCode()
    {
	long hc=0;
	hc = 31*hc+(h==null ? 0 : h.hashCode());
	return (int)hc;
    }
    
    public M_Mech_Cipher_MD2Hash() {}
    
    public M_Mech_Cipher_MD2Hash(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	h = new M_Hash16(ctx);
    }
}
