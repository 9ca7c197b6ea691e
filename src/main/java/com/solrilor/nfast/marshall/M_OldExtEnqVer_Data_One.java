/*
 * The data for version One, holding a single M_EnquiryDataTwo. Unlike the memory operation bodies,
 * a missing field is not encoded as null: marshalling rejects it. It can also be printed,
 * compared, or read back from a context.
 */
package com.solrilor.nfast.marshall;

public
class M_OldExtEnqVer_Data_One
  extends M_OldExtEnqVer_Data
  implements Marshallable

{

  public M_EnquiryDataTwo two;

  /**
   * The argument -1 skips the tag check.
   */
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context,-1);
  }


  public void marshall(MarshallContext context, int inittag)
    throws MarshallTypeError
  {
    // Apart from -1, only One (1) passes. Only the field is written; the tag is not.
    if(inittag!=-1 && inittag!=M_OldExtEnqVer.One) {
      throw new MarshallTypeError("In M_OldExtEnqVer_Data_One tag not legal value: "+inittag);
    }
    // This field has no null encoding, so a null is reported as a MarshallTypeError and nothing is
    // written.
    if (two==null) throw new MarshallTypeError
      ("Field two of M_OldExtEnqVer_Data_One may not be null");
    two.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.pushIndent(".two");
    two.printout(context);
    context.popIndent();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof M_OldExtEnqVer_Data_One))
      return false;
    M_OldExtEnqVer_Data_One id=(M_OldExtEnqVer_Data_One) obj;
    // Null-safe comparison: null matches only null.
    if (two==null) {
      if (id.two!=null) return false;
    } else
      if (!(two.equals(id.two))) return false;
    return true;
  }

  public int hashCode()
  {
    int hash=0;
    hash=hash*31+(two==null ? 0 : two.hashCode());
    return hash;
  }

  public M_OldExtEnqVer_Data_One() {
  }

  public M_OldExtEnqVer_Data_One(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // Reads the nested structure and no tag.
    two=new M_EnquiryDataTwo(context);
  }
}
