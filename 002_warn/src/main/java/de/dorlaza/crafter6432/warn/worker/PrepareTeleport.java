/*
 * Selects one of a player's warnings by a one-based position. Worker sets the warning, or leaves
 * it null with NOTFOUND when no warning has that position.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;

public class PrepareTeleport extends Job{

	private String sender, player;
	private int id;
	private Warning warn;
	
	public PrepareTeleport(Worker worker, String player, String sender, int id) {
		super(worker);
		this.sender = sender;
		this.player = player;
		this.id = id;
	}
	
	public Warning getWarn(){
		return warn;
	}
	
	public String getSender(){
		return sender;
	}
	
	public int getId(){
		return id;
	}
	
	public String getPlayer(){
		return player;
	}
	
	protected void setWarn(Warning w){
		this.warn = w;
	}

}
