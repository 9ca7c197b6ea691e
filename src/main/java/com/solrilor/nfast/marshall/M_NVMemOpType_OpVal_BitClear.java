/*
 * The argument body of a BitClear operation, a single byte block. It can be marshalled after an
 * optional tag check, printed under ".data", compared field by field, or read back from a context.
 */
package com.solrilor.nfast.marshall;

public
class M_NVMemOpType_OpVal_BitClear
  extends M_NVMemOpType_OpVal
  implements Marshallable

{

  public M_ByteBlock data;

  /**
   * The argument -1 means no tag is checked.
   */
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context,-1);
  }


  public void marshall(MarshallContext context, int inittag)
    throws MarshallTypeError
  {
    // Apart from -1, only BitClear (6) passes. Only the data is written; the tag is not.
    if(inittag!=-1 && inittag!=M_NVMemOpType.BitClear) {
      throw new MarshallTypeError("In M_NVMemOpType_OpVal_BitClear tag not legal value: "+inittag);
    }
    // A null block is encoded through M_ByteBlock.marshallNull, so the output always has a block
    // in this position.
    if (data==null) M_ByteBlock.marshallNull(context);
    else data.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.pushIndent(".data");
    if (data==null) M_ByteBlock.printoutNull(context);
    else data.printout(context);
    context.popIndent();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof M_NVMemOpType_OpVal_BitClear))
      return false;
    M_NVMemOpType_OpVal_BitClear id=(M_NVMemOpType_OpVal_BitClear) obj;
    // Null-safe comparison: two null blocks are equal, and a null block never equals a non-null
    // one.
    if (data==null) {
      if (id.data!=null) return false;
    } else
      if (!(data.equals(id.data))) return false;
    return true;
  }

  public int hashCode()
  {
    int hash=0;
    hash=hash*31+(data==null ? 0 : data.hashCode());
    return hash;
  }

  public M_NVMemOpType_OpVal_BitClear() {
  }

  public M_NVMemOpType_OpVal_BitClear(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // Reads just the block body and no tag.
    data=new M_ByteBlock(context);
  }
}
