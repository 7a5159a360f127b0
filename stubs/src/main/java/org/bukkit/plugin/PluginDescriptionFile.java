package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for a plug-in's plugin.yml: name, main, version, author or authors, commands and
 * permissions.
 */
public class PluginDescriptionFile extends ConfigurationSection {

	/**
	 * Nothing is checked here, but Bukkit rejects a plugin.yml that lacks a name, main or version.
	 */
	public PluginDescriptionFile(Map<String, Object> yaml) {
		super(yaml, null);
	}

	public String getName() {
		return getString("name");
	}

	public String getVersion() {
		return getString("version");
	}

	public List<String> getAuthors() {
		List<String> authors = new ArrayList<String>();
		if (isSet("author"))
			authors.add(getString("author"));
		if (isSet("authors"))
			for (Object author : getList("authors"))
				authors.add(author.toString());
		return authors;
	}
}
