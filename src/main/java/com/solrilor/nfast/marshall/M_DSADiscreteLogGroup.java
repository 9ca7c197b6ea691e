/*
 * Holds three big-number group values, p, q and g, and moves them through a marshalling stream in
 * that fixed order. marshall and printout write an explicit null form for any field that is null
 * instead of failing. The stream constructor reads the three values back in the same order and
 * always sets each field to a new object. equals treats two nulls as a match, and hashCode counts
 * a null field as 0.
 */
package com.solrilor.nfast.marshall;

public class M_DSADiscreteLogGroup implements Marshallable {

public M_Bignum p;
public M_Bignum q;
public M_Bignum g;



public void
marshall(MarshallContext ctx) throws MarshallTypeError {

    // A null field is written with M_Bignum.marshallNull rather than skipped, so the p, q, g
    // positions in the stream stay fixed.
    if (p == null) {
        M_Bignum.marshallNull(ctx);
    } else {
        (p).marshall(ctx);
    }
    if (q == null) {
        M_Bignum.marshallNull(ctx);
    } else {
        (q).marshall(ctx);
    }
    if (g == null) {
        M_Bignum.marshallNull(ctx);
    } else {
        (g).marshall(ctx);
    }
}


public void
printout(PrintoutContext ctx) {

    // Each pushIndent label is paired with a popIndent. Dropping one would leave the later fields
    // printed under the wrong prefix.
    ctx.pushIndent(".p");
    if (p == null) {
        M_Bignum.printoutNull(ctx);
    } else {
        (p).printout(ctx);
    }
    ctx.popIndent();
    ctx.pushIndent(".q");
    if (q == null) {
        M_Bignum.printoutNull(ctx);
    } else {
        (q).printout(ctx);
    }
    ctx.popIndent();
    ctx.pushIndent(".g");
    if (g == null) {
        M_Bignum.printoutNull(ctx);
    } else {
        (g).printout(ctx);
    }
    ctx.popIndent();
}


public boolean
equals(Object obj) {

    if(!(obj instanceof M_DSADiscreteLogGroup)) {
        return false;
    }
    M_DSADiscreteLogGroup lobj = (M_DSADiscreteLogGroup)obj;

    {
        if(p == null) {
            if(lobj.p != null) {
                return false;
            }
        } else {
            if(!p.equals(lobj.p)) {
                return false;
            }
        }
    }
    {
        if(q == null) {
            if(lobj.q != null) {
                return false;
            }
        } else {
            if(!q.equals(lobj.q)) {
                return false;
            }
        }
    }
    {
        if(g == null) {
            if(lobj.g != null) {
                return false;
            }
        } else {
            if(!g.equals(lobj.g)) {
                return false;
            }
        }
    }
    return true;
}
public int hashCode() {

    long hc = 0;

    // Folds the three hashes in order with factor 31. If p, q and g hash to 1, 2 and 3, the result
    // is ((1*31)+2)*31+3 = 1026.
    hc = (31 * hc) + ((p==null) ? 0 : (p.hashCode()));

    hc = (31 * hc) + ((q==null) ? 0 : (q.hashCode()));

    hc = (31 * hc) + ((g==null) ? 0 : (g.hashCode()));

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_DSADiscreteLogGroup() {
        super();
    }

/* Construct and unmarshall in */
public M_DSADiscreteLogGroup(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    // The read order p, q, g must match the write order in marshall.
    p = new M_Bignum(ctx);

    q = new M_Bignum(ctx);

    g = new M_Bignum(ctx);

    return;
}

}
