package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.g11n.util.iContext;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.List;
import java.util.Locale;

/**
 * A trigger condition: the message types (with their filters) that satisfy it and the
 * service that is run when it is satisfied.
 */
public interface ICondition extends IDataPortable, ValuesCodable
{
    public String getType();

    public String getName();

    public void setName(String str);

    public boolean isSatisfied(IMessage mesg);

    public boolean isSatisfied(IMessage mesg, Locale locale);

    public NSName getServiceName();

    /**
     * Takes the name as a String, while getServiceName returns an NSName.
     */
    public void setServiceName(String str);

    public List getMessageTypes();

    public List getMessageTypeFilterPairs();

    public void setMessageTypeFilterPairs(List pairs);

    public void updateReferences(NSName oldName, NSName newName);

    public IData getAsData();

    public void setFromData(IData data);

    public Values getValues();

    public void setValues(Values vals);

    public iContext getIContextPolicy();
}
