/*
 * Carries the e and n fields, writing e before n in marshall and reading them in that order in the
 * UnmarshallContext constructor; printout labels both, and equals and hashCode go field by field
 * with null matching only null.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_RSAPublic extends M_KeyType_Data implements Marshallable
{
    public M_Bignum e;
    public M_Bignum n;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	// Tag 1 is the only value accepted here; -1 skips the check, and anything else throws
	// MarshallTypeError.
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    case 1:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_Data_RSAPublic tag not legal value: " + getAltCase);
	    }
	}
	
	if(e == null) M_Bignum.marshallNull(ctx);
	else e.marshall(ctx);
	if(n == null) M_Bignum.marshallNull(ctx);
	else n.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.pushIndent(".e");
	if(e == null) M_Bignum.printoutNull(ctx);
	else e.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".n");
	if(n == null) M_Bignum.printoutNull(ctx);
	else n.printout(ctx);
	ctx.popIndent();
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_KeyType_Data_RSAPublic))
	    return false;
	
	M_KeyType_Data_RSAPublic that = (M_KeyType_Data_RSAPublic)getThat;
	
	if(e == null)
	{
	    if(that.e != null)
		return false;
	}
	else if(!e.equals(that.e))
	{
	    return false;
	}
	if(n == null)
	{
	    if(that.n != null)
		return false;
	}
	else if(!n.equals(that.n))
	{
	    return false;
	}
	return true;
    }
    
    public int hashCode()
    {
	long hc=0;
	// Example: e hashing to 3 and n to 4 gives 31*3+4 = 97 before the int cast.
	hc = 31*hc+(e==null ? 0 : e.hashCode());
	hc = 31*hc+(n==null ? 0 : n.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_Data_RSAPublic() {}
    
    public M_KeyType_Data_RSAPublic(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	// Reading e first mirrors marshall; swapping these lines would assign each value to the other
	// field.
	e = new M_Bignum(ctx);
	n = new M_Bignum(ctx);
    }
}
