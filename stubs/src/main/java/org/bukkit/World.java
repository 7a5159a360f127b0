package org.bukkit;

/**
 * Stand-in for a Bukkit world: the stand-in server has one, "world".
 */
public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
