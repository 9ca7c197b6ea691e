/*
 * Holds flags, lenbits and an optional iv whose presence on the wire is controlled by bit
 * flags_iv. The flags word goes first in marshall and is pulled first in the UnmarshallContext
 * constructor, which reads iv only when that bit is set and otherwise leaves it null.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_DSAComm extends M_KeyType_GenParams implements Marshallable
{
    public static final int flags_iv = 1;
    
    public long flags;
    public M_Word lenbits;
    public M_DSAInitValues iv;
    
    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
	marshall(ctx, -1);
    }
    
    public void marshall(MarshallContext ctx, int getAltCase) throws MarshallTypeError
    {
	if(getAltCase != -1)
	{
	    switch(getAltCase)
	    {
	    // Only tag 20 is accepted.
	    case 20:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_GenParams_DSAComm tag not legal value: " + getAltCase);
	    }
	}
	
	ctx.stuffWord(flags);
	if(lenbits == null) M_Word.marshallNull(ctx);
	else lenbits.marshall(ctx);
	// iv is written only when flags_iv is set, so that bit needs a non-null iv; clearing the bit
	// drops iv from the output even if the field holds one.
	if((flags & flags_iv)!=0) iv.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.print(".flags= ");
	if((flags & flags_iv)!=0) ctx.print("iv ");
	ctx.print(flags);
	ctx.println("");
	ctx.pushIndent(".lenbits");
	if(lenbits == null) M_Word.printoutNull(ctx);
	else lenbits.printout(ctx);
	ctx.popIndent();
	if((flags & flags_iv)!=0)
	{
	    ctx.pushIndent(".iv");
	    iv.printout(ctx);
	    ctx.popIndent();
	}
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_KeyType_GenParams_DSAComm))
	    return false;
	
	M_KeyType_GenParams_DSAComm that = (M_KeyType_GenParams_DSAComm)getThat;
	
	if(flags != that.flags)
	    return false;
	if(lenbits == null)
	{
	    if(that.lenbits != null)
		return false;
	}
	else if(!lenbits.equals(that.lenbits))
	{
	    return false;
	}
	if(iv == null)
	{
	    if(that.iv != null)
		return false;
	}
	else if(!iv.equals(that.iv))
	{
	    return false;
	}
	return true;
    }
    
    public int hashCode()
    {
	long hc=0;
	// Example: flags 1, lenbits hashing to 2 and iv null gives 1, then 33, then 1023.
	hc = 31*hc+flags;
	hc = 31*hc+(lenbits==null ? 0 : lenbits.hashCode());
	hc = 31*hc+(iv==null ? 0 : iv.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_GenParams_DSAComm() {}
    
    public M_KeyType_GenParams_DSAComm(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	flags = ctx.pullWord();
	lenbits = new M_Word(ctx);
	if((flags & flags_iv)!=0)
	{
	    iv = new M_DSAInitValues(ctx);
	}
    }
}
