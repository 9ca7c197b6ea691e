package com.wm.lang.flow;

/**
 * A function that flow expressions can call by the name it is registered under
 * (ExpressionEvaluator.registerFunction).
 */
public interface ExpressionFunctionIf
{
    /**
     * Receives the call's arguments in order and returns the call's value.
     */
    public Object function(Object[] params) throws Exception;
}
