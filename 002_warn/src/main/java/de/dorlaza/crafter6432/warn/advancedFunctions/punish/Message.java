/*
 * A punish action of type MESSAGE that holds the text it carries.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

public class Message extends Punish {
	private String message;
	
	public Message(String message) {
		super.setType(Type.MESSAGE);
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

}
