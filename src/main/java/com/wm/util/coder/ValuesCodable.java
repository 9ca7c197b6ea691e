package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that the coders write and read as Values.
 */
public interface ValuesCodable
{
    public Values getValues();

    /**
     * Takes Values like those getValues gives, to restore the state.
     */
    public void setValues(Values values);
}
