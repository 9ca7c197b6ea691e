package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * Handles the errors of the steps of a flow for its host; the host sets it on the FlowState.
 */
public interface FlowExceptionHandler
{
    public IData getException();

    public void handleError(Exception e, Values pipeline);

    /**
     * Clears what getException returns.
     */
    public void resetException();
}
