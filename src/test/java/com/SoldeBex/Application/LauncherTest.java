/*
 * Drives the launcher's start-up steps against a real Swing UI: the registration gate, the main
 * window with its plugin, and plugin reloading. The @BeforeAll step points the home and
 * preferences at a temporary folder and starts a local address server, so the saved registration
 * record and the fetched address stay inside the test. The gate runs on its own thread because it
 * blocks while its dialog is up. The test finds that dialog by polling, then types and clicks on
 * the event thread.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginClassLoader;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.log.AppSettings;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as Launcher.main joins it, in a throw-away home, under Xvfb, with the stubs/ address server. */
class LauncherTest {

    @TempDir static Path home;
    static Process addressServer;

    @BeforeAll
    static void start() throws Exception {
        // Set before anything reads them, so settings, preferences and the registration record
        // land under the temporary home.
        System.setProperty("user.home", home.toString());
        System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        addressServer = new ProcessBuilder(java, "-cp", "target/stubs-classes", "stubs.AddressServer", "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(addressServer.getInputStream())).readLine();
        System.setProperty("soldebex.ipCheckUrl", line.substring(line.indexOf("http://127.0.0.1:")));
        SystemInfo.initialize(new String[0]);
        // The fetch must succeed here, because the saved record later holds this loopback address.
        assertTrue(SystemInfo.fetchPublicIp());
        AppSettings.getInstance(null);
    }

    @AfterAll
    static void stop() {
        if (addressServer != null) addressServer.destroy();
    }

    @Test
    void registrationGateSavesOnlyAfterValidOk() throws Exception {
        // The gate stores the registration at this path once it passes.
        Path record = home.resolve("CanonHome/.infoc.pecos");

        // closed from the title bar: not passed, nothing written
        FutureTask<Boolean> gate = startGate();
        JDialog closed = showingDialog();
        // Posts the event that the title-bar close button would send, so the gate returns false.
        onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        assertFalse(gate.get(10, TimeUnit.SECONDS));
        assertFalse(Files.exists(record));

        gate = startGate();
        JDialog dlg = showingDialog();
        List<JTextField> fields = new ArrayList<>();
        JButton[] ok = new JButton[1];
        onEdt(() -> collect(dlg, fields, ok));
        // container order: contact, email, company, phone, address lines 1-3; e-mail without '@'
        String[] values = {"Jane Tester", "jane.example.com", "Test Company", "(555) 123-4567",
                "12 Main Street", "Springfield", "Nowhere"};
        onEdt(() -> { for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]); });
        // With no '@' in the e-mail, the click must keep the dialog open, leave the gate
        // unfinished and write no file.
        click(ok[0]);
        assertTrue(dlg.isShowing());
        assertFalse(gate.isDone());
        assertFalse(Files.exists(record));

        onEdt(() -> fields.get(1).setText("jane@example.com"));
        click(ok[0]);
        assertTrue(gate.get(10, TimeUnit.SECONDS));
        List<String> lines = Files.readAllLines(record);
        // The record orders the fields differently from the dialog: company, contact, e-mail and
        // phone at indexes 1 to 4. Index 6 joins the three address lines with ", ", and index 10
        // holds the loopback address fetched in start.
        assertEquals(List.of("Test Company", "Jane Tester", "jane@example.com", "(555) 123-4567"), lines.subList(1, 5));
        assertEquals("12 Main Street, Springfield, Nowhere", lines.get(6));
        assertEquals("127.0.0.1", lines.get(10));

        // next start: passes at once, without a dialog (one would block the gate past the time-out)
        assertTrue(startGate().get(10, TimeUnit.SECONDS));
    }

    @Test
    void mainWindowRegisteredAndStandInPluginStarted() throws Exception {
        // Baseline error count, so the test can end by checking that nothing was reported.
        int errors = ExceptionLog.getInstance().getTotalCount();
        JFrame frame = Launcher.openMainWindow();
        assertSame(frame, AppSettings.getDefault().getFrame());
        assertTrue(frame.isShowing());
        assertEquals("SoldeBex 26.11.02", frame.getTitle());
        assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());

        // The plugin comes from target/plugins through its own class loader, and its config
        // service runs while the plugin is started.
        IPlugin plugin = Launcher.startPlugin();
        assertEquals(new File("target/plugins").getAbsolutePath(), PluginManager.getInstance().getPluginDirectory());
        assertEquals("stubs.StandInSierraPlugin", plugin.getClass().getName());
        assertInstanceOf(PluginClassLoader.class, plugin.getClass().getClassLoader());
        assertTrue(plugin.getConfigService().run());

        // closing the window stops the plugin; the listeners are called directly, as EXIT_ON_CLOSE
        // would end the test JVM
        onEdt(() -> {
            for (WindowListener l : frame.getWindowListeners())
                l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // Once the closing listeners have run, the config service no longer runs.
        assertFalse(plugin.getConfigService().run());
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void pluginJarFixedAfterAFailedLoadIsLoaded() throws Exception {
        // An empty file under the plugin's name makes the first load fail and leaves no plugin.
        // Copying the real jar over the same path must then load, so a failed load is not
        // remembered.
        Path jar = Files.createDirectories(home.resolve("fixed")).resolve("StandInSierraPlugin.jar");
        Files.createFile(jar);
        PluginManager manager = PluginManager.getInstance();
        manager.setSelectedPluginName(jar.toString());
        manager.loadCurrentPlugin();
        assertNull(manager.getPlugin());
        Files.copy(Paths.get("target/plugins/StandInSierraPlugin.jar"), jar, StandardCopyOption.REPLACE_EXISTING);
        manager.loadCurrentPlugin();
        assertNotNull(manager.getPlugin());
        assertEquals("stubs.StandInSierraPlugin", manager.getPlugin().getClass().getName());
    }

    private static FutureTask<Boolean> startGate() {
        // passRegistration runs off the test thread because it blocks until its dialog closes, or
        // returns at once when a record exists.
        FutureTask<Boolean> gate = new FutureTask<>(Launcher::passRegistration);
        new Thread(gate).start();
        return gate;
    }

    private static JDialog showingDialog() throws Exception {
        // Polls up to 200 times at 50 ms intervals, about 10 seconds in all, for any showing
        // JDialog.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("registration dialog not shown");
    }

    /**
     * Walks the component tree depth first, so text fields arrive in container order. The OK
     * button is matched by its label.
     */
    private static void collect(Container c, List<JTextField> fields, JButton[] ok) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField) fields.add((JTextField) k);
            else if (k instanceof JButton && "OK".equals(((JButton) k).getText())) ok[0] = (JButton) k;
            else if (k instanceof Container) collect((Container) k, fields, ok);
        }
    }

    private static void click(JButton b) throws Exception {
        // Synthesises a left click at (5,5) inside the button, on the event thread.
        onEdt(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    private static void onEdt(Runnable r) throws Exception {
        // invokeAndWait returns only after the runnable has run on the event thread, so the next
        // assertion sees its effect.
        SwingUtilities.invokeAndWait(r);
    }
}
