/*
 * Holds a message type and its optional filter, and converts them to and from IData under the keys
 * messageType and filter. The filter travels only as its source string: getAsData stores
 * filter.getSource(), and setFromData builds a new Filter from that string. getValues wraps the
 * result of getAsData.
 */
package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

/**
 * A message type and the filter that a message of that type must pass.
 */
public class MessageTypeFilterPair
{
    public static final String KEY_MESSAGE_TYPE = "messageType";
    public static final String KEY_FILTER = "filter";

    protected String messageType;
    protected Filter filter;

    public MessageTypeFilterPair()
    {
    }

    public MessageTypeFilterPair(String messageType, Filter filter)
    {
        this.messageType = messageType;
        this.filter = filter;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public IData getAsData()
    {
        IData data = IDataFactory.create();
        IDataCursor dc = data.getCursor();
        dc.insertAfter(KEY_MESSAGE_TYPE, messageType);
        dc.insertAfter(KEY_FILTER, filter == null ? null : filter.getSource());
        dc.destroy();
        return data;
    }

    /**
     * A key missing from data leaves its field as it was. A null filter value clears the filter
     * instead of building a Filter.
     */
    public void setFromData(IData data)
    {
        IDataCursor dc = data.getCursor();
        if (dc.first(KEY_MESSAGE_TYPE))
            messageType = (String) dc.getValue();
        if (dc.first(KEY_FILTER))
            filter = dc.getValue() == null ? null : new Filter((String) dc.getValue());
        dc.destroy();
    }

    public Values getValues()
    {
        return Values.use(getAsData());
    }
}
