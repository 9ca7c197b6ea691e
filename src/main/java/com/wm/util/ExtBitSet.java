/*
 * Wraps a BitSet with an explicit bit length and converts to and from byte arrays in which each
 * byte carries blocklen bits, least significant first. The byte constructor and getBytes are
 * inverses for the same blocklen. xor applies another set as a repeating key, and append
 * concatenates by copying bits into a new BitSet.
 */
package com.wm.util;

import java.util.BitSet;

public class ExtBitSet {

  BitSet bs;
  int len;

  public ExtBitSet(BitSet bs, int len)
  {
    this.bs = bs;
    this.len = len;
  }

  public ExtBitSet(int len)
  {
    bs = new BitSet(len);
    this.len = len;
  }

  public ExtBitSet(byte[] b, int blocklen)
  {
    this(b, blocklen, blocklen);
  }

  /**
   * Length is the total bit count rounded down to a multiple of olen: 3 bytes with blocklen 8 and
   * olen 5 give 24 - 4 = 20. Bit j of byte i goes to position i*blocklen + j.
   */
  public ExtBitSet(byte[] b, int blocklen, int olen)
  {
    this(b.length * blocklen - (b.length * blocklen) % olen);
    for (int i = 0; i < b.length; i++) {
      int val = (int)b[i];
      for (int j = 0; j < blocklen; j++) {
        if ((val & 1) > 0)
          set(i * blocklen + j);
        else
          clear(i * blocklen + j);
        val >>= 1;
      }
    }

  }

  public int getSize() { return len; }

  public boolean get(int pos)
  {
    return bs.get(pos);
  }

  public void set(int pos)
  {
    bs.set(pos);
  }

  public void clear(int pos)
  {
    bs.clear(pos);
  }

  public byte[] getBytes(int blocklen)
  {
    // One byte per started block: len 20 with blocklen 6 gives 4 bytes. Bit j enters at 128,
    // shifts right once per later bit, then by 8 - blocklen, ending at value 2^j.
    int num = len / blocklen + ((len % blocklen) > 0 ? 1 : 0);
    byte[] b = new byte[num];

    int bn = 0;
    for (int i = 0; i < num; i++) {
      int val = 0;
      for (int j = 0; j < blocklen; j++) {
        if (get(i * blocklen + j))
          val |= 128;

        if (j < blocklen - 1)// no shift after the last bit
          val >>= 1;
      }
      val >>= (8 - blocklen);
      b[i] = (byte)val;
    }
    return b;
  }

  /**
   * Compares only the underlying bits, not len.
   */
  public boolean equals(Object o)
  {
    if (o instanceof BitSet)
      return ((BitSet)o).equals(bs);
    else if (o instanceof ExtBitSet)
      return ((ExtBitSet)o).bs.equals(bs);
    else
      return false;
  }

  public void append(ExtBitSet nbs)
  {
    ExtBitSet r = append(this, nbs);
    bs = r.bs;
    len = r.len;
  }

  private boolean xor(boolean b1, boolean b2)
  {
    if (b1 == b2)
      return false;
    else
      return true;
  }

  /**
   * The other set repeats as a key: with this length 5 and mbs length 2, its bits 0,1,0,1,0 are
   * used.
   */
  public void xor(ExtBitSet mbs)
  {
    int ml = mbs.getSize();
    int spos = 0;
    for (int i = 0; i < getSize(); i++) {
      if (xor(this.get(i), mbs.get(spos++)))
        this.set(i);
      else
        this.clear(i);
      if (spos >= ml)
        spos = 0;
    }
  }

  public static ExtBitSet append(ExtBitSet bs1, ExtBitSet bs2)
  {
    int b1s = bs1.getSize();
    int b2s = bs2.getSize();
    BitSet nb = new BitSet(b1s + b2s);

    for (int i = 0; i < b1s; i++) {
      if (bs1.get(i))
        nb.set(i);
      else
        nb.clear(i);
    }
    for (int j = 0; j < b2s; j++) {
      if (bs2.get(j))
        nb.set(j + b1s);
      else
        nb.clear(j + b1s);
    }
    return new ExtBitSet(nb, b1s + b2s);
  }

  public String getString()
  {
    return getString(0);
  }

  public String getString(int mark)
  {
    StringBuffer sb = new StringBuffer(len);

    for (int i = 0; i < len; i++) {
      sb.append(get(i) ? "1" : "0");
      if ((mark > 0) && ((i % mark) == (mark - 1)))
        sb.append(" ");
    }
    return sb.toString();
  }

  public String toString()
  {
    return getString();
  }
}
