package com.SoldeBex.Application;

import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.log.AppSettings;
import com.SoldeBex.log.ChangeLog;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.FontScaler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Starts the program: launch environment, settings, registration gate, main window, then the
 * first plugin found.
 */
public final class Launcher {

    private static JLabel statusLabel;

    private Launcher() {}

    public static void main(String[] args) {
        SystemInfo.initialize(args);
        SystemInfo.fetchPublicIp();
        AppSettings.getInstance(null);
        // Without a completed registration the program ends and nothing is written.
        if (!passRegistration()) System.exit(2);
        openMainWindow();
        IPlugin plugin = startPlugin();
        final String status = plugin == null ? "No plugin started" : "Plugin started: " + plugin.pluginName();
        SwingUtilities.invokeLater(() -> statusLabel.setText(status));
    }

    /**
     * Shows the registration dialog while no record exists. Only a dialog completed through its
     * validated OK fills the record's fields, and only then is the record saved.
     * @return false when the dialog was closed any other way
     */
    static boolean passRegistration() {
        RegistrationRecord rec = new RegistrationRecord();
        if (rec.getRegistered()) return true;
        try {
            SwingUtilities.invokeAndWait(rec::showRegistrationDialog);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        if (rec.companyName.isEmpty()) return false;
        rec.save();
        return true;
    }

    /**
     * The main window, registered with the settings; closing it stops the plugin and ends the
     * program.
     */
    static JFrame openMainWindow() {
        final JFrame[] frame = new JFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                JFrame f = new JFrame("SoldeBex " + ChangeLog.getInstance().getDescription());
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        stopPlugin();
                    }
                });
                statusLabel = new JLabel("Starting plugins...", SwingConstants.CENTER);
                FontScaler.applyFontSize(statusLabel, 0);
                f.add(statusLabel);
                f.setSize(800, 600);
                f.setLocationRelativeTo(null);
                AppSettings.getDefault().setFrame(f);
                f.setVisible(true);
                frame[0] = f;
            });
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return frame[0];
    }

    /**
     * Loads the first plugin found and starts it through its config service. No plugin found is
     * not an error.
     * @return the started plugin, or null
     */
    static IPlugin startPlugin() {
        try {
            PluginManager manager = PluginManager.getInstance();
            manager.scanPluginDirectories();
            if (manager.getPluginNames().isEmpty()) return null;
            manager.setSelectedPluginName((String) manager.getPluginNames().get(0));
            manager.loadCurrentPlugin();
            IPlugin plugin = manager.getPlugin();
            if (plugin == null) return null;
            IPluginConfigService service = plugin.getConfigService();
            if (service != null && service.checkConfig() && service.start()) return plugin;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return null;
    }

    private static void stopPlugin() {
        try {
            IPlugin plugin = PluginManager.getInstance().getPlugin();
            if (plugin != null && plugin.getConfigService() != null) plugin.getConfigService().stop();
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
}
