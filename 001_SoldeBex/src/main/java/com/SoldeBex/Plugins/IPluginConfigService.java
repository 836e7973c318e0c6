package com.SoldeBex.Plugins;

public interface IPluginConfigService {

    /**
     * Starts the plugin that should create the GUI based on the plugin
     * @return success = true failure = false
     */
    boolean start();

    /**
     * Stops the plugin that should remove the GUI based on the plugin
     * @return success = true failure = false
     */
    boolean stop();

    /**
     * Checks to make sure everything in the app is compatible and can run.
     * @return success = true failure = false
     */
    boolean checkConfig();

    /**
     * Reset the application based on the path
     * @return success = true failure = false
     */
    boolean reset();

    /**
     * Run the application based on the path
     * @return boolean: success = true failure = false
     */
    boolean run();

}
