package org.bukkit.event;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's handler lists: drops listeners from the plug-in manager.
 */
public class HandlerList {
	public static void unregisterAll(JavaPlugin plugin) {
		plugin.getServer().getPluginManager().unregisterAll(plugin);
	}
}
