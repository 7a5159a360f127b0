/*
 * A punish action of type TIMEBAN with a reason and an expiry time, compared against the current
 * time in milliseconds.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

public class Timeban extends Punish {
	private long expiry;
	private String reason;
	public Timeban(String reason, long expiry) {
		super.setType(Type.TIMEBAN);
		this.reason = reason;
		this.expiry = expiry;
	}
	
	public String getReason() {
		return reason;
	}
	
	public long getExpiry() {
		return expiry;
	}
	
	/**
	 * Current time minus expiry, so negative until the expiry passes.
	 */
	public long getRest() {
		return System.currentTimeMillis()-expiry;
	}

}
