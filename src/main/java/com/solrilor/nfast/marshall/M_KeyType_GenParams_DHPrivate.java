/*
 * Holds flags, plength, xlength and an optional dlg, where bit flags_dlg of flags decides whether
 * dlg is on the wire. marshall writes flags first so that the UnmarshallContext constructor can
 * read them before deciding whether to read dlg, and printout uses the same bit to decide whether
 * to show it.
 */
package com.solrilor.nfast.marshall;

public class M_KeyType_GenParams_DHPrivate extends M_KeyType_GenParams implements Marshallable
{
    public static final int flags_dlg = 1;
    
    /**
     * Bit mask word; only flags_dlg (value 1) is interpreted here, and other bits pass through
     * marshall, printout and equals unchanged.
     */
    public long flags;
    /** Length of the prime in bits **/
    public M_Word plength;
    /** Length of the private value in bits **/
    public M_Word xlength;
    public M_DiscreteLogGroup dlg;
    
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
	    case 6:
		break;
	    default: throw new MarshallTypeError("In M_KeyType_GenParams_DHPrivate tag not legal value: " + getAltCase);
	    }
	}
	
	ctx.stuffWord(flags);
	if(plength == null) M_Word.marshallNull(ctx);
	else plength.marshall(ctx);
	if(xlength == null) M_Word.marshallNull(ctx);
	else xlength.marshall(ctx);
	// dlg is marshalled only when the bit is set, so setting flags_dlg requires a non-null dlg;
	// with the bit clear, dlg is left out of the output even if the field holds one.
	if((flags & flags_dlg)!=0) dlg.marshall(ctx);
    }
    
    public void printout(PrintoutContext ctx)
    {
	ctx.print(".flags= ");
	if((flags & flags_dlg)!=0) ctx.print("dlg ");
	// Prints the named bit and then the raw number, so flags 1 gives ".flags= dlg 1".
	ctx.print(flags);
	ctx.println("");
	ctx.pushIndent(".plength");
	if(plength == null) M_Word.printoutNull(ctx);
	else plength.printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".xlength");
	if(xlength == null) M_Word.printoutNull(ctx);
	else xlength.printout(ctx);
	ctx.popIndent();
	if((flags & flags_dlg)!=0)
	{
	    ctx.pushIndent(".dlg");
	    dlg.printout(ctx);
	    ctx.popIndent();
	}
    }
    
    public boolean equals(Object getThat)
    {
	if(!(getThat instanceof M_KeyType_GenParams_DHPrivate))
	    return false;
	
	M_KeyType_GenParams_DHPrivate that = (M_KeyType_GenParams_DHPrivate)getThat;
	
	if(flags != that.flags)
	    return false;
	if(plength == null)
	{
	    if(that.plength != null)
		return false;
	}
	else if(!plength.equals(that.plength))
	{
	    return false;
	}
	if(xlength == null)
	{
	    if(that.xlength != null)
		return false;
	}
	else if(!xlength.equals(that.xlength))
	{
	    return false;
	}
	if(dlg == null)
	{
	    if(that.dlg != null)
		return false;
	}
	else if(!dlg.equals(that.dlg))
	{
	    return false;
	}
	return true;
    }
    
    public int hashCode()
    {
	long hc=0;
	// flags enters the hash directly as a long; e.g. flags 1 with all objects null steps through
	// 1, 31, 961, 29791.
	hc = 31*hc+flags;
	hc = 31*hc+(plength==null ? 0 : plength.hashCode());
	hc = 31*hc+(xlength==null ? 0 : xlength.hashCode());
	hc = 31*hc+(dlg==null ? 0 : dlg.hashCode());
	return (int)hc;
    }
    
    public M_KeyType_GenParams_DHPrivate() {}
    
    public M_KeyType_GenParams_DHPrivate(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError
    {
	flags = ctx.pullWord();
	plength = new M_Word(ctx);
	xlength = new M_Word(ctx);
	if((flags & flags_dlg)!=0)
	{
	    dlg = new M_DiscreteLogGroup(ctx);
	}
    }
}
