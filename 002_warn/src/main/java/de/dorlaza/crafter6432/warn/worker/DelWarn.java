/*
 * Asks Worker to remove the given warning from the player stored inside it. Worker never reads the
 * sender.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;

public class DelWarn extends Job{
	
	private String sender;
	private Warning w;

	public DelWarn(Worker worker, String sender, Warning warn) {
		super(worker);
		this.sender = sender;
		this.w = warn;
	}
	
	public Warning getWarn(){
		return w;
	}
	
	public String getSender(){
		return sender;
	}

}
