package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a section of a YAML file: its values, read by dotted paths, over the values of a
 * defaults section.
 */
public class ConfigurationSection {
	protected Map<String, Object> values;
	protected ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	private Object own(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public Object get(String path) {
		Object value = own(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	/**
	 * A value found only in the defaults counts as set here, but Bukkit's isSet gives false for it
	 * unless defaults are copied.
	 */
	public boolean isSet(String path) {
		return get(path) != null;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = own(path);
		ConfigurationSection sectionDefaults = defaults == null ? null : defaults.getConfigurationSection(path);
		if (value instanceof Map)
			return new ConfigurationSection((Map<String, Object>) value, sectionDefaults);
		return sectionDefaults;
	}

	/**
	 * The deep flag is ignored and only top-level keys come back, unlike Bukkit, which also lists
	 * nested paths when deep is true.
	 */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>(values.keySet());
		if (defaults != null)
			keys.addAll(defaults.getKeys(deep));
		return keys;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	/**
	 * These values with the defaults' values filled in where a key is missing.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> merged() {
		Map<String, Object> merged = defaults == null ? new LinkedHashMap<String, Object>() : defaults.merged();
		for (String key : values.keySet()) {
			Object value = values.get(key);
			merged.put(key, value instanceof Map ? getConfigurationSection(key).merged() : value);
		}
		return merged;
	}
}
