/*
 * The argument body of a Write operation, a single byte block. It can be marshalled after an
 * optional tag check, printed under ".data", compared by its block, or read back from a context.
 */
package com.solrilor.nfast.marshall;

public
class M_NVMemOpType_OpVal_Write
  extends M_NVMemOpType_OpVal
  implements Marshallable

{

  public M_ByteBlock data;

  /**
   * The argument -1 bypasses the tag check.
   */
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context,-1);
  }


  public void marshall(MarshallContext context, int inittag)
    throws MarshallTypeError
  {
    // Apart from -1, only Write (2) passes. Only the data is written; the tag is not.
    if(inittag!=-1 && inittag!=M_NVMemOpType.Write) {
      throw new MarshallTypeError("In M_NVMemOpType_OpVal_Write tag not legal value: "+inittag);
    }
    // A null block is encoded with M_ByteBlock.marshallNull, so the block position is always
    // filled.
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
    if (!(obj instanceof M_NVMemOpType_OpVal_Write))
      return false;
    M_NVMemOpType_OpVal_Write id=(M_NVMemOpType_OpVal_Write) obj;
    // Two null blocks are equal; a null block and a non-null block are not.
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

  public M_NVMemOpType_OpVal_Write() {
  }

  public M_NVMemOpType_OpVal_Write(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // Reads only the block body and no tag.
    data=new M_ByteBlock(context);
  }
}
