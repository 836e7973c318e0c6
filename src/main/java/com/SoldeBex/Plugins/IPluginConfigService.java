/*
 * Lifecycle steps of a plugin's configuration service, each reporting success as a boolean.
 */
package com.SoldeBex.Plugins;

public interface IPluginConfigService {
	
	public boolean  start();
	public boolean  stop();
	public boolean  checkConfig();
	public boolean  reset();
	public boolean  run();
}
