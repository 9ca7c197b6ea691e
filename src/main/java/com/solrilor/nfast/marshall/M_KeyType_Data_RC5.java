/*
 * Carries the rounds and k fields for RC5 through the marshalling layer, with the same order
 * (rounds, then k) in marshall and in the UnmarshallContext constructor; changing one without the
 * other would misalign the stream. printout labels each field, and equals and hashCode treat a
 * null field as matching only null.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_Data_RC5 extends M_KeyType_Data implements Marshallable
{
    /** number of rounds to perform **/
    public M_Word rounds;
    public M_ByteBlock k;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	// The tag check runs only when a caller passes a real tag; 16 is the one value accepted, and
	// anything else raises MarshallTypeError.
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    case 16:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_Data_RC5 tag not legal value: " + getAltCase);
	    }
	}
	
	if(rounds == null) M_Word.marshallNull(ctx);
	else rounds.marshall(ctx);
	if(k == null) M_ByteBlock.marshallNull(ctx);
	else k.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.pushIndent(".rounds");
	if(rounds == null) M_Word.printoutNull(ctx);
	else rounds.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".k");
	if(k == null) M_ByteBlock.printoutNull(ctx);
	else k.printout(ctx);
	ctx.popIndent();
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_KeyType_Data_RC5))
	    return false;
	
	M_KeyType_Data_RC5 that = (M_KeyType_Data_RC5)getThat;
	
	if(rounds == null)
	{
	    if(that.rounds != null)
		return false;
	}
	else if(!rounds.equals(that.rounds))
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
	// The long accumulator is truncated to int on return; e.g. rounds hashing to 2 and k to 3
	// gives 2, then 31*2+3=65.
	hc = 31*hc+(rounds==null ? 0 : rounds.hashCode());
	hc = 31*hc+(k==null ? 0 : k.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_Data_RC5() {}
    
    public M_KeyType_Data_RC5(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	rounds = new M_Word(ctx);
	k = new M_ByteBlock(ctx);
    }
}
