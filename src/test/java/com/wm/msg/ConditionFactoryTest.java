/*
 * Tests that ConditionFactory instances build message-matching conditions from IData descriptions,
 * and rebuild equivalent ones from getAsData. msg makes a minimal IMessage that has only a type
 * and data; pair builds the type and filter record that a condition takes. A simple condition
 * holds one such pair, while a join condition holds several plus a join type.
 */
package com.wm.msg;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import org.junit.jupiter.api.Test;

class ConditionFactoryTest
{
    /** A message of a type carrying an IData document. */
    static IMessage msg(String type, Object data)
    {
        // An anonymous message with no headers; its data lives in a field so that setData can
        // replace it.
        return new IMessage() {
            Object d = data;
            public Header getHeader(String name) { return null; }
            public Header[] getHeaders() { return new Header[0]; }
            public String getType() { return type; }
            public Object getData() { return d; }
            public void setData(Object o) { d = o; }
        };
    }

    static IData doc(Object[][] rows)
    {
        // Each row is a key and value pair.
        return IDataFactory.create(rows);
    }

    static IData pair(String type, String filter)
    {
        return doc(new Object[][] { { "messageType", type }, { "filter", filter } });
    }

    @Test
    void simpleConditionSelectsTypedMessagesThatPassTheFilter()
    {
        // The filter %qty% > 10 reads qty from the message's IData: 12 passes and 3 fails. A
        // message of another type fails even when qty is 12.
        ICondition c = ConditionFactory.getInstance("simple").create(doc(new Object[][] {
            { SimpleCondition.KEY_MSG_TYPE_FILTER_PAIR, pair("orders:Order", "%qty% > 10") },
            { SimpleCondition.KEY_SERVICE_NAME, "orders:handle" },
            { SimpleCondition.KEY_CONDITION_NAME, "big" } }));
        assertEquals("simple", c.getType());
        assertEquals(NSName.create("orders:handle"), c.getServiceName());
        assertTrue(c.isSatisfied(msg("orders:Order", doc(new Object[][] { { "qty", "12" } }))));
        assertFalse(c.isSatisfied(msg("orders:Order", doc(new Object[][] { { "qty", "3" } }))));
        assertFalse(c.isSatisfied(msg("orders:Other", doc(new Object[][] { { "qty", "12" } }))));

        // Rebuilding from getAsData must keep the name, the message type and the filter.
        ICondition copy = ConditionFactory.getInstance("simple").create(c.getAsData());
        assertEquals("big", copy.getName());
        assertEquals(java.util.List.of("orders:Order"), copy.getMessageTypes());
        assertTrue(copy.isSatisfied(msg("orders:Order", doc(new Object[][] { { "qty", "99" } }))));
        assertFalse(copy.isSatisfied(msg("orders:Order", doc(new Object[][] { { "qty", "1" } }))));
    }

    @Test
    void joinConditionRoundTripsAndUsesEachTypesFilter()
    {
        ICondition c = ConditionFactory.getInstance("join").create(doc(new Object[][] {
            { JoinCondition.KEY_MSG_TYPE_FILTER_PAIRS, new IData[] { pair("a:A", null), pair("b:B", "%ok% == 'yes'") } },
            { JoinCondition.KEY_SERVICE_NAME, "x:y" },
            { JoinCondition.KEY_JOIN_TYPE, Integer.valueOf(JoinCondition.OR) } }));
        ICondition copy = ConditionFactory.getInstance("join").create(c.getAsData());
        assertEquals("join", copy.getType());
        assertEquals(java.util.List.of("a:A", "b:B"), copy.getMessageTypes());
        assertTrue(copy.isSatisfied(msg("a:A", null)));
        assertTrue(copy.isSatisfied(msg("b:B", doc(new Object[][] { { "ok", "yes" } }))));
        assertFalse(copy.isSatisfied(msg("b:B", doc(new Object[][] { { "ok", "no" } }))));
        // A message of a type not listed fails, and an unknown factory name yields null.
        assertFalse(copy.isSatisfied(msg("c:C", null)));
        assertNull(ConditionFactory.getInstance("other"));
    }
}
