/*
 * Requests all warnings of a named player. Worker copies the stored player's array here, or leaves
 * it null with PLAYERNOTFOUND.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;

public class ShowWarns extends Job {

	private String player, sender;
	private Warning[] warns;
	
	public ShowWarns(Worker w, String player, String sender) {
		super(w);
		this.player = player;
		this.sender = sender;
	}
	
	public String getPlayer(){
		return player;
	}
	
	public String getSender(){
		return sender;
	}
	
	protected void setWarns(Warning[] warns){
		this.warns = warns;
	}
	
	public Warning[] getWarns(){
		return warns;
	}

}
