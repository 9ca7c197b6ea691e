/*
 * Wraps a single k field shared by many tags: marshall checks the tag and writes k, the
 * UnmarshallContext constructor reads it back, printout shows it under .k, and equals and hashCode
 * depend only on k.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_Random extends M_KeyType_Data implements Marshallable
{
    public M_ByteBlock k;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	// Unlike the single-tag classes, ten tags are accepted here (7, 15, 17, 18, 22, 23, 25, 26,
	// 27, 28); any other value besides -1 throws MarshallTypeError.
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    case 7:
		break;
	    case 15:
		break;
	    case 17:
		break;
	    case 18:
		break;
	    case 22:
		break;
	    case 23:
		break;
	    case 25:
		break;
	    case 26:
		break;
	    case 27:
		break;
	    case 28:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_Data_Random tag not legal value: " + getAltCase);
	    }
	}
	
	if(k == null) M_ByteBlock.marshallNull(ctx);
	else k.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.pushIndent(".k");
	if(k == null) M_ByteBlock.printoutNull(ctx);
	else k.printout(ctx);
	ctx.popIndent();
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_KeyType_Data_Random))
	    return false;
	
	M_KeyType_Data_Random that = (M_KeyType_Data_Random)getThat;
	
	if(k == null)
	{
	    if(that.k != null)
		return false;
	}
	else if(!k.equals(that.k))
	{
	    return false;
	}
	return true;
    }
    
    public int hashCode()
    {
	long hc=0;
	// With one field the result is just k's hash, or 0 when k is null, cast from long to int.
	hc = 31*hc+(k==null ? 0 : k.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_Data_Random() {}
    
    public M_KeyType_Data_Random(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	k = new M_ByteBlock(ctx);
    }
}
