package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for an event about one player, which a handler may cancel.
 */
public class PlayerEvent {
	private final Player player;
	private boolean cancelled;

	public PlayerEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
