package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in: a player moves; a cancelled move leaves the player where they were.
 */
public class PlayerMoveEvent extends PlayerEvent {

	public PlayerMoveEvent(Player player) {
		super(player);
	}
}
