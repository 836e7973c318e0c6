/*
 * Builds small refraction projects with ProjectCreator from four synthetic shot ensembles and
 * checks what is written to disk. Each test constructs a creator, checks isValid, passes ensembles
 * one at a time to mergeEnsemble and then calls finish. checkProject then reads back the shot and
 * receiver tables, the project description, the grid definition and the conflict file. Home and
 * preferences are redirected to a throwaway folder and a plugin is loaded once for the class.
 * Other tests check that the ExceptionLog total is unchanged, the killed flags written after gain
 * and decimation, and the inputs that stop creation.
 */
package com.SoldeBex.project;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table;
import com.SoldeBex.Data.file.api.HugeTraceTable;
import com.SoldeBex.Data.seismic.SeismicSurvey;
import com.SoldeBex.Data.seismic.SeismicSurveyTest;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.math.GridDefinition;
import com.SoldeBex.util.XmlUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ProjectCreatorTest {
    @TempDir static Path home;
    @TempDir Path canon;
    static final Logger LOG = Logger.getLogger("ProjectCreatorTest");

    /**
     * Points user.home and the preferences root at the temporary folder before PluginManager is
     * first used, so no test reads or writes the real user's settings.
     */
    @BeforeAll
    static void throwAwayHome() {
        System.setProperty("user.home", home.toString());
        System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
        // The build's stand-in plugin is loaded, so mergeEnsemble hands each ensemble to it.
        PluginManager pm = PluginManager.getInstance();
        pm.scanPluginDirectories();
        // Selects whichever plugin name was found first; getPlugin must then be non-null, or every
        // test below fails at setup.
        pm.setSelectedPluginName((String) pm.getPluginNames().get(0));
        pm.loadCurrentPlugin();
        assertNotNull(pm.getPlugin());
    }

    /** Survey of 4 shots, 100 receivers, fold 20: shots 1000..1003 as in-memory ensembles. */
    static List<TraceEnsemble> shots(boolean withFileIds) throws Exception {
        // The survey from SeismicSurveyTest gives 20 traces per shot, so the four shots hold 80
        // traces in all.
        SeismicSurvey s = SeismicSurveyTest.survey();
        List<TraceEnsemble> list = new ArrayList<>();
        // index runs across all ensembles rather than restarting per shot, so the 80 traces get
        // IndexInFile 0 to 79 in order.
        long index = 0;
        for (int id = 1000; id < 1004; id++) {
            TraceEnsemble e = new TraceEnsemble();
            s.fillTraceHeaders(e, id, true);
            if (withFileIds) {
                // Only uncompressed creation requires these two headers; every trace is given
                // FileID 7.
                int f = e.getHeaders().addEntry("Trace", "FileID", DataType.Int);
                int x = e.getHeaders().addEntry("Trace", "IndexInFile", DataType.Long);
                for (int k = 0; k < e.getUsedTraceCount(); k++) {
                    e.getTrace(k).getHeader().setInt(f, 7);
                    e.getTrace(k).getHeader().setLong(x, index++);
                }
            }
            list.add(e);
        }
        return list;
    }

    /**
     * Every project here uses the same settings apart from name, compression and ensembles.
     * isValid is checked before merging, and the creator's messages become the failure text.
     */
    ProjectCreator create(String name, boolean compressed, List<TraceEnsemble> ens) throws Exception {
        ProjectCreator pc = new ProjectCreator(LOG, canon.toString(), name, "Test-Origin!", compressed,
                2000f, 100, 4f, ens.get(0).getHeaders(), true, true, false, 4f);
        assertTrue(pc.isValid(), pc.getMessages().toString());
        for (TraceEnsemble e : ens)
            pc.mergeEnsemble(e);
        pc.finish();
        return pc;
    }

    void checkProject(File dir, long traces) throws Exception {
        for (String f : new String[] {"TraceTable/Trace.data", "TraceTable/Trace.xml", "TraceTable/Trace.csv",
                "TraceTable/Index_ReceiverID.entry", "TraceTable/Index_ShotID.entry", "FileList.xml",
                "ImportedTables/Shot.bin", "ImportedTables/Receiver.bin", "ImportedTables/FileList.bin",
                "GridDefinition3D.xml", "ProjectDescription.xml", "ShotConflicts.xml", "ReceiverConflicts.xml"})
            assertTrue(new File(dir, f).isFile(), "missing " + f);

        // There is one row per shot in merge order, each keeping id 1000 + r and a fold of 20.
        DataTable shots = Table.readBinary(new File(dir, "ImportedTables/Shot.bin").getPath());
        assertEquals(4, shots.getRowCount());
        int id = shots.getColumnIndex("ShotID");
        int fold = shots.getColumnIndex("Fold");
        for (int r = 0; r < 4; r++) {
            assertEquals(1000 + r, shots.getInt(r, id));
            assertEquals(20, shots.getInt(r, fold));
        }
        DataTable receivers = Table.readBinary(new File(dir, "ImportedTables/Receiver.bin").getPath());
        assertEquals(20, receivers.getRowCount());
        int sum = 0;
        for (int r = 0; r < receivers.getRowCount(); r++)
            sum += receivers.getInt(r, receivers.getColumnIndex("Fold"));
        // 20 receivers whose folds add up to 80, which equals 4 shots times 20 traces, so each
        // trace is counted once on the receiver side.
        assertEquals(80, sum);

        ParameterTree desc = new ParameterTree();
        desc.loadFromFile(new File(dir, "ProjectDescription.xml").getPath());
        assertEquals(4, desc.getInt("ShotCount"));
        assertEquals(20, desc.getInt("ReceiverCount"));
        assertEquals(traces, desc.getLong("TraceCount"));
        // The origin given as Test-Origin! is stored without the hyphen and the exclamation mark.
        assertEquals("TestOrigin", desc.getString("Origin"));
        assertEquals("Meters", desc.getString("Units"));
        assertEquals("3D", desc.getString("Dimension"));

        GridDefinition g = new GridDefinition();
        g.loadFromFile(new File(dir, "GridDefinition3D.xml").getPath());
        assertEquals(25.0, g.getInlineSize());
        assertEquals(25.0, g.getCrosslineSize());

        Document conflicts = XmlUtil.parseFile(new File(dir, "ShotConflicts.xml").getPath());
        assertEquals("ImportConflicts", conflicts.getDocumentElement().getTagName());
    }

    @Test
    void plainProjectWritesEveryFile() throws Exception {
        // The shared log count is taken first so the test can require that creation logs no
        // exception.
        int errors = ExceptionLog.getInstance().getTotalCount();
        ProjectCreator pc = create("Plain", false, shots(true));
        File dir = new File(canon.toFile(), "RefractionProjects/Plain.xtref");
        checkProject(dir, 80);
        // An uncompressed project has no Data folder; only the compressed test below expects
        // Data/<name>_data.sgy_wcf.
        assertFalse(new File(dir, "Data").exists());
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void compressedProjectWritesOneRecordPerTrace() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        // These ensembles have no FileID or IndexInFile headers; IndexInFile is found on them
        // after merging.
        List<TraceEnsemble> ens = shots(false);
        create("Packed", true, ens);
        File dir = new File(canon.toFile(), "RefractionProjects/Packed.xtref");
        checkProject(dir, 80);
        File wcf = new File(dir, "Data/Packed_data.sgy_wcf");
        // dataRate 2000 / interval 4 = 500 samples = 50 blocks of 10: 4 + 50 * 14 = 704 bytes
        assertEquals(100 + 80 * 704, wcf.length());
        try (RandomAccessFile f = new RandomAccessFile(wcf, "r")) {
            // The first five header values are read back in order; the last two are the block
            // length of 10 and the 50 blocks per trace.
            assertEquals(420024, f.readInt());
            assertEquals(1000, f.readInt());
            assertEquals(4f, f.readFloat());
            assertEquals(10, f.readInt());
            assertEquals(50, f.readInt());
        }
        // mergeEnsemble numbers the traces into the compressed file
        TraceEnsemble last = ens.get(3);
        int x = last.getHeaders().indexOf("Trace", "IndexInFile");
        // The fourth shot follows three shots of 20 traces, so its first trace is number 60 in the
        // compressed file.
        assertEquals(60, last.getTrace(0).getHeader().getLong(x));
        DataTable files = Table.readBinary(new File(dir, "ImportedTables/FileList.bin").getPath());
        assertEquals(1, files.getRowCount());
        // A single file is listed for the whole compressed project.
        assertEquals(1000, files.getInt(0, files.getColumnIndex("FileID")));
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void decimatedProjectKeepsTheGainsKilledFlags() throws Exception {
        // Only three shots, 60 traces, are merged here.
        List<TraceEnsemble> ens = shots(false).subList(0, 3);
        ProjectCreator pc = new ProjectCreator(LOG, canon.toString(), "Decimated", "x", true,
                2000f, 100, 4f, ens.get(0).getHeaders(), true, true, false, 4f);
        pc.setDecimation(100, 2);
        pc.setGainWindow(60, 86.5f);
        for (TraceEnsemble e : ens) {
            // every third trace gets an even noise floor: each 60 ms window carries the same energy
            for (int k = 0; k < e.getUsedTraceCount(); k += 3) {
                // Traces k = 0, 3, 6 and so on are overwritten with a constant 1000 at every valid
                // sample before their ensemble is merged.
                float[] flat = new float[e.getTrace(k).getTraceData().getValidCount()];
                Arrays.fill(flat, 1000f);
                e.getTrace(k).getTraceData().setSamples(flat, flat.length);
            }
            pc.mergeEnsemble(e);
        }
        pc.finish();
        HugeTraceTable table = new HugeTraceTable(canon.resolve("RefractionProjects/Decimated.xtref/TraceTable").toString(), "Trace");
        int killed = table.indexOf("Killed");
        assertTrue(killed >= 0, "no Killed column");
        long row = 0;
        int[] counts = new int[2];
        // the gain mutes exactly the traces whose noise is above the window
        for (TraceEnsemble e : ens)
            for (int k = 0; k < e.getUsedTraceCount(); k++) {
                // The Killed column must match each trace's muted flag after merging, reading
                // table rows in the order the traces were merged.
                int expected = e.getTrace(k).muted ? 1 : 0;
                counts[expected]++;
                assertEquals(expected, table.getInt(row++, killed));
            }
        // Every table row was checked with none left over, and the data must hold both kept and
        // killed traces so that the check cannot pass trivially.
        assertEquals(table.count(), row);
        assertTrue(counts[0] > 0 && counts[1] > 0, counts[0] + " kept, " + counts[1] + " killed");
    }

    @Test
    void creationStopsOnBadInput() throws Exception {
        List<TraceEnsemble> ens = shots(false);
        // uncompressed input must carry FileID and IndexInFile
        ProjectCreator pc = new ProjectCreator(LOG, canon.toString(), "NoIds", "x", false,
                2000f, 100, 4f, ens.get(0).getHeaders(), true, true, false, 4f);
        // The message names the first missing header as table,column.
        assertFalse(pc.isValid());
        assertEquals("Required header not present: Trace,FileID", pc.getMessages().get(0));
        // a missing home folder stops creation
        pc = new ProjectCreator(LOG, canon.resolve("absent").toString(), "Gone", "x", true,
                2000f, 100, 4f, ens.get(0).getHeaders(), true, true, false, 4f);
        assertFalse(pc.isValid());
        // fewer than 5 samples is refused for compression, and nothing is created
        pc = new ProjectCreator(LOG, canon.toString(), "Tiny", "x", true,
                2000f, 4, 4f, ens.get(0).getHeaders(), true, true, false, 4f);
        assertFalse(pc.isValid());
        // isValid is false before any folder is made, so no project directory appears.
        assertFalse(new File(canon.toFile(), "RefractionProjects/Tiny.xtref").exists());
        // Merging into and finishing an invalid creator must not throw.
        pc.mergeEnsemble(ens.get(0));
        pc.finish();
        // a name already taken throws
        new File(canon.toFile(), "RefractionProjects/Taken.xtref").mkdirs();
        // An existing project folder makes the constructor itself throw, rather than return an
        // invalid creator.
        Exception ex = assertThrows(Exception.class, () -> new ProjectCreator(LOG, canon.toString(), "Taken", "x",
                true, 2000f, 100, 4f, ens.get(0).getHeaders(), true, true, false, 4f));
        assertEquals("File name already exists", ex.getMessage());
    }
}
