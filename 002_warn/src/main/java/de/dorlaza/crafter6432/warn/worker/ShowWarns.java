package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;

/**
 * Reads a player's warnings. warns stays null unless the player was found.
 */
public class ShowWarns extends Job {

	private String p, sr;
	private Warning[] warns;
	
	public ShowWarns(Worker w, String player, String sender) {
		super(w);
		this.p = player;
		this.sr = sender;
	}
	
	public String getPlayer(){
		return p;
	}
	
	public String getSender(){
		return sr;
	}
	
	protected void setWarns(Warning[] warns){
		this.warns = warns;
	}
	
	public Warning[] getWarns(){
		return warns;
	}

}
