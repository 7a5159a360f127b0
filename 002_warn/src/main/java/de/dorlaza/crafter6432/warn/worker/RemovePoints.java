/*
 * Requests that amount be subtracted from a player's points. Worker answers ERROR instead of
 * letting the total fall below zero. On success it saves the new total without ever calling
 * setPlayer.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

public class RemovePoints extends Job{

	private String sender, player;
	private StoredPlayer sp;
	private int amount;
	
	public RemovePoints(Worker worker, String player, String sender, int amount) {
		super(worker);
		this.sender = sender;
		this.player = player;
		this.amount = amount;
		
	}
	
	public int getAmount(){
		return amount;
	}
	
	public String getSender(){
		return sender;
	}
	
	public String getPlayer(){
		return player;
	}
	
	public StoredPlayer getStoredPlayer(){
		return sp;
	}
	
	protected void setPlayer(StoredPlayer sp){
		this.sp = sp;
	}

}
