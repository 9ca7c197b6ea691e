package com.wm.msg;

import com.wm.data.IData;

/**
 * The JoinConditionFactory creates JoinConditions from IData objects.
 * It returns them as ICondition objects.
 *
 */
public class JoinConditionFactory extends ConditionFactory
{

    public ICondition create(IData data)
    {
        // The new condition is empty until setFromData fills it, so any key absent from data keeps
        // its default.
        ICondition cond = new JoinCondition();
        cond.setFromData(data);
        return cond;
    }
}
