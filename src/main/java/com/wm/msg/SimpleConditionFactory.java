package com.wm.msg;

import com.wm.data.IData;

/**
 * The SimpleConditionFactory creates SimpleConditions from IData objects.
 * It returns them as ICondition objects.
 *
 */
public class SimpleConditionFactory extends ConditionFactory
{

    public ICondition create(IData data)
    {
        // The new condition is empty until setFromData fills it, so any key absent from data keeps
        // its default.
        ICondition cond = new SimpleCondition();
        cond.setFromData(data);
        return cond;
    }
}
