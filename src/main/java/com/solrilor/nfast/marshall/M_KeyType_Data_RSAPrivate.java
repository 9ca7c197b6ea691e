/*
 * Holds six M_Bignum fields, p, q, dmp1, dmq1, iqmp and e, and serialises them in that fixed
 * order. marshall writes them, the UnmarshallContext constructor reads them back in the identical
 * sequence, and printout emits each under a labelled indent, so all three must be edited together
 * when a field is added or moved. Null fields go through M_Bignum's null helpers when written or
 * printed.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_RSAPrivate extends M_KeyType_Data implements Marshallable
{
    public M_Bignum p;
    public M_Bignum q;
    public M_Bignum dmp1;
    public M_Bignum dmq1;
    public M_Bignum iqmp;
    public M_Bignum e;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	// Only tag 2 passes; -1 from the one-argument overload bypasses the switch entirely, and any
	// other tag throws MarshallTypeError with the rejected value in its message.
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    case 2:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_Data_RSAPrivate tag not legal value: " + getAltCase);
	    }
	}
	
	if(p == null) M_Bignum.marshallNull(ctx);
	else p.marshall(ctx);
	if(q == null) M_Bignum.marshallNull(ctx);
	else q.marshall(ctx);
	if(dmp1 == null) M_Bignum.marshallNull(ctx);
	else dmp1.marshall(ctx);
	if(dmq1 == null) M_Bignum.marshallNull(ctx);
	else dmq1.marshall(ctx);
	if(iqmp == null) M_Bignum.marshallNull(ctx);
	else iqmp.marshall(ctx);
	if(e == null) M_Bignum.marshallNull(ctx);
	else e.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.pushIndent(".p");
	if(p == null) M_Bignum.printoutNull(ctx);
	else p.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".q");
	if(q == null) M_Bignum.printoutNull(ctx);
	else q.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".dmp1");
	if(dmp1 == null) M_Bignum.printoutNull(ctx);
	else dmp1.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".dmq1");
	if(dmq1 == null) M_Bignum.printoutNull(ctx);
	else dmq1.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".iqmp");
	if(iqmp == null) M_Bignum.printoutNull(ctx);
	else iqmp.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".e");
	if(e == null) M_Bignum.printoutNull(ctx);
	else e.printout(ctx);
	ctx.popIndent();
    }
    
    public boolean equals(Object getThat)
    {
	// Fields are compared one after another and the first mismatch returns false; a null field
	// equals only a null field on the other side.
	if(!(getThat instanceof M_KeyType_Data_RSAPrivate))
	    return false;
	
	M_KeyType_Data_RSAPrivate that = (M_KeyType_Data_RSAPrivate)getThat;
	
	if(p == null)
	{
	    if(that.p != null)
		return false;
	}
	else if(!p.equals(that.p))
	{
	    return false;
	}
	if(q == null)
	{
	    if(that.q != null)
		return false;
	}
	else if(!q.equals(that.q))
	{
	    return false;
	}
	if(dmp1 == null)
	{
	    if(that.dmp1 != null)
		return false;
	}
	else if(!dmp1.equals(that.dmp1))
	{
	    return false;
	}
	if(dmq1 == null)
	{
	    if(that.dmq1 != null)
		return false;
	}
	else if(!dmq1.equals(that.dmq1))
	{
	    return false;
	}
	if(iqmp == null)
	{
	    if(that.iqmp != null)
		return false;
	}
	else if(!iqmp.equals(that.iqmp))
	{
	    return false;
	}
	if(e == null)
	{
	    if(that.e != null)
		return false;
	}
	else if(!e.equals(that.e))
	{
	    return false;
	}
	return true;
    }
    
    public int hashCode()
    {
	// Fields fold in as hc = 31*hc + field hash in declaration order, so reordering fields changes
	// the hash; e.g. hashes 1,0,0,0,0,0 give 31^5 = 28629151.
	long hc=0;
	hc = 31*hc+(p==null ? 0 : p.hashCode());
	hc = 31*hc+(q==null ? 0 : q.hashCode());
	hc = 31*hc+(dmp1==null ? 0 : dmp1.hashCode());
	hc = 31*hc+(dmq1==null ? 0 : dmq1.hashCode());
	hc = 31*hc+(iqmp==null ? 0 : iqmp.hashCode());
	hc = 31*hc+(e==null ? 0 : e.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_Data_RSAPrivate() {}
    
    public M_KeyType_Data_RSAPrivate(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	// Each M_Bignum constructor consumes its value from ctx, so these reads must stay in the order
	// marshall writes them.
	p = new M_Bignum(ctx);
	q = new M_Bignum(ctx);
	dmp1 = new M_Bignum(ctx);
	dmq1 = new M_Bignum(ctx);
	iqmp = new M_Bignum(ctx);
	e = new M_Bignum(ctx);
    }
}
