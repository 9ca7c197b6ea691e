/*
 * A pair of words, first and last, marshalled in that order. The unmarshalling constructor reads
 * them back in the same order, and printout labels them ".first" and ".last".
 */
package com.solrilor.nfast.marshall;

public
class M_NVMemRange
  implements Marshallable

{

  public M_Word first;
  public M_Word last;

  public void marshall(MarshallContext context)
    throws MarshallTypeError
  {
    // Field order on the wire is first, then last. If this order changes, the constructor below
    // must change with it, or the two values swap when read back.
    if (first==null) M_Word.marshallNull(context);
    else first.marshall(context);
    // A null field is still written, through M_Word.marshallNull, so both words are always
    // present.
    if (last==null) M_Word.marshallNull(context);
    else last.marshall(context);
  }

  public void printout(PrintoutContext context)
  {
    context.pushIndent(".first");
    if (first==null) M_Word.printoutNull(context);
    else first.printout(context);
    context.popIndent();
    context.pushIndent(".last");
    if (last==null) M_Word.printoutNull(context);
    else last.printout(context);
    context.popIndent();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof M_NVMemRange))
      return false;
    M_NVMemRange id=(M_NVMemRange) obj;
    // Each field is compared null-safely; null matches only null.
    if (first==null) {
      if (id.first!=null) return false;
    } else
      if (!(first.equals(id.first))) return false;
    if (last==null) {
      if (id.last!=null) return false;
    } else
      if (!(last.equals(id.last))) return false;
    return true;
  }

  public int hashCode()
  {
    int hash=0;
    // Combines the two field hashes positionally. With hashes of 2 and 5 the result is 2*31 + 5 =
    // 67, so swapping the two fields changes the hash.
    hash=hash*31+(first==null ? 0 : first.hashCode());
    hash=hash*31+(last==null ? 0 : last.hashCode());
    return hash;
  }

  public M_NVMemRange() {
  }

  public M_NVMemRange(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // The two reads must stay in this order to mirror marshall.
    first=new M_Word(context);
    last=new M_Word(context);
  }
}
