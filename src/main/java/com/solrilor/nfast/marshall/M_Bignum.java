/*
 * Carries a non-negative big integer as a length word followed by its bytes, padded to a multiple
 * of four and laid out in the byte order the context selects. marshall trims and pads BigInteger's
 * two's-complement bytes, and the UnmarshallContext constructor rebuilds a non-negative value from
 * them. printout shows the bytes in groups of four.
 */
package com.solrilor.nfast.marshall;

import java.math.BigInteger;

public class M_Bignum implements Marshallable {
    public BigInteger value;

    public boolean equals(Object leftv) {
        if (!(leftv instanceof M_Bignum))
            return false;
        M_Bignum left = (M_Bignum)leftv;
        return this.value.equals(left.value);
    }

    public int hashCode() {
        if (this.value == null)
            return 0;
        int code;
        code = 0;
        byte value_uit[] = this.value.toByteArray();
        int length_0 = value_uit.length;
        for (int i_1 = 0; i_1 < length_0; i_1++) {
            code = 31*code + value_uit[i_1];
        } /* for */
        return code;
    } /* hashCode() */

    public void marshall(MarshallContext ctxt) throws MarshallTypeError {
        if (this.value == null)
            throw new MarshallTypeError("BigNum value not set");
        if (-1 == this.value.signum())
            throw new MarshallTypeError("Negative BigIntegers are not supported");
        byte l[] = this.value.toByteArray();
        int n = l.length;
        // toByteArray adds a zero sign byte when the top bit is set. When that byte is the only
        // thing making the length one more than a multiple of four, dropping it saves a whole
        // padding word. Example: 0x80000000 gives 00 80 00 00 00, which is trimmed to 4 bytes with
        // no pad instead of 5 bytes plus 3.
        if ((n&3)==1 && n!=1 && l[0]==0) {
            byte m[] = new byte[--n];
            System.arraycopy(l, 1, m, 0, n);
            l = m;
        }
        int pad = (n&3)==0 ? 0 : 4-(n&3);
        ctxt.stuffWord(n+pad);
        // In little-endian order the bytes go out least significant first and the padding comes
        // after; in big-endian order the padding comes first. Either way the padding sits at the
        // most significant end, and the length word counts it.
        if (ctxt.littleEndian) {
            for (int i = n-1; i>=0; --i) {
                ctxt.addByte(l[i]);
            }
            ctxt.pad(pad);
        } else {
            ctxt.pad(pad);
            ctxt.addBytes(l);
        }
    }

    public static void marshallNull(MarshallContext ctxt) throws MarshallTypeError {
        throw new NullPointerException();
    } /* M_Bignum.marshallNull(MarshallContext ctxt) */

    public void printout(PrintoutContext ctxt) {
        byte l[] = this.value.toByteArray();
        int n = l.length;
        ctxt.print(" " + n + " bytes");
        int pad = (n&3)==0 ? 0 : 4-(n&3);
        int i, j;
        for (i=-pad, j=0; i<n; ++i, ++j) {
            if ((j&0x1f)==0) {
                ctxt.print("\n   ");
                // Output shorter than 32 bytes is right-aligned with 70 - 2*(n+pad) spaces; for
                // example, n = 5 and pad = 3 give 54.
                if (n < 32) {
                    int spaces=70-2*(n+pad);
                    for (int k=0; k < spaces; ++k) {
                        ctxt.print(" ");
                    }
                }
            }
            if ((j&3)==0) {
                ctxt.print(" ");
            }
            if (i<0) { 
                ctxt.print("  ");
            } else {
                ctxt.print(l[i]);
            }
        }
        ctxt.println("");
    }

    public static void printoutNull(PrintoutContext ctxt) {
        throw new NullPointerException();
    } /* M_Bignum.printoutNull(PrintoutContext ctxt) */

    public M_Bignum() {
    } /* M_Bignum.M_Bignum() */

    public M_Bignum(int i) {
        this.value = new BigInteger(Integer.toString(i));
    } /* M_Bignum.M_Bignum(int i) */

    public M_Bignum(String s) {
        this.value = new BigInteger(s);
    } /* M_Bignum.M_Bignum(String s) */

    public M_Bignum(String s, int i) {
        this.value = new BigInteger(s, i);
    } /* M_Bignum.M_Bignum(String s, int i) */

    public M_Bignum(BigInteger i) {
        this.value = i;
    } /* M_Bignum.M_Bignum(BigInteger i) */

    public M_Bignum(UnmarshallContext ctxt) throws UnmarshallNoDataLeft {
        int l = (int)ctxt.pullWord();
        byte b[] = ctxt.pullBytes(l);
        if (ctxt.littleEndian) {
            // Reverses the bytes into big-endian order behind a leading zero, so BigInteger never
            // reads them as negative. For example, 01 02 00 00 becomes 00 00 00 02 01, which is
            // 513.
            byte le[] = new byte[b.length+1];
            le[0]=0;
            for (int i=0, j=b.length; i<b.length; ++i, --j) {
                le[j]=b[i];
            }
            b = le;
        } else {
            // Big-endian input needs a leading zero only when its top bit is set; for example, 80
            // 00 00 00 becomes 00 80 00 00 00, which is 2147483648.
            if ((b[0]&128)!=0) {
                byte be[] = new byte[b.length+1];
                be[0]=0;
                System.arraycopy(b, 0, be, 1, b.length);
                b = be;
            }
        }
        this.value=new BigInteger(b);
    }
}
