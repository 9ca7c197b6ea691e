package com.wm.msg;

import com.wm.data.IData;

/**
 * Makes conditions of one type from their IData form.
 */
public abstract class ConditionFactory
{
    /**
     * Returns the factory for "simple" or "join" conditions, or null for any other type.
     */
    public static ConditionFactory getInstance(String type)
    {
        // The type match is case-sensitive, and a null type gives null.
        if ("simple".equals(type))
            return new SimpleConditionFactory();
        if ("join".equals(type))
            return new JoinConditionFactory();
        return null;
    }

    public abstract ICondition create(IData data);
}
