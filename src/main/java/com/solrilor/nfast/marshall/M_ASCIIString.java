package com.solrilor.nfast.marshall;

/*** ASCIIString ***/
// A sequence of 0 bytes is encoded as a length of 1
// and consists of just the 0 terminating byte.
// There is no provision for NULL strings
public class M_ASCIIString implements Marshallable {
	public String s;
	public boolean equals(Object o)
	{
		if (!(o instanceof M_ASCIIString)) return false;
		M_ASCIIString m=(M_ASCIIString)o;
		// Throws NullPointerException if s is null, while hashCode tolerates null.
		return s.equals(m.s);
	}
	public int hashCode()
	{
		if (s==null) return 0;
		int hash=0;
		// Hashes the bytes of the default charset, so the result can differ from String.hashCode.
		byte b[]=s.getBytes();
		for (int i=0; i<b.length; i++)
			hash = (31*hash) + b[i];
		return hash;
	}
	public void marshall( MarshallContext ctx ) throws MarshallTypeError
	{
		if (s==null) throw new MarshallTypeError("String value not set");
		byte[] bv=s.getBytes();
		// Length counts the terminator: "abc" gives len 4, so no padding; "ab" gives len 3 and one
		// pad byte.
		int len = bv.length + 1; // including null term
		ctx.stuffWord( len );
		ctx.addBytes( bv );
// add the null terminator
		ctx.addByte( (byte)0 );
// add padding
		if ( (len&3) != 0 ) {
			ctx.pad( 4-(len&3) );
		}
	}
	static public void marshallNull( MarshallContext ctx ) throws MarshallTypeError
	{
		throw new NullPointerException();
	}
	public void printout( PrintoutContext ctx )
	{
		ctx.print("\"");
		int count=1;
		if (s!=null) {
		for (int i=0; i<s.length(); i++) {
			char c=s.charAt(i);
			if (c=='\n') {
				ctx.println("\\n\"");
				ctx.print("\"");
				count=1;
				continue;
			}
			// Breaks the printed literal onto a new quoted line before it would pass about 44
			// characters.
			if (count+5>44) {
				ctx.println("\"");
				ctx.print("\"");
				count=1;
			}
			switch (c) {
			case '\"':
				ctx.print("\\\"");
				count++;
				count++;
				break;
			case '\\':
				ctx.print("\\\\");
				count++;
				count++;
				break;
			case '\t':
				ctx.print("\\\t");
				count++;
				count++;
				break;
			default:
				ctx.print(""+c);
				count++;
				break;
			}
		}
		}
		ctx.println("\"");
	}
	static public void printoutNull( PrintoutContext ctx )
	{
		throw new NullPointerException();
	}
	public M_ASCIIString()
	{
	}
	public M_ASCIIString(String val)
	{
		s=val;
	}
	public M_ASCIIString( UnmarshallContext ctx )
	throws UnmarshallNoDataLeft
	{
		// The length includes the terminator, so len-1 characters are kept; a length of zero
		// yields an empty string.
		int len = (int)ctx.pullWord();
// The length includes something for the NULL-term
		s = (len>0?new String( ctx.pullBytes( len ), 0, len-1 ):"");
		// Skips the pad bytes written after the string so the next field starts word aligned.
		ctx.skipPad( len );
	}
}
