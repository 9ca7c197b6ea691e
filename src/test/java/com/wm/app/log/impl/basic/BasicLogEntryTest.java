package com.wm.app.log.impl.basic;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.log.JournalLogException;
import com.wm.app.log.JournalLogFactory;

import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class BasicLogEntryTest
{
    @Test
    void entryRoundTripsThroughIDataWithNumberAndDateParms()
    {
        Date when = new Date(0);
        BasicLogEntry e = new BasicLogEntry(null, "BAL", 1, 2, 6, "{0} at {1}", new Object[] { 42, when, new StringBuilder("sb") });
        BasicLogEntry copy = new BasicLogEntry();
        copy.setFromData(e.getAsData());
        assertArrayEquals(new Object[] { 42, when, "sb" }, copy.getParms());
        assertEquals(6, copy.getLevel());
        assertTrue(copy.getMessage().contains("[BAL.0001.0002V2]"), copy.getMessage());
    }

    @Test
    void factoryRejectsUnknownManagerType()
    {
        Properties p = new Properties();
        p.setProperty(JournalLogFactory.MGR_TYPE, "fancy");
        JournalLogException ex = assertThrows(JournalLogException.class, () -> JournalLogFactory.createManager(p));
        assertTrue(ex.getMessage().contains("invalid property (" + JournalLogFactory.MGR_TYPE + "=fancy)"), ex.getMessage());
    }
}
