/*
 * Tests three ensemble helpers on small synthetic gathers. TraceGrouping splits a gather into
 * labelled groups: all traces, fixed-size runs, or one group per value of an integer header.
 * NearestStackThread sums, into each target trace, the source traces whose receivers lie within a
 * distance, and records the fold in a header. StyleTable and HeaderDictionary handle pick names
 * carrying the FBP_ prefix. Each test compares the exception log count before and after, so that
 * logged but unthrown errors show up.
 */
package com.SoldeBex.ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Windows.markers.MarkerShape;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

class GroupingStackStyleTest {

    /** Traces at the given receiver eastings (northing 0), shot at origin, each of 6 samples equal to value[k]. */
    static TraceEnsemble gather(double[] x, float[] value) throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        // All six coordinate headers are declared as Double, but only receiver easting is given a
        // value below.
        String[] cats = {"Shot", "Receiver"};
        for (String c : cats)
            for (String n : new String[] {"Easting", "Northing", "Elevation"})
                e.getHeaders().addEntry(c, n, DataType.Double);
        int rx = e.getHeaders().indexOf("Receiver", "Easting");
        for (int k = 0; k < x.length; k++) {
            EnsembleTrace t = e.acquireTrace();
            t.getHeader().setDouble(rx, x[k]);
            float[] s = new float[6];
            java.util.Arrays.fill(s, value[k]);
            // Six valid samples at a 4 ms interval, all equal to value[k], so any stacked sample
            // shows the sum directly.
            t.getTraceData().setSamples(s, 6);
            t.getTraceData().setSampleInterval(4);
        }
        return e;
    }

    @Test
    void groupNoneByCountAndByHeader() throws Exception {
        // 25 traces, all at easting 0 with zero samples; only their grouping headers matter here.
        TraceEnsemble e = gather(new double[25], new float[25]);
        TraceOps.fillLinearIntHeader(e, "Receiver", "LineNumber", 0, 1, 0);
        // The second fill overwrites LineNumber from trace 10 on, giving 10 traces with 1 and 15
        // with 2, as the labels below expect.
        TraceOps.fillLinearIntHeader(e, "Receiver", "LineNumber", 10, 2, 0);
        TraceGrouping g = new TraceGrouping();
        g.groupNone();
        // Without a gather, groupNone leaves the group list empty rather than failing.
        assertTrue(g.groups.isEmpty());                               // no gather yet
        g.setGather(e);
        g.groupNone();
        assertEquals("All traces", g.getLabel(0));
        // The single group holds the gather itself, not a copy.
        assertSame(e, g.groups.get(0).gather);
        // With a group size of 10, 25 traces make groups 1-10, 11-20 and 21-25; labels are 1-based
        // inclusive ranges.
        g.groupByCount(3);                                            // clamped to 10
        assertEquals("Count", g.description);
        assertEquals(3, g.groups.size());
        assertEquals("21-25", g.getLabel(2));
        assertEquals(5, g.groups.get(2).gather.getUsedTraceCount());
        g.groupByHeader("Receiver", "LineNumber");
        assertEquals("Receiver:LineNumber", g.description);
        // The label is the key, two spaces, then the trace count in parentheses.
        assertEquals("1  (10)", g.getLabel(0));
        assertEquals("2  (15)", g.getLabel(1));
        assertEquals(2, g.groups.get(1).key);
        int errors = ExceptionLog.getInstance().getTotalCount();
        // An index past the groups returns "error" and logs exactly one exception instead of
        // throwing.
        assertEquals("error", g.getLabel(5));
        assertEquals(errors + 1, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void nearestTracesAreStackedPerBin() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        TraceEnsemble target = gather(new double[] {0, 3000, 9000}, new float[3]);
        NearestStackThread st = new NearestStackThread();
        st.gather = target;
        // Source receivers at 0 and 10 fall within 1000 of the target at 0; the one at 5000 is
        // near no target.
        st.gathers.add(gather(new double[] {0, 10, 5000}, new float[] {1, 2, 100}));
        st.gathers.add(gather(new double[] {3000}, new float[] {4}));
        st.threadCount = 2;
        st.maxDistance = 1000;
        st.nearestCount = 5;
        st.runParallel();
        int fold = target.getHeaders().indexOf("Trace", "DAF_Fold");
        // A fold of 2 with sample value 3 = 1 + 2 shows the traces are summed, not averaged.
        assertEquals(2, target.getTrace(0).getHeader().getInt(fold));  // 1 + 2 from the first bin
        assertEquals(1, target.getTrace(1).getHeader().getInt(fold));  // 4 from the second bin
        // 9000 has no source within 1000, so fold is 0 and the samples stay zero.
        assertEquals(0, target.getTrace(2).getHeader().getInt(fold));  // nothing within 1000
        assertEquals(3f, target.getTrace(0).getTraceData().get(0), 1e-5);
        assertEquals(3f, target.getTrace(0).getTraceData().get(4), 1e-5);
        assertEquals(4f, target.getTrace(1).getTraceData().get(2), 1e-5);
        assertEquals(0f, target.getTrace(2).getTraceData().getMaxAbs());
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());

        TraceEnsemble one = gather(new double[] {0}, new float[1]);
        st = new NearestStackThread();
        st.gather = one;
        // Sources at distances 10, 0 and 20 carry 2, 1 and 3; the stacked value 1 shows that the
        // zero-distance trace alone is used, not the first listed.
        st.gathers.add(gather(new double[] {10, 0, 20}, new float[] {2, 1, 3}));
        st.nearestCount = 1;                                        // only the closest trace
        st.runParallel();
        assertEquals(1f, one.getTrace(0).getTraceData().get(1), 1e-5);
    }

    @Test
    void pickStylesAndPickHeaders() throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        // getCache hands out the ensemble's one StyleTable, the same instance on every call.
        StyleTable styles = e.getCache();
        assertSame(styles, e.getCache());
        styles.addName("FBP_User");
        styles.addName("Offset");                                    // only FBP_ names are listed
        // Adding a name differing only in case does not make a second entry, and the removeName
        // below also ignores case.
        styles.addName("FBP_USER");                                  // same name, ignoring case
        assertTrue(styles.hasName("fbp_user"));
        assertFalse(styles.hasName("Offset"));
        styles.removeName("FBP_user");
        assertFalse(styles.hasName("FBP_User"));
        styles.setStyle("FBP_User", Color.BLUE, 5, MarkerShape.Plus);
        StyleTable.Style s = styles.styleFor("fbp_user");
        assertEquals(Color.BLUE, s.color);
        assertEquals(5, s.size);
        assertEquals(MarkerShape.Plus, s.shape);
        // An unknown name gets a fresh default style (red X), which raises the count to 2.
        StyleTable.Style d = styles.styleFor("FBP_Back1");           // new default style
        assertEquals(Color.RED, d.color);
        assertEquals(MarkerShape.X, d.shape);
        assertEquals(2, styles.styleCount());

        e.getHeaders().addEntry("Trace", "FBP_User", DataType.Float);
        e.getHeaders().addEntry("Trace", "Offset", DataType.Double);
        e.getHeaders().addEntry("Shot", "FBP_Shot", DataType.Float);
        // The lowercase category "trace" still matches. FBP_Shot is left out for being a Shot
        // header, and Offset for lacking the prefix. FBP_Back1 is listed first even though it was
        // added last.
        e.getHeaders().addEntry("trace", "FBP_Back1", DataType.Float);
        assertEquals(List.of("FBP_Back1", "FBP_User"), e.getHeaders().traceNames());
        // A newly acquired trace's pick value starts at -9999.
        assertEquals(-9999f, e.acquireTrace().getPick().value);
    }
}
