/*
 * A punish action of type BROADCAST that holds the message text it carries.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

public class Broadcast extends Punish {
	private String message;
	
	public Broadcast(String message) {
		super.setType(Type.BROADCAST);
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

}
