/*
 * Carries the kbits and k fields for RC2 and moves them through the marshalling layer: marshall
 * writes kbits then k, the UnmarshallContext constructor reads them in that same order, and
 * printout lists each under an indented label. equals and hashCode compare field by field,
 * counting two nulls as equal.
 */
package com.solrilor.nfast.marshall;

/**

RC2 key blob

*/




public class M_KeyType_Data_RC2 extends M_KeyType_Data implements Marshallable
{
    /** number of bits in the key */
    public M_Word kbits;
    public M_ByteBlock k;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	// -1 comes from the one-argument overload and skips the check; any tag other than 14 throws
	// MarshallTypeError before anything is written.
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    case 14:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_Data_RC2 tag not legal value: " + getAltCase);
	    }
	}
	
	if(kbits == null) M_Word.marshallNull(ctx);
	else kbits.marshall(ctx);
	if(k == null) M_ByteBlock.marshallNull(ctx);
	else k.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.pushIndent(".kbits");
	if(kbits == null) M_Word.printoutNull(ctx);
	else kbits.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".k");
	if(k == null) M_ByteBlock.printoutNull(ctx);
	else k.printout(ctx);
	ctx.popIndent();
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_KeyType_Data_RC2))
	    return false;
	
	M_KeyType_Data_RC2 that = (M_KeyType_Data_RC2)getThat;
	
	if(kbits == null)
	{
	    if(that.kbits != null)
		return false;
	}
	else if(!kbits.equals(that.kbits))
	{
	    return false;
	}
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
	// Example: kbits hashing to 5 and k to 7 gives 31*0+5=5, then 31*5+7=162, and the long is cast
	// to int on return.
	hc = 31*hc+(kbits==null ? 0 : kbits.hashCode());
	hc = 31*hc+(k==null ? 0 : k.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_Data_RC2() {}
    
    public M_KeyType_Data_RC2(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	kbits = new M_Word(ctx);
	k = new M_ByteBlock(ctx);
    }
}
