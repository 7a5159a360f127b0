/*
 * The kinds of punish action that subclasses pass to setType.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

public enum Type {
		BAN,
		TIMEBAN,
		MESSAGE,
		BROADCAST
}
