package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a player of the stand-in server. Messages sent to the player are printed on the
 * console with the player's name in front.
 */
public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final Set<String> granted = new HashSet<String>();
	private boolean op, online;
	private Location location;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * True where granted, else as the plug-ins' permission defaults say.
	 */
	public boolean hasPermission(String node) {
		return granted.contains(node) || server.getPluginManager().isDefault(node, op);
	}

	public void grant(String node) {
		granted.add(node);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public Location getLocation() {
		return location;
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}
}
