package com.wm.util;

import com.wm.data.IData;
import com.wm.util.data.MemData;

/**
 * <code>BasisExceptionData</code> Helper class; just used to quickly
 * construct the data instances for {@link BasisException}.
 */
public class BasisExceptionData extends MemData
{


    // Factory for a new, empty instance.
    public static IData create() { return(new BasisExceptionData()); }


    /**
     * Lets MemData produce copies or new instances of this same subclass.
     */
    public MemData newInstance(){ return (new BasisExceptionData()); }

}
