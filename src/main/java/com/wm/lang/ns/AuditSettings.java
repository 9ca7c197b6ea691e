package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The audit settings of an auditable node, kept as stored with the node.
 */
public class AuditSettings
{
    IData settings;

    public AuditSettings()
    {
        settings = IDataFactory.create();
    }

    public IData getAsData()
    {
        // Returns a clone, so changing the result does not change the stored settings.
        return IDataUtil.clone(settings);
    }

    public void setFromData(IData data)
    {
        // null resets to an empty document, so settings is never null.
        settings = (data != null) ? IDataUtil.clone(data) : IDataFactory.create();
    }

    /**
     * Copies the settings of another instance into this one; false when there is none.
     */
    public boolean setFromAuditSettings(AuditSettings as)
    {
        if (as == null)
            return false;
        // Reads the other instance's field directly, so the data is cloned once here and not also
        // by getAsData.
        setFromData(as.settings);
        return true;
    }
}
