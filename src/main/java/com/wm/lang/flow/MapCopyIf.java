package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Copies one value from the original pipeline into the pipeline being built.
 */
public interface MapCopyIf
{
    /**
     * Reads the value from original and writes it into cloned.
     */
    public void copy(IData original, IData cloned) throws Exception;
}
