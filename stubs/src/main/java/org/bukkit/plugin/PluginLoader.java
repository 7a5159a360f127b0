package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for what loaded a plug-in; a plug-in can disable itself through it.
 */
public interface PluginLoader {

	void disablePlugin(JavaPlugin plugin);
}
