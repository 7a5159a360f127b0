/*
 * Base class for punish actions; each subclass sets its kind through setType.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

public class Punish {
	private Type tp;
	
	protected void setType(Type type) {
		tp = type;
	}
	
	public Type getType() {
		return tp;
	}
}
