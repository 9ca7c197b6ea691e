/*
 * The argument body of a Decr operation, a single word count. It can be marshalled after an
 * optional tag check, printed under ".count", compared by its count, or read back from a context.
 */
package com.solrilor.nfast.marshall;

public
class M_NVMemOpType_OpVal_Decr
  extends M_NVMemOpType_OpVal
  implements Marshallable

{

  public M_Word count;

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
    // Apart from -1, only Decr (4) passes. Only the count is written; the tag is not.
    if(inittag!=-1 && inittag!=M_NVMemOpType.Decr) {
      throw new MarshallTypeError("In M_NVMemOpType_OpVal_Decr tag not legal value: "+inittag);
    }
    // A null count is still encoded, through M_Word.marshallNull, so the word position is always
    // filled.
    if (count==null) M_Word.marshallNull(context);
    else count.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.pushIndent(".count");
    if (count==null) M_Word.printoutNull(context);
    else count.printout(context);
    context.popIndent();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof M_NVMemOpType_OpVal_Decr))
      return false;
    M_NVMemOpType_OpVal_Decr id=(M_NVMemOpType_OpVal_Decr) obj;
    // Two null counts are equal; a null count and a non-null count are not.
    if (count==null) {
      if (id.count!=null) return false;
    } else
      if (!(count.equals(id.count))) return false;
    return true;
  }

  public int hashCode()
  {
    int hash=0;
    hash=hash*31+(count==null ? 0 : count.hashCode());
    return hash;
  }

  public M_NVMemOpType_OpVal_Decr() {
  }

  public M_NVMemOpType_OpVal_Decr(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // Reads one word body and no tag.
    count=new M_Word(context);
  }
}
