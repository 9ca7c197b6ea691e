/*
 * Holds two big-number values, p and g, and moves them through a marshalling stream with p always
 * before g. A null field is written and printed in the null form of M_Bignum rather than rejected.
 * The stream constructor always fills both fields. equals matches null with null, and hashCode
 * counts null as 0.
 */
package com.solrilor.nfast.marshall;

public class M_DiscreteLogGroup implements Marshallable {

public M_Bignum p;
public M_Bignum g;



public void
marshall(MarshallContext ctx) throws MarshallTypeError {

    // The null encoding keeps a slot for p, so the reader still finds g in second position.
    if (p == null) {
        M_Bignum.marshallNull(ctx);
    } else {
        (p).marshall(ctx);
    }
    if (g == null) {
        M_Bignum.marshallNull(ctx);
    } else {
        (g).marshall(ctx);
    }
}


public void
printout(PrintoutContext ctx) {

    // The push and pop pairs keep the ".p" and ".g" labels from nesting into each other.
    ctx.pushIndent(".p");
    if (p == null) {
        M_Bignum.printoutNull(ctx);
    } else {
        (p).printout(ctx);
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

    if(!(obj instanceof M_DiscreteLogGroup)) {
        return false;
    }
    M_DiscreteLogGroup lobj = (M_DiscreteLogGroup)obj;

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

    // With p hashing to 5 and g to 7, the result is 5*31+7 = 162. A null p gives just g's hash.
    hc = (31 * hc) + ((p==null) ? 0 : (p.hashCode()));

    hc = (31 * hc) + ((g==null) ? 0 : (g.hashCode()));

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_DiscreteLogGroup() {
        super();
    }

/* Construct and unmarshall in */
public M_DiscreteLogGroup(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    p = new M_Bignum(ctx);

    g = new M_Bignum(ctx);

    return;
}

}
