/*
 * Holds the input for a new warning. Worker reads these getters, builds and saves the Warning, and
 * hands it back through setWarn before calling done.
 */
package de.dorlaza.crafter6432.warn.worker;

import de.dorlaza.crafter6432.warn.Warning;
import de.dorlaza.crafter6432.warn.storage.SimpleLocation;

public class AddWarn extends Job{

	private String player, sender, reason;
	private int points;
	private long date;
	private SimpleLocation loc;
	private Warning warn;
	
	public AddWarn(Worker w, String player, String sender, String reason, int points,
			long date, SimpleLocation loc) {
		super(w);
		this.player = player;
		this.sender = sender;
		this.reason = reason;
		this.points = points;
		this.date = date;
		this.loc = loc;
	}
	
	public String getPlayer(){
		return this.player;
	}
	
	public String getSender(){
		return this.sender;
	}
	
	public String getReason(){
		return this.reason;
	}
	
	public int getPoints(){
		return this.points;
	}
	
	public long getDate(){
		return this.date;
	}
	
	public SimpleLocation getLocation(){
		return this.loc;
	}
	
	protected void setWarn(Warning w){
		warn = w;
	}
	
	/**
	 * Gated on isDone so an early poll sees null. A finished job still returns null when the
	 * player or sender was missing, because setWarn is never called then.
	 */
	public Warning getWarn(){
		if(isDone()){
			return warn;
		}else{
			return null;
		}
	}
	
}
