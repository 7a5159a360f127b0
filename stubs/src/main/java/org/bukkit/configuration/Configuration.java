package org.bukkit.configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a plug-in's config.yml, read and written with SnakeYAML. A file that is no YAML map
 * throws from load.
 */
public class Configuration extends ConfigurationSection {
	private boolean copyDefaults;

	public Configuration(Configuration defaults) {
		super(new LinkedHashMap<String, Object>(), defaults);
	}

	public Configuration options() {
		return this;
	}

	public Configuration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void load(InputStream in) throws IOException {
		try (InputStream stream = in) {
			Map<String, Object> loaded = (Map<String, Object>) new Yaml().load(stream);
			values = loaded == null ? new LinkedHashMap<String, Object>() : loaded;
		}
	}

	/**
	 * Writes the values, with the defaults filled in after options().copyDefaults(true).
	 */
	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(copyDefaults ? merged() : values, out);
		}
	}
}
