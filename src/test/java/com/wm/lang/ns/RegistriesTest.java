/*
 * Tests two registries. UIDRegistry maps a QName to an NSName and refuses a second mapping for the
 * same QName. The event type registry resolves an event type name to a record that registered it.
 * publishable attaches an event description by writing it into a record's Values and rebuilding
 * the record. The event test then registers and unregisters two holders of one type to show the
 * second taking over.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class RegistriesTest
{
    @Test
    void uidRegistryMainRuns()
    {
        // main runs with no arguments and leaves a mapping from /URI/ and service2 to
        // my.pkg:service2, which the next line reads back.
        UIDRegistry.main(new String[0]);
        assertEquals("my.pkg:service2", UIDRegistry.find(QName.create("/URI/", "service2")).getFullName());
    }

    @Test
    void universalNamesAreRegisteredOnce() throws Exception
    {
        QName uid = QName.create("/test/", "svc");
        assertTrue(UIDRegistry.register(uid, NSName.create("test.reg:svc")));
        assertSame(NSName.create("test.reg:svc"), UIDRegistry.find(uid));
        // A second registration of the same QName throws, even when it names a different target.
        assertThrows(NSException.class, () -> UIDRegistry.register(uid, NSName.create("test.reg:other")));
        UIDRegistry.unregister(uid);
        assertNull(UIDRegistry.find(uid));
    }

    static NSRecord publishable(String name, String eventType)
    {
        NSRecord rec = new NSRecord(null, "doc", 0);
        rec.setNSName(NSName.create(name));
        Values v = rec.getValues();
        v.put(NSRecord.KEY_NSR_EVENT_DESCRIPTION, EventDescription.create(Name.create(eventType), 0, 0).getValues());
        // Rebuilding from the edited Values gives a record that carries the event description.
        return NSRecord.createRecord(null, v);
    }

    @Test
    void eventTypesResolveToTheRecordThatHoldsThem()
    {
        NSRecord first = publishable("test.reg:first", "Test::Event");
        NSRecord second = publishable("test.reg:second", "Test::Event");
        first.register();
        assertEquals("test.reg:first", EventTypeRegistry.current().resolve(Name.create("Test::Event")).getFullName());
        second.register();
        first.unregister();
        // After first unregisters, the type resolves to second; once both have unregistered, it
        // resolves to null.
        assertEquals("test.reg:second", EventTypeRegistry.current().resolve(Name.create("Test::Event")).getFullName());
        second.unregister();
        assertNull(EventTypeRegistry.current().resolve(Name.create("Test::Event")));
    }
}
