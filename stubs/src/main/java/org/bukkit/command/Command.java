package org.bukkit.command;

/**
 * Stand-in for a command that a plug-in declares in its plugin.yml.
 */
public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return name;
	}
}
