/*
 * Runs a WorkerSequence of simple adding workers and checks chaining, editing, copying and source
 * handling through a summed trace header. AddWorker duplicates its input and adds its "Step" to
 * Trace:Total on every trace, so the final total shows which workers ran and in what order. input
 * builds a two-trace ensemble with Total 0, and total reads trace 1. The interactive test chains,
 * reorders, removes, configures and copies workers. The processing test covers a source worker,
 * missing input and refused calls. Exception log counts are compared to separate expected failures
 * from unexpected ones.
 */
package com.SoldeBex.ensemble.worker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Windows.survey.geometry.GeometryField;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class WorkerSequenceRunTest {

    /** Adds its "Step" parameter to Trace:Total of a copy of the ensemble. */
    public static class AddWorker extends EnsembleWorker {
        /**
         * Last output of compute, handed on by createResult; null until the first run, which keeps
         * index 0 invalid before then.
         */
        protected TraceEnsemble result;
        /**
         * Counts compute calls so a test can prove a worker was skipped, either because it is off
         * or because it is the source.
         */
        public int runs = 0;

        public AddWorker() { }

        /**
         * The flag goes into paused; the processing test passes true for the worker it expects
         * appendWorker to treat as the source and put first.
         */
        public AddWorker(int step, boolean source) throws Exception {
            parameters.setInt("Step", step);
            paused = source;
        }

        public boolean isValid() { return true; }
        public JComponent createPanel() { return null; }
        public void init() { }
        protected void compute(TraceEnsemble ensemble) throws Exception {
            runs++;
            // Working on a duplicate leaves the caller's ensemble untouched, which the tests check
            // with total(in) staying 0.
            result = ensemble.duplicate();
            int total = result.getHeaders().addEntry("Trace", "Total", DataType.Int);
            for (int k = 0; k < result.getUsedTraceCount(); k++)
                result.getTrace(k).getHeader().setInt(total,
                    result.getTrace(k).getHeader().getInt(total) + parameters.getInt("Step"));
        }
        public String getWorkerName() {
            // getIntOrDefault may throw, so the name falls back to "Add"; the copy test uses
            // "Add1000" to tell which worker sits where.
            try { return "Add" + parameters.getIntOrDefault("Step", 0); } catch (Exception e) { return "Add"; }
        }
        public int getInputCount() { return 1; }
        /**
         * Only index 0 exists, and only once compute has produced a result.
         */
        public boolean isValidIndex(int index) { return index == 0 && result != null; }
        public String getNameForIndex(int index) { return "out"; }
        public void process() { }
        public TraceEnsemble createResult(int ensembleIndex) { return result; }
    }

    static TraceEnsemble input() throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        e.getHeaders().addEntry("Trace", "Total", DataType.Int);
        e.acquireTrace();
        e.acquireTrace();
        return e;
    }

    static int total(TraceEnsemble e) throws Exception {
        return e.getTrace(1).getHeader().getInt(e.getHeaders().indexOf("Trace", "Total"));
    }

    @Test
    void interactiveSequenceChainsWorkersAndEdits() throws Exception {
        // Baseline so the end of the test can show that nothing was reported.
        int errors = ExceptionLog.getInstance().getTotalCount();
        WorkerSequence seq = new WorkerSequence(WorkerSequence.SequenceType.Interactive);
        AddWorker a = new AddWorker(1, false), b = new AddWorker(10, false), c = new AddWorker(100, false);
        seq.appendWorker(a);
        seq.appendWorker(b);
        seq.appendWorker(c);
        assertTrue(seq.isModified());
        // Appended workers share the sequence's state object as their settings.
        assertSame(seq.state, b.settings);
        // With c off the chain is 0 + 1 + 10 = 11, and c.runs stays 0.
        c.workerTurnedOn = false;
        TraceEnsemble in = input();
        TraceEnsemble out = seq.processData(in);
        assertEquals(11, total(out));
        assertSame(out, seq.state.outputData);
        assertEquals(0, total(in));
        assertEquals(0, c.runs);

        // c moves from 2 up to 1 and back to 2; removing index 0 then drops a, leaving b and c.
        seq.setSelectedIndex(2);
        seq.moveUp();
        assertSame(c, seq.getWorker(1));
        seq.moveDown();
        assertSame(c, seq.getWorker(2));
        seq.setSelectedIndex(0);
        seq.removeCurrent();
        assertEquals(2, seq.count());
        assertSame(b, seq.getWorker(0));

        // Pick plane and time limits set on the sequence reach each worker's dialog, lowerLimit
        // and upperLimit, and the pick plane also reaches workers appended later.
        seq.setPickPlane(GeometryField.Receiver);
        seq.setStartTime(5);
        seq.setEndTime(900);
        assertEquals(GeometryField.Receiver, b.dialog);
        assertEquals(5, c.lowerLimit);
        assertEquals(900, c.upperLimit);
        AddWorker late = new AddWorker(1000, false);
        seq.appendWorker(late);
        assertEquals(GeometryField.Receiver, late.dialog);            // kept for later workers

        // copy(true) keeps only enabled workers, as new instances: b and late give 10 + 1000 =
        // 1010, while copy(false) keeps all three.
        WorkerSequence active = seq.copy(true);                       // c is off
        assertEquals(2, active.count());
        assertNotSame(b, active.getWorker(0));
        assertEquals("Add1000", active.getWorker(1).getWorkerName());
        assertEquals(1010, total(active.processData(input())));
        assertEquals(3, seq.copy(false).count());
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void processingSequenceStartsAfterTheSource() throws Exception {
        WorkerSequence seq = new WorkerSequence(WorkerSequence.SequenceType.Processing);
        AddWorker add = new AddWorker(3, false), source = new AddWorker(7, true);
        seq.appendWorker(add);
        // With no source present, processSequence leaves the output null.
        seq.processSequence();                                        // no source yet: nothing runs
        assertNull(seq.state.outputData);
        // Although appended last, the source is placed at index 0.
        seq.appendWorker(source);                                     // the source goes first
        assertSame(source, seq.getWorker(0));
        assertTrue(seq.hasSource());
        seq.processSequence();                                        // no input yet
        assertNull(seq.state.outputData);
        TraceEnsemble in = input();
        seq.state.inputData = in;
        // With input set, the run skips the source and applies only add: total 3, source.runs 0,
        // input still 0.
        seq.processSequence();
        assertEquals(3, total(seq.state.outputData));
        assertEquals(0, source.runs);
        assertEquals(0, total(in));

        // a second source is refused with a message box: not exercised here (modal dialog)
        int errors = ExceptionLog.getInstance().getTotalCount();
        // processData on a processing sequence throws and logs exactly one exception.
        assertThrows(Exception.class, () -> seq.processData(input()));
        assertEquals(errors + 1, ExceptionLog.getInstance().getTotalCount());
        // An empty interactive sequence gives no output even when it has input.
        WorkerSequence inter = new WorkerSequence(WorkerSequence.SequenceType.Interactive);
        inter.state.inputData = in;
        inter.processSequence();
        assertNull(inter.state.outputData);
        add.workerTurnedOn = false;
        // run on a worker that is switched off throws.
        assertThrows(Exception.class, () -> add.run(in));
    }
}
