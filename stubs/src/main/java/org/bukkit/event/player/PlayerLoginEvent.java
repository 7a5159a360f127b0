package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in: a player logs in; a handler may refuse the login with a message.
 */
public class PlayerLoginEvent extends PlayerEvent {
	private String kickMessage;

	public enum Result {
	}

	public PlayerLoginEvent(Player player) {
		super(player);
	}

	public void disallow(Result result, String message) {
		setCancelled(true);
		kickMessage = message;
	}

	public String getKickMessage() {
		return kickMessage;
	}
}
