package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in: a player's chat line, shown unless cancelled.
 */
public class AsyncPlayerChatEvent extends PlayerEvent {
	/**
	 * Holds no format or recipients, unlike Bukkit's event.
	 */
	private String message;

	public AsyncPlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
