/*
 * Stands for a reserved word on the wire that must be zero. Marshalling always writes 0, whatever
 * the instance holds. Unmarshalling reads one word and rejects any other value.
 */
package com.solrilor.nfast.marshall;

public
class M_MustBeZeroWord
  implements Marshallable

{

  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    int val=0;
    context.stuffWord((long) val);
  }

  public static void marshallNull(MarshallContext context)
    throws MarshallTypeError
  {
    int val=0;
    context.stuffWord((long) val);
  }

  public void printout(PrintoutContext context) {
    context.println(" zero");
  }

  public static void printoutNull(PrintoutContext context) {
    context.println(" zero");
  }

  /**
   * The type carries no state, so any two instances are equal. The constant hashCode of 0 stays
   * consistent with that.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof M_MustBeZeroWord))
      return false;
    return true;
  }

  public int hashCode()
  {
    return 0;
  }

  public M_MustBeZeroWord() {
  }

  public M_MustBeZeroWord(UnmarshallContext context)
    throws MarshallTypeError,UnmarshallNoDataLeft
  {
    // The word is consumed before it is checked, so the read position has already advanced when
    // the error is thrown.
    int val= (int) context.pullWord();
    if (val != 0) throw new MarshallTypeError
      ("MustBeZeroWord unmarshalled to non-zero value");
  }
}
