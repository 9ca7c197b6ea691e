/*
 * Runs flow definitions, built as Values trees, through FlowRoot, FlowState and FlowMap. Small
 * builders assemble node descriptions keyed by type and nodes, and FLOW is one root covering
 * branch, labeled branch, loop, map set/copy/delete, invoke, retry and exit. ns() registers Upper
 * in the current DNamespace before each run so INVOKE can find test.flow:upper. Tests run flows
 * whole or step by step, reload them from stored Values and IData forms, and check map-copy rules
 * on nested arrays directly. Paths read /name;type;dim, where the pipelines show 1;0 holding a
 * String, 1;1 a String[] and 2;1 an IData[].
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.sim.DNamespace;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

class FlowStateTest
{
    /** A service of the test namespace: puts the upper-cased "name" under "upper". */
    static class Upper extends NSService
    {
        /**
         * Static counter shared by every instance and test. The transformer test compares values
         * before and after a run, so the starting value does not matter.
         */
        static int calls;

        Upper()
        {
            // Registered under the name test.flow:upper, which the INVOKE nodes use.
            super(DNamespace.current(), null, NSName.create("test.flow:upper"), NSServiceType.create("java", "unknown"));
        }

        /**
         * Delegates to the IData form, which accepts a Values directly; the result is cast back
         * because that form returns its input.
         */
        public Values invoke(Values in)
        {
            return (Values)invoke((IData)in);
        }

        /**
         * Works on the pipeline in place and returns it. A missing name throws
         * IllegalArgumentException, which the failure test expects to see as the flow's error.
         */
        public IData invoke(IData in)
        {
            calls++;
            IDataCursor c = in.getCursor();
            String s = IDataUtil.getString(c, "name");
            if (s == null)
                throw new IllegalArgumentException("no name");
            IDataUtil.put(c, "upper", s.toUpperCase());
            c.destroy();
            return in;
        }
    }

    static Values v(Object[][] o)
    {
        return new Values(o);
    }

    static Values set(String field, String data)
    {
        // Builds a MAPSET for field with data as its input. setVariables(true) makes %name%
        // references in the data take pipeline values, as "Hello %name%" becoming "Hello Bob"
        // shows.
        FlowMapSet s = new FlowMapSet(v(new Object[][] {{"field", field}}));
        s.setInput(data);
        s.setVariables(true);
        return s.getValues();
    }

    /**
     * A MAP node holding the given steps. seq adds a label, which a branch matches against its
     * switch value or, with evaluate-labels, evaluates as a condition; root wraps the top level.
     */
    static Values map(Values... steps)
    {
        return v(new Object[][] {{"type", "MAP"}, {"nodes", steps}});
    }

    static Values seq(String label, Values... steps)
    {
        return v(new Object[][] {{"type", "SEQUENCE"}, {"label", label}, {"nodes", steps}});
    }

    static Values root(Values... steps)
    {
        return v(new Object[][] {{"type", "ROOT"}, {"nodes", steps}});
    }

    static IData pipe(Object[][] o)
    {
        IData p = IDataFactory.create();
        IDataCursor c = p.getCursor();
        // insertAfter adds the pairs in the order given, so keys appear in the pipeline in that
        // order.
        for (int i = 0; i < o.length; i++)
            c.insertAfter((String)o[i][0], o[i][1]);
        c.destroy();
        return p;
    }

    /**
     * Trace with input(): kind=a picks sequence a, so picked=A, and n=42 makes the label %n% > 10
     * true, so size=big. The loop over x and y fills outs with "item x" and "item y". The map sets
     * greeting, copies name to doc/who and deletes junk, then Upper adds upper=BOB and RETRY runs
     * its map once, setting tried. The SUCCESS exit from $flow ends the flow before the last map,
     * so after is never set.
     */
    static final Values FLOW = root(
        v(new Object[][] {{"type", "BRANCH"}, {"switch", "/kind;1;0"}, {"nodes", new Values[] {
            seq("a", map(set("/picked;1;0", "A"))), seq("$default", map(set("/picked;1;0", "other")))}}}),
        v(new Object[][] {{"type", "BRANCH"}, {"evaluate-labels", "true"}, {"nodes", new Values[] {
            seq("%n% > 10", map(set("/size;1;0", "big"))), seq("$default", map(set("/size;1;0", "small")))}}}),
        v(new Object[][] {{"type", "LOOP"}, {"in-array", "/items;1;1"}, {"out-array", "/outs;1;1"}, {"nodes", new Values[] {
            map(set("/outs;1;0", "item %items%"))}}}),
        map(set("/greeting;1;0", "Hello %name%"),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/name;1;0"}, {"to", "/doc;2;0/who;1;0"}}),
            v(new Object[][] {{"type", "MAPDELETE"}, {"field", "/junk;1;0"}})),
        v(new Object[][] {{"type", "INVOKE"}, {"service", "test.flow:upper"}}),
        v(new Object[][] {{"type", "RETRY"}, {"count", "2"}, {"nodes", new Values[] {map(set("/tried;1;0", "yes"))}}}),
        v(new Object[][] {{"type", "EXIT"}, {"from", "$flow"}, {"signal", "SUCCESS"}}),
        map(set("/after;1;0", "never")));

    static Namespace ns()
    {
        // Puts an Upper node into the shared current DNamespace before returning that namespace,
        // so every flow run can resolve the service.
        DNamespace.current().putNode(new Upper());
        return DNamespace.current();
    }

    static IData input()
    {
        // kind and n drive the two branches, junk is the target of the delete, and items is the
        // loop's in-array.
        return pipe(new Object[][] {{"name", "Bob"}, {"kind", "a"}, {"n", "42"}, {"junk", "x"},
                                    {"items", new String[] {"x", "y"}}});
    }

    static void assertRan(IData out)
    {
        IDataCursor c = out.getCursor();
        assertEquals("A", IDataUtil.getString(c, "picked"));
        assertEquals("big", IDataUtil.getString(c, "size"));
        assertArrayEquals(new String[] {"item x", "item y"}, IDataUtil.getStringArray(c, "outs"));
        assertEquals("Hello Bob", IDataUtil.getString(c, "greeting"));
        assertEquals("Bob", IDataUtil.getString(IDataUtil.getIData(c, "doc").getCursor(), "who"));
        assertNull(IDataUtil.get(c, "junk"));
        assertEquals("BOB", IDataUtil.getString(c, "upper"));
        assertEquals("yes", IDataUtil.getString(c, "tried"));
        assertNull(IDataUtil.get(c, "after"));
        // $iteration must be absent as well, so the loop leaves no counter behind in the pipeline.
        assertNull(IDataUtil.get(c, "$iteration"));
        c.destroy();
    }

    @Test
    void runsAFlow()
    {
        FlowState st = new FlowState(FlowRoot.createRoot(FLOW), ns(), input());
        // A completed run returns null from invoke and leaves getError null.
        assertNull(st.invoke());
        assertNull(st.getError());
        assertRan(st.getPipeline());
    }

    @Test
    void steppingGivesTheSameEnd()
    {
        FlowState st = new FlowState(FlowRoot.createRoot(FLOW), ns(), input());
        // In incremental mode each invoke advances only part of the flow. The loop stops at isDone
        // or after 1000 calls, and more than one call must have been needed.
        st.setIncremental(true);
        int steps = 0;
        while (!st.isDone() && steps < 1000) {
            st.invoke();
            steps++;
        }
        assertTrue(steps > 1);
        assertNull(st.getError());
        assertRan(st.getPipeline());
    }

    @Test
    void storedFormLoadsBack()
    {
        // Rebuilds FLOW from its getValues form. The root has 8 top-level nodes, path 0/1 is the
        // $default sequence of the first branch, and the second top-level node, the
        // label-evaluating branch, reports isCondition.
        FlowRoot r = FlowRoot.createRoot(FlowRoot.createRoot(FLOW).getValues());
        assertEquals(8, r.getNodeCount());
        assertEquals("SEQUENCE", r.getNode("0/1").getFlowType());
        assertEquals("$default", r.getNode("0/1").getName());
        assertTrue(r.getNodeAt(1).isCondition());
        FlowState st = new FlowState(r, ns(), input());
        st.invoke();
        assertRan(st.getPipeline());

        // the IData form keeps a map set's value as it is
        st = new FlowState(FlowRoot.createRoot(FlowRoot.createRoot(FLOW).getAsData()), ns(), input());
        st.invoke();
        assertRan(st.getPipeline());
    }

    @Test
    void aNotifyStepsSavedStateRestoresItsPaths()
    {
        // The label, input path and flowId path pass through getStateValues into a notify step
        // built from empty Values, and come back from getIntputPath, getFlowIdPath and getName.
        FlowNotify n = new FlowNotify(v(new Object[][] {{"label", "tell"}, {"input", "/doc;2;0"}, {"flowId", "/id;1;0"}}));
        FlowNotify restored = new FlowNotify(new Values());
        restored.setStateValues(n.getStateValues());
        assertEquals("/doc;2;0", restored.getIntputPath());
        assertEquals("/id;1;0", restored.getFlowIdPath());
        assertEquals("tell", restored.getName());
    }

    @Test
    void aLoopKeepsTheCallersOutArrayAndCollectsMixedResults()
    {
        FlowState st = new FlowState(FlowRoot.createRoot(root(v(new Object[][] {{"type", "LOOP"}, {"in-array", "/items;1;1"},
            {"out-array", "/outs;1;1"}, {"nodes", new Values[] {map(set("/outs;1;0", "item %items%"))}}}))),
            ns(), pipe(new Object[][] {{"items", new String[0]}, {"outs", new String[] {"kept"}}}));
        st.invoke();
        assertArrayEquals(new String[] {"kept"}, IDataUtil.getStringArray(st.getPipeline().getCursor(), "outs"));

        // With type 3 the in-array holds an IData and a String. Each element is copied into outs,
        // and the collected array must keep both kinds.
        st = new FlowState(FlowRoot.createRoot(root(v(new Object[][] {{"type", "LOOP"}, {"in-array", "/items;3;1"},
            {"out-array", "/outs;3;1"}, {"nodes", new Values[] {map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/items;3;0"}, {"to", "/outs;3;0"}}))}}}))),
            ns(), pipe(new Object[][] {{"items", new Object[] {IDataFactory.create(), "s"}}}));
        st.invoke();
        Object[] outs = (Object[])IDataUtil.get(st.getPipeline().getCursor(), "outs");
        assertTrue(outs[0] instanceof IData);
        assertEquals("s", outs[1]);
    }

    @Test
    void aFailingStepStopsTheFlowWithItsError()
    {
        FlowState st = new FlowState(FlowRoot.createRoot(root(
            v(new Object[][] {{"type", "INVOKE"}, {"service", "test.flow:upper"}}),
            map(set("/after;1;0", "never")))), ns(), IDataFactory.create());
        st.invoke();
        assertTrue(st.getError() instanceof IllegalArgumentException);
        // The empty pipeline has no name, so Upper fails at the first top-level node, path "0".
        // The map after it never runs.
        assertEquals("0", st.getExceptionPath());
        assertNull(IDataUtil.get(st.getPipeline().getCursor(), "after"));

        st = new FlowState(FlowRoot.createRoot(root(
            v(new Object[][] {{"type", "EXIT"}, {"from", "$flow"}, {"signal", "FAILURE"}, {"failure-message", "bad %name%"}}))),
            ns(), pipe(new Object[][] {{"name", "Bob"}}));
        st.invoke();
        // The FAILURE exit's failure-message has %name% filled from the pipeline, giving "bad Bob"
        // as the error message.
        assertEquals("bad Bob", st.getError().getMessage());

        st = new FlowState(FlowRoot.createRoot(root(
            v(new Object[][] {{"type", "INVOKE"}, {"service", "test.flow:nosuch"}}))), ns(), IDataFactory.create());
        st.invoke();
        // An unknown service fails the flow with a message naming it.
        assertTrue(st.getError().getMessage().contains("test.flow:nosuch"));
    }

    @Test
    void aSequenceOnSuccessStopsAtTheFirstChildThatWorks()
    {
        // With exit-on SUCCESS, the first INVOKE fails on the empty pipeline without failing the
        // flow. The map sets name=Ann and the sequence goes on. The second INVOKE succeeds with
        // upper=ANN and ends the sequence, so last is never set.
        FlowState st = new FlowState(FlowRoot.createRoot(root(
            v(new Object[][] {{"type", "SEQUENCE"}, {"exit-on", "SUCCESS"}, {"nodes", new Values[] {
                v(new Object[][] {{"type", "INVOKE"}, {"service", "test.flow:upper"}}),
                map(set("/name;1;0", "Ann")),
                v(new Object[][] {{"type", "INVOKE"}, {"service", "test.flow:upper"}}),
                map(set("/last;1;0", "x"))}}}))), ns(), IDataFactory.create());
        st.invoke();
        assertNull(st.getError());
        IDataCursor c = st.getPipeline().getCursor();
        assertEquals("ANN", IDataUtil.getString(c, "upper"));
        assertNull(IDataUtil.get(c, "last"));
    }

    @Test
    void aMapRunsOnItsOwn()
    {
        FlowMap m = new FlowMap(map(set("/greeting;1;0", "Hi %name%"),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/list;2;1/a;1;0"}, {"to", "/out;2;1/b;1;0"}}),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/list;2;1/a;1;0"}, {"to", "/list;2;1/c;1;0"}})));
        // FlowMap runs without a FlowState once init is called with a null namespace.
        m.init((Namespace)null);
        IData p = pipe(new Object[][] {{"name", "Ann"}, {"list", new IData[] {
            pipe(new Object[][] {{"a", "1"}}), pipe(new Object[][] {{"a", "2"}})}}});
        // The second copy writes list[i]/a to out[i]/b, building out as an IData[] with one
        // element per list entry. The third writes c inside each list element itself.
        m.invoke(p);
        IDataCursor c = p.getCursor();
        assertEquals("Hi Ann", IDataUtil.getString(c, "greeting"));
        IData[] out = IDataUtil.getIDataArray(c, "out");
        assertEquals("2", IDataUtil.getString(out[1].getCursor(), "b"));
        assertEquals("1", IDataUtil.getString(IDataUtil.getIDataArray(c, "list")[0].getCursor(), "c"));
    }

    @Test
    void aCopyIntoADocumentTableStoresTheTable()
    {
        FlowMap m = new FlowMap(map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/t;2;2"}, {"to", "/u;2;2"}}),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/d;2;0"}, {"to", "/w;2;2"}})));
        m.init((Namespace)null);
        IData d = pipe(new Object[][] {{"a", "1"}});
        IData[][] t = {{d}};
        IData p = pipe(new Object[][] {{"t", t}, {"d", d}});
        m.invoke(p);
        IDataCursor c = p.getCursor();
        // assertSame shows the source table object itself is stored under u. The single document
        // copied to the ;2;2 target w becomes element [0][0] of a new table.
        assertSame(t, IDataUtil.get(c, "u"));
        assertSame(d, ((IData[][])IDataUtil.get(c, "w"))[0][0]);
    }

    @Test
    void aCopyBetweenNestedArraysOfUnequalLengthsIsRefused()
    {
        FlowMap m = new FlowMap(map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/list;2;1/a;1;1"}, {"to", "/out;2;1/a;1;1"}}),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/list;2;1/rows;2;1/v;1;0"}, {"to", "/out;2;1/rows;2;1/v;1;0"}}),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/list;2;1/c;1;1"}, {"to", "/out;2;1/c;1;1"}}),
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/list;2;1/t;1;2"}, {"to", "/out;2;1/t;1;2"}})));
        m.init((Namespace)null);
        IData[] list = new IData[3];
        // Element i gets a and rows of lengths 2, 0, 2, t with 3, 1, 2 rows, and c with one entry.
        // Only c has the same length in every element, so only its copy reaches out; a, rows and t
        // are absent from out[0].
        for (int i = 0; i < 3; i++) {
            String[] a = new String[(i == 1) ? 0 : 2];
            IData[] rows = new IData[a.length];
            for (int j = 0; j < a.length; j++)
                rows[j] = pipe(new Object[][] {{"v", a[j] = i + "." + j}});
            String[][] t = new String[new int[] {3, 1, 2}[i]][];
            for (int j = 0; j < t.length; j++)
                t[j] = new String[] {"t" + i, "" + j};
            list[i] = pipe(new Object[][] {{"a", a}, {"rows", rows}, {"c", new String[] {"c" + i}}, {"t", t}});
        }
        IData p = pipe(new Object[][] {{"list", list}});
        m.invoke(p);
        IData[] out = IDataUtil.getIDataArray(p.getCursor(), "out");
        assertEquals(3, out.length);
        assertArrayEquals(new String[] {"c2"}, IDataUtil.getStringArray(out[2].getCursor(), "c"));
        assertNull(IDataUtil.get(out[0].getCursor(), "a"));
        assertNull(IDataUtil.get(out[0].getCursor(), "rows"));
        assertNull(IDataUtil.get(out[0].getCursor(), "t"));
    }

    @Test
    void aCopyIntoNestedArraysOfUnequalLengthsKeepsTheirRecords()
    {
        FlowMap m = new FlowMap(map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;1"}, {"to", "/list;2;1/rows;2;1/v;1;0"}})));
        m.init((Namespace)null);
        // The rows arrays have lengths 2 and 1 while s has two entries. The copy must not shrink
        // or replace them: list[0] keeps two rows with k=b in the second, and list[1] keeps its
        // record k=c.
        IData[] list = {pipe(new Object[][] {{"rows", new IData[] {pipe(new Object[][] {{"k", "a"}}), pipe(new Object[][] {{"k", "b"}})}}}),
                        pipe(new Object[][] {{"rows", new IData[] {pipe(new Object[][] {{"k", "c"}})}}})};
        m.invoke(pipe(new Object[][] {{"s", new String[] {"1", "2"}}, {"list", list}}));
        IData[] rows = IDataUtil.getIDataArray(list[0].getCursor(), "rows");
        assertEquals(2, rows.length);
        assertEquals("b", IDataUtil.getString(rows[1].getCursor(), "k"));
        assertEquals("c", IDataUtil.getString(IDataUtil.getIDataArray(list[1].getCursor(), "rows")[0].getCursor(), "k"));
    }

    @Test
    void aCopyTooShortForOneBlockLeavesTheTargetsAsTheyAre() throws Exception
    {
        IData[] list = {pipe(new Object[][] {{"v", "a"}}), pipe(new Object[][] {{"v", "b"}})};
        IData p = pipe(new Object[][] {{"s", new String[0]}, {"list", list}});
        // An empty s copied into list/v must leave the existing v values in place.
        MapCopyFactory.create(MapWmPathInfo.create("/s;1;1"), MapWmPathInfo.create("/list;2;1/v;1;0")).copy(p, p);
        assertEquals("b", IDataUtil.getString(list[1].getCursor(), "v"));

        // Takes processor 1 of the parsed path and passes it as both the source and the target
        // processor. setData with an empty IData[] must leave list[0]'s v untouched.
        WmPathItemProcessor v = MapWmPathInfo.create("/list;2;1/v;1;0").getItemProcessors()[1];
        MapWmPathUtil.setData(list, v, new IData[0], v, true, null);
        assertEquals("a", IDataUtil.getString(list[0].getCursor(), "v"));

        // A 1×2 source table copied onto an existing 1×3 target row must leave t[0] as a, b, c.
        String[][] t = {{"a", "b", "c"}};
        list[0] = pipe(new Object[][] {{"t", t}});
        p = pipe(new Object[][] {{"src", new IData[] {pipe(new Object[][] {{"s", new String[][] {{"1", "2"}}}})}}, {"list", new IData[] {list[0]}}});
        MapCopyFactory.create(MapWmPathInfo.create("/src;2;1/s;1;2"), MapWmPathInfo.create("/list;2;1/t;1;2")).copy(p, p);
        assertArrayEquals(new String[] {"a", "b", "c"}, t[0]);
    }

    @Test
    void aPutNodeBuildsAMissingArrayStep()
    {
        IData p = IDataFactory.create();
        // rows[1] names the second element of a rows array that does not exist yet. putNode must
        // build it, so getNode reads row1 back.
        IDataWmPathProcessor.putNode(p, "row1", "/ship;2;0/rows[1];2;1/v;1;0");
        assertEquals("row1", IDataWmPathProcessor.getNode(p, "/ship;2;0/rows[1];2;1/v;1;0"));
    }

    @Test
    void aTransformerRunsItsServiceBetweenItsMaps()
    {
        // Runs twice, once with an output map copying upper to big (k=0) and once with an empty
        // output map (k=1). The service must run exactly once each time, and big is set only when
        // the output map copies it.
        for (int k = 0; k < 2; k++) {
            Values in = v(new Object[][] {{"type", "MAP"}, {"mode", "INVOKEINPUT"}, {"nodes", new Values[] {
                v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/name;1;0"}, {"to", "/name;1;0"}})}}});
            Values out = v(new Object[][] {{"type", "MAP"}, {"mode", "INVOKEOUTPUT"}, {"nodes", (k == 0)
                ? new Values[] {v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/upper;1;0"}, {"to", "/big;1;0"}})}
                : new Values[0]}});
            // MAPINVOKE runs test.flow:upper between its INVOKEINPUT map, which copies name onto
            // itself, and its INVOKEOUTPUT map.
            FlowState st = new FlowState(FlowRoot.createRoot(root(map(v(new Object[][] {{"type", "MAPINVOKE"},
                {"service", "test.flow:upper"}, {"nodes", new Values[] {in, out}}})))), ns(), pipe(new Object[][] {{"name", "Bob"}}));
            int before = Upper.calls;
            st.invoke();
            assertEquals(before + 1, Upper.calls);
            assertEquals((k == 0) ? "BOB" : null, IDataUtil.getString(st.getPipeline().getCursor(), "big"));
        }
    }

    @Test
    void aTransformerOutputMapMayHoldASetBesideItsCopies()
    {
        Values in = v(new Object[][] {{"type", "MAP"}, {"mode", "INVOKEINPUT"}, {"nodes", new Values[] {
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/name;1;0"}, {"to", "/name;1;0"}})}}});
        // The output map holds a MAPSET after its copy. The transformer must still run without
        // error and deliver big=BOB.
        Values out = v(new Object[][] {{"type", "MAP"}, {"mode", "INVOKEOUTPUT"}, {"nodes", new Values[] {
            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/upper;1;0"}, {"to", "/big;1;0"}}), set("/tag;1;0", "done")}}});
        FlowState st = new FlowState(FlowRoot.createRoot(root(map(v(new Object[][] {{"type", "MAPINVOKE"},
            {"service", "test.flow:upper"}, {"nodes", new Values[] {in, out}}})))), ns(), pipe(new Object[][] {{"name", "Bob"}}));
        st.invoke();
        assertNull(st.getError());
        assertEquals("BOB", IDataUtil.getString(st.getPipeline().getCursor(), "big"));
    }

    @Test
    void aMapDropsAnInvalidCopyWhereverItStands()
    {
        // Copying the String list /a;1;1 into the document /b;2;0 is dropped at init, leaving one
        // node. The valid copy of s to t still runs.
        FlowMap m = new FlowMap(map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/a;1;1"}, {"to", "/b;2;0"}}),
                                    v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;0"}, {"to", "/t;1;0"}})));
        m.init((Namespace)null);
        assertEquals(1, m.getNodeCount());
        IData p = pipe(new Object[][] {{"a", new String[] {"x"}}, {"s", "S"}});
        m.invoke(p);
        assertNull(IDataUtil.get(p.getCursor(), "b"));
        assertEquals("S", IDataUtil.getString(p.getCursor(), "t"));
    }

    @Test
    void aMapDropsASetWhoseFieldDoesNotParse()
    {
        // A set with an empty field path is dropped at init, and the next set still applies.
        FlowMap m = new FlowMap(map(set("", "lost"), set("/ok;1;0", "yes")));
        m.init((Namespace)null);
        IData p = IDataFactory.create();
        m.invoke(p);
        assertEquals("yes", IDataUtil.getString(p.getCursor(), "ok"));
    }

    @Test
    void aMapKeepsAConditionalCopyBesideOverlappingOnes()
    {
        Values cond = v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;0"}, {"to", "/c;1;0"}, {"condition", "%go% = 'yes'"}});
        // The unconditional copies to t as a String and to t/u inside a document overlap, so one
        // of them is dropped at init. The conditional copy to c is kept, giving 2 nodes, and with
        // go=yes it sets c.
        FlowMap m = new FlowMap(map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;0"}, {"to", "/t;1;0"}}), cond,
                                    v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;0"}, {"to", "/t;2;0/u;1;0"}})));
        m.init((Namespace)null);
        assertEquals(2, m.getNodeCount());
        IData p = pipe(new Object[][] {{"s", "S"}, {"go", "yes"}});
        m.invoke(p);
        assertEquals("S", IDataUtil.getString(p.getCursor(), "c"));

        // Here the overlapping copy is itself conditional, and both nodes stay.
        m = new FlowMap(map(v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;0"}, {"to", "/a;1;0"}}),
                            v(new Object[][] {{"type", "MAPCOPY"}, {"from", "/s;1;0"}, {"to", "/a;2;0/b;2;0/c;1;0"}, {"condition", "%go% = 'yes'"}})));
        m.init((Namespace)null);
        assertEquals(2, m.getNodeCount());
    }
}
