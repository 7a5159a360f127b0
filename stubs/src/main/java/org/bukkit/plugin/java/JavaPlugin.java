package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

/**
 * Stand-in for the base class of a plug-in: its server, plugin.yml, data folder, logger and
 * config.yml, whose defaults are the config.yml in its jar.
 */
public class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private Configuration config;

	/**
	 * Called by the plug-in manager once it has made the plug-in.
	 */
	public void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginLoader getPluginLoader() {
		return server.getPluginManager();
	}

	public Configuration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	/**
	 * Reads config.yml over the jar's defaults. A file that can't be read as YAML throws, and the
	 * config then holds the defaults alone.
	 */
	public void reloadConfig() {
		try {
			Configuration defaults = new Configuration(null);
			URL jarDefaults = ((URLClassLoader) getClass().getClassLoader()).findResource("config.yml");
			if (jarDefaults != null)
				defaults.load(jarDefaults.openStream());
			config = new Configuration(defaults);
			File file = new File(dataFolder, "config.yml");
			if (file.exists())
				config.load(new FileInputStream(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.severe("Could not save config.yml: " + e.getMessage());
		}
	}
}
