/*
 * The result body of a Read operation, which is a single byte block. It can be marshalled with or
 * without checking a tag, printed under ".data", compared by that block, or read back from a
 * context.
 */
package com.solrilor.nfast.marshall;

public
class M_NVMemOpType_OpRes_Read
  extends M_NVMemOpType_OpRes
  implements Marshallable

{

  public M_ByteBlock data;

  /**
   * Passing -1 skips the tag check.
   */
  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    marshall(context,-1);
  }


  public void marshall(MarshallContext context, int inittag)
    throws MarshallTypeError
  {
    // Only -1 or Read (1) is accepted, so a body cannot be written under another operation's tag.
    // Only the data is written here, not the tag.
    if(inittag!=-1 && inittag!=M_NVMemOpType.Read) {
      throw new MarshallTypeError("In M_NVMemOpType_OpRes_Read tag not legal value: "+inittag);
    }
    // A null block still produces wire output through M_ByteBlock.marshallNull, so the layout
    // stays fixed.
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
    if (!(obj instanceof M_NVMemOpType_OpRes_Read))
      return false;
    M_NVMemOpType_OpRes_Read id=(M_NVMemOpType_OpRes_Read) obj;
    // Two null blocks count as equal; a null block and a non-null block do not.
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

  public M_NVMemOpType_OpRes_Read() {
  }

  public M_NVMemOpType_OpRes_Read(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // Reads only the block body; nothing here reads or checks a tag.
    data=new M_ByteBlock(context);
  }
}
