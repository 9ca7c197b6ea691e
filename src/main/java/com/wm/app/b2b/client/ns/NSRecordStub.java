package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Stub for a document type node that keeps what tells whether it is publishable: its event
 * description and its notification-document flag.
 */
public class NSRecordStub extends NSNodeStub {

    EventDescription eventDescription;
    /**
     * Boxed so it can stay unset; null counts as not a notification document.
     */
    Boolean notificationRecord;

    public NSRecordStub(NSPackage nsPackage, NSName name, NSType type) {
        // Both fields start null, so a new stub is not publishable until one of them is set.
        super(nsPackage, name, type, null);
    }

    public void setEventDescription(EventDescription ed) {
        eventDescription = ed;
    }

    public void setNotificationRecordFlag(Boolean flag) {
        notificationRecord = flag;
    }

    /** Publishable, as an NSRecord is, when it has an event description, or when it is a notification document. */
    public boolean isPublishableRecord() {
        return eventDescription != null || Boolean.TRUE.equals(notificationRecord);
    }
}
