/*
 * Holds a bit set of permitted operations as a single word. The constants are distinct single
 * bits, from 0x1 up to 0x8000, and are OR-ed together into ops. Marshalling and the unmarshalling
 * constructor write and read that one word unchanged. printout decodes the set bits into names for
 * display.
 */
package com.solrilor.nfast.marshall;

public
class M_NSOPerms
  implements Marshallable

{
  public static final int ops_LoadLogicalToken = 0x1;
  public static final int ops_ReadFile = 0x2;
  public static final int ops_WriteShare = 0x4;
  public static final int ops_WriteFile = 0x8;
  public static final int ops_EraseShare = 0x10;
  public static final int ops_EraseFile = 0x20;
  public static final int ops_FormatToken = 0x40;
  public static final int ops_SetKM = 0x80;
  public static final int ops_RemoveKM = 0x100;
  public static final int ops_GenerateLogToken = 0x200;
  public static final int ops_ChangeSharePIN = 0x400;
  public static final int ops_StrictFIPS140 = 0x800;
  public static final int ops_NVMemAlloc = 0x1000;
  public static final int ops_NVMemFree = 0x2000;
  public static final int ops_GetRTC = 0x4000;
  public static final int ops_SetRTC = 0x8000;


  /**
   * The value is sent as-is, so bits above 0x8000 or unknown bits pass through marshalling without
   * any check.
   */
  public long ops;

  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    context.stuffWord(ops);
  }

  public void printout(PrintoutContext context)
  {
    // Each set bit prints its name, then the raw value follows. For ops = 0x3 the output is
    // "LoadLogicalToken ReadFile " followed by 3. A bit with no constant shows up only in the raw
    // number.
    context.print(".ops= ");
    if 		((ops & ops_LoadLogicalToken) != 0) context.print("LoadLogicalToken ");
    if 		((ops & ops_ReadFile) != 0) context.print("ReadFile ");
    if 		((ops & ops_WriteShare) != 0) context.print("WriteShare ");
    if 		((ops & ops_WriteFile) != 0) context.print("WriteFile ");
    if 		((ops & ops_EraseShare) != 0) context.print("EraseShare ");
    if 		((ops & ops_EraseFile) != 0) context.print("EraseFile ");
    if 		((ops & ops_FormatToken) != 0) context.print("FormatToken ");
    if 		((ops & ops_SetKM) != 0) context.print("SetKM ");
    if 		((ops & ops_RemoveKM) != 0) context.print("RemoveKM ");
    if 		((ops & ops_GenerateLogToken) != 0) context.print("GenerateLogToken ");
    if 		((ops & ops_ChangeSharePIN) != 0) context.print("ChangeSharePIN ");
    if 		((ops & ops_StrictFIPS140) != 0) context.print("StrictFIPS140 ");
    if 		((ops & ops_NVMemAlloc) != 0) context.print("NVMemAlloc ");
    if 		((ops & ops_NVMemFree) != 0) context.print("NVMemFree ");
    if 		((ops & ops_GetRTC) != 0) context.print("GetRTC ");
    if 		((ops & ops_SetRTC) != 0) context.print("SetRTC ");
    context.print(ops);
    context.println("");
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof M_NSOPerms))
      return false;
    M_NSOPerms id=(M_NSOPerms) obj;
    if (!(ops==id.ops)) return false;
    return true;
  }

  /**
   * The cast keeps only the low 32 bits of the long. Values that differ only above bit 31
   * therefore hash alike, although equals still tells them apart.
   */
  public int hashCode()
  {
    int hash=0;
    hash=hash*31+(int) ops;
    return hash;
  }

  public M_NSOPerms() {
  }

  public M_NSOPerms(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // No mask is applied, so every bit read from the context is kept.
    ops=context.pullWord();
  }
}
