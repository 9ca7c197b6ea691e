/*
 * Common base for the result bodies of memory operations: each subclass marshalls with or without
 * a tag check and prints itself.
 */
package com.solrilor.nfast.marshall;

public abstract
class M_NVMemOpType_OpRes
  implements Marshallable {
  public abstract void marshall(MarshallContext mc, int tag) throws MarshallTypeError;
  public abstract void marshall(MarshallContext mc) throws MarshallTypeError;
  public abstract void printout(PrintoutContext pc);
}
