package com.SoldeBex.Plugins;

/**
 * The configuration service handed to a plugin (IPlugin.setConfigService): starts, runs and stops the IO system
 * the plugin reads through, and checks that its configuration holds. Each call tells whether it succeeded.
 */
public interface IPluginConfigService
{
	boolean start();

	boolean stop();

	boolean run();

	boolean reset();

	boolean checkConfig();
}
