/*
 * Makes sure a record exists for a player who logs in. Worker loads it by name, or creates and
 * inserts a new one, so getPlayer is non-null once the job is done.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

public class PlayerLogin extends Job{

	String player;
	StoredPlayer sp;
	
	public PlayerLogin(Worker worker, String player) {
		super(worker);
		this.player = player;
	}
	
	
	public StoredPlayer getPlayer(){
		return this.sp;
	}
	
	public String getPlayerName(){
		return this.player;
	}


	protected void setPlayer(StoredPlayer sp) {
		this.sp = sp;
	}
	
}
