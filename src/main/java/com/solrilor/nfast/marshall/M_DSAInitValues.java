/*
 * Holds DSA start values: a seed hash plus two word fields, counter and h. marshall writes seed,
 * counter and h in that order. The stream constructor reads them back in that same order, so the
 * two must change together. seed is required when marshalling, while counter and h fall back to a
 * null encoding.
 */
package com.solrilor.nfast.marshall;

/*
 *
 * DSA initialisation values
 */

public class M_DSAInitValues implements Marshallable {

public M_Hash seed;
public M_Word counter;
public M_Word h;



public void
marshall(MarshallContext ctx) throws MarshallTypeError {

	// A null seed throws before anything is written, because seed is the first field.
	if (seed == null) {
		throw new MarshallTypeError("Field seed of M_DSAInitValues may not be null");
	} else {
		(seed).marshall(ctx);
	}
	// counter and h are optional on output: M_Word.marshallNull fills their slot so the following
	// fields stay aligned.
	if (counter == null) {
		M_Word.marshallNull(ctx);
	} else {
		(counter).marshall(ctx);
	}
	if (h == null) {
		M_Word.marshallNull(ctx);
	} else {
		(h).marshall(ctx);
	}
}


public void
printout(PrintoutContext ctx) {

	// printout calls seed directly, with no null branch like the one used for counter and h below.
	ctx.pushIndent(".seed");
	(seed).printout(ctx);
	ctx.popIndent();
	ctx.pushIndent(".counter");
	if (counter == null) {
		M_Word.printoutNull(ctx);
	} else {
		(counter).printout(ctx);
	}
	ctx.popIndent();
	ctx.pushIndent(".h");
	if (h == null) {
		M_Word.printoutNull(ctx);
	} else {
		(h).printout(ctx);
	}
	ctx.popIndent();
}


public boolean
equals(Object obj) {

	if(!(obj instanceof M_DSAInitValues)) {
		return false;
	}
	M_DSAInitValues lobj = (M_DSAInitValues)obj;

    {
    	if(seed == null) {
    		if(lobj.seed != null) {
    			return false;
    		}
    	} else {
    		if(!seed.equals(lobj.seed)) {
    			return false;
    		}
    	}
    }
    {
    	if(counter == null) {
    		if(lobj.counter != null) {
    			return false;
    		}
    	} else {
    		if(!counter.equals(lobj.counter)) {
    			return false;
    		}
    	}
    }
    {
    	if(h == null) {
    		if(lobj.h != null) {
    			return false;
    		}
    	} else {
    		if(!h.equals(lobj.h)) {
    			return false;
    		}
    	}
    }
    return true;
}
public int hashCode() {

	long hc = 0;

	// Null fields add 0, so an object with only seed set hashes to seed.hashCode()*961.
	hc = (31 * hc) + ((seed==null) ? 0 : (seed.hashCode()));

	hc = (31 * hc) + ((counter==null) ? 0 : (counter.hashCode()));

	hc = (31 * hc) + ((h==null) ? 0 : (h.hashCode()));

    return (int)(hc);
}

/* Construct unmarshalled -- for use by unmarshallers */
    public M_DSAInitValues() {
        super();
    }

/* Construct and unmarshall in */
public M_DSAInitValues(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {
    super();

    // Each field is built from ctx in stream order, so after unmarshalling none of the three is
    // null.
    seed = new M_Hash(ctx);

    counter = new M_Word(ctx);

    h = new M_Word(ctx);

    return;
}

}
