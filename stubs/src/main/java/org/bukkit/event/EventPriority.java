package org.bukkit.event;

/**
 * Stand-in: handlers of an event run in this order.
 */
public enum EventPriority {
	LOW, NORMAL
}
