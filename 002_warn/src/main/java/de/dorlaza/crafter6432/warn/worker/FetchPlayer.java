/*
 * Looks up a stored player by name. Worker fills in the record, which stays null when the result
 * is PLAYERNOTFOUND.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

public class FetchPlayer extends Job{

	String player;
	StoredPlayer sp;
	String sender;
	
	public FetchPlayer(Worker worker, String player, String sender) {
		super(worker);
		this.player = player;
		this.sender = sender;
	}

	protected void setPlayer(StoredPlayer sp) {
		this.sp = sp;
	}

	/**
	 * Returns the looked-up record, not the name; getPlayerName gives the requested name.
	 */
	public StoredPlayer getPlayer() {
		return sp;
	}
	
	public String getSender(){
		return sender;
	}
	
	public String getPlayerName(){
		return player;
	}
	
}
