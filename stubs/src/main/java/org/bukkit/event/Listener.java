package org.bukkit.event;

/**
 * Stand-in: marks a class whose @EventHandler methods a plug-in registers.
 */
public interface Listener {
}
