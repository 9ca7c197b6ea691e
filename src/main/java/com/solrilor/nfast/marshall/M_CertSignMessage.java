/*
 * Message made of a header word, a flags word, a counted array of key hashes, an optional nonce,
 * an optional ACL and a footer word. Bit 0x1 of flags decides whether nonce is present and bit 0x2
 * whether acl is. marshall, printout and the unmarshalling constructor all test those bits in the
 * same order, so flags must match which optional fields are filled in. Header and footer are
 * printed with their M_MagicValue names.
 */
package com.solrilor.nfast.marshall;

public class M_CertSignMessage implements Marshallable
{
/**
 * Bit values for flags; the methods below test the literals 0x1 and 0x2 directly, so these
 * constants must keep those values.
 */
public static final int flags_nonce = 0x1;
public static final int flags_acl = 0x2;
public long header;
public long flags;
public M_KeyHash[] hks;
public M_Nonce nonce;
public M_ACL acl;
public long footer;

    public void marshall(MarshallContext ctx) throws MarshallTypeError
    {
       ctx.stuffWord(header);
       ctx.stuffWord(flags);

        // A null hks is written as a count of 0, and the constructor reads that back as an empty
        // array rather than null.
        int n_hks = hks == null ? 0 : hks.length;
       ctx.stuffWord(n_hks);
        for(int i=0; i<n_hks; i++)
            { if (hks[i] == null)
                throw new MarshallTypeError("Member " + i + " of field "
                    + "hks of M_CertSignMessage may not be null");
                hks[i].marshall(ctx);
            }

        // Only marshall nonce if flags tell us to
     if ((flags &(long)0x1) != 0)
         {
                nonce.marshall(ctx);
         }

        // Only marshall acl if flags tell us to
     if ((flags &(long)0x2) != 0)
         {
                acl.marshall(ctx);
         }
       // The footer is the last word, written after any optional fields, so its position depends
       // on the flags.
       ctx.stuffWord(footer);

    }
    public    void printout(PrintoutContext ctx)
    {
       ctx.println(".header= " + M_MagicValue.toString(header) + " "+ header );
        ctx.print(".flags= ");
        if (( flags & (long)0x1)  != 0) ctx.print("nonce ");
        if (( flags & (long)0x2)  != 0) ctx.print("acl ");
       ctx.print(flags);
       ctx.println("");

        int n_hks = hks == null ? 0 : hks.length;
          ctx.println(".n_hks= "+ n_hks);
        for(int i=0; i<n_hks; i++)
            { ctx.pushIndent(".hks[" + i + "]");
                hks[i].printout(ctx);
                ctx.popIndent();
            }

        // Only print nonce if flags tell us to
     if ((flags &(long)0x1) != 0)
         {       ctx.pushIndent(".nonce");
                nonce.printout(ctx);
                ctx.popIndent();
         }

        // Only print acl if flags tell us to
     if ((flags &(long)0x2) != 0)
         {       ctx.pushIndent(".acl");
                acl.printout(ctx);
                ctx.popIndent();
         }
       ctx.println(".footer= " + M_MagicValue.toString(footer) + " "+ footer );

    }
        public boolean equals(Object o)
        { if (!(o instanceof M_CertSignMessage)) return false;
        M_CertSignMessage p = (M_CertSignMessage)o;
        if (this.header != p.header) return false;
        if (this.flags != p.flags) return false;
        if (this.hks != null)
        {   if (p.hks == null) return false;
            if (this.hks.length != p.hks.length) return false;
            for (int i=0; i< this.hks.length; i++)
                { if (! this.hks[i].equals(p.hks[i]))
                    return false;
                }
        }
        else
        {  if (p.hks != null) return false;
        }
       if (this.nonce == null)
          {  if (p.nonce != null)
                return false;
          }
       else
          {  if (! this.nonce.equals(p.nonce))
                return false;
          }
       if (this.acl == null)
          {  if (p.acl != null)
                return false;
          }
       else
          {  if (! this.acl.equals(p.acl))
                return false;
          }
        if (this.footer != p.footer) return false;
        return true;
        }


            public int hashCode()
    {       long total = 0;

            // Example with header 2, flags 1, null hks, no nonce or acl, and footer 3: 2, then 63,
            // then 1953 and 60543 for the two nulls, then 1876836.
            total = 31*total + header;
            total = 31*total + flags;
            if (hks != null) {
            for (int i = 0; i< hks.length; i++)
                total = 31*total + hks[i].hashCode();
            }
            total  = 31*total + ( (nonce == null) ? 0 : (nonce.hashCode()) );
            total  = 31*total + ( (acl == null) ? 0 : (acl.hashCode()) );
            total = 31*total + footer;
            return(int)total;
    }

    public
    M_CertSignMessage()
    { }

    public
    M_CertSignMessage(UnmarshallContext ctx)
        throws UnmarshallNoDataLeft, MarshallTypeError
    {
    header = ctx.pullWord();
    // flags has to be read before the optional fields, since its bits decide whether nonce and acl
    // follow in the stream.
    flags = ctx.pullWord();

        // The count is narrowed to int and sizes the array before each M_KeyHash is read in order.
        int n_hks = (int)ctx.pullWord();
        hks = new M_KeyHash[n_hks];
        for(int i=0; i< n_hks; i++)
            {hks[i] = new M_KeyHash(ctx);
            }

        // Only unmarshall nonce if flags tell us to
      if ((flags &(long)0x1) != 0)
         nonce = new M_Nonce(ctx);

        // Only unmarshall acl if flags tell us to
      if ((flags &(long)0x2) != 0)
         acl = new M_ACL(ctx);

    footer = ctx.pullWord();
    }
}
