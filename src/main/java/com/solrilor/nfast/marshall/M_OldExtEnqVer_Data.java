/*
 * Common base for version-tagged enquiry data: each subclass marshalls with or without a tag check
 * and prints itself.
 */
package com.solrilor.nfast.marshall;

public abstract
class M_OldExtEnqVer_Data
  implements Marshallable {
  public abstract void marshall(MarshallContext mc, int tag) throws MarshallTypeError;
  public abstract void marshall(MarshallContext mc) throws MarshallTypeError;
  public abstract void printout(PrintoutContext pc);
}
