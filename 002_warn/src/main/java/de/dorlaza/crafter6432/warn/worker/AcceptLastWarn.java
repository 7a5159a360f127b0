/*
 * Carries a request to accept a player's oldest unaccepted warning. Worker reads the player name,
 * then stores the looked-up record and the accepted warning here before marking the job done.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;
import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

public class AcceptLastWarn extends Job{

	private String sender, player;
	private Warning warn;
	private StoredPlayer sp;
	
	public AcceptLastWarn(Worker worker, String player, String sender) {
		super(worker);
		this.sender = sender;
		this.player = player;
	}
	
	public String getSender(){
		return sender;
	}
	
	public String getPlayer(){
		return player;
	}
	
	/**
	 * Worker calls this only when it finds an unaccepted warning, so the warning stays null for
	 * NOWORK and PLAYERNOTFOUND results.
	 */
	protected void setAcceped(Warning w){
		warn = w;
	}
	
	public Warning getAccepedWarn(){
		return warn;
	}
	
	public StoredPlayer getStoredPlayer(){
		return sp;
	}

	protected void setPlayer(StoredPlayer sp) {
		this.sp = sp;
	}

}
