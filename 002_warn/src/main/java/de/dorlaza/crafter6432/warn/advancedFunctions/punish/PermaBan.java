/*
 * A punish action of type BAN that holds the reason for the ban.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

public class PermaBan extends Punish {
	private String reason;
	public PermaBan(String reason) {
		this.reason = reason;
		super.setType(Type.BAN);
	}
	
	public String getReason() {
		return reason;
	}

}
