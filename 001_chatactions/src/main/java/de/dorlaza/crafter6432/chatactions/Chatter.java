/*
 * Holds one player's chat state: the last message and its time, per-module levels, and a message
 * history in insertion order keyed by second.
 */
package de.dorlaza.crafter6432.chatactions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.bukkit.entity.Player;

public class Chatter {
	private Player mPlayer = null;
	private String lastMessage = null;
	private long lastChated = System.currentTimeMillis();
	private HashMap<String, Double> levels = new HashMap<String, Double>();
	/**
	 * Keys are whole seconds, so a second message in the same second replaces the first one's text
	 * but keeps its place in the order.
	 */
	private LinkedHashMap<Integer, String> history = new LinkedHashMap<Integer, String>();
	
	public String getLastmessage(){
		return this.lastMessage;
	}
	
	public long getLastchated(){
		return this.lastChated;
	}
	
	public void doChat(String msg){
		this.lastChated = System.currentTimeMillis();
		this.lastMessage = msg;
		this.history.put((int) (lastChated/1000), msg);
	}
	
	/**
	 * Does nothing while below the limit; at 21 entries with a limit of 20, the one oldest entry
	 * is removed.
	 */
	public void cleanHistory(int items){
		if(this.history.size() < items)
			return;
		int remove = this.history.size() - items;
		Iterator<Integer> it = this.history.keySet().iterator();
		for(int i=0;i < remove; i++){
			this.history.remove(it.next());
		}
	}
	
	public void setLevel(String module, double level){
		// Module names are lowercased here and in getLevel, so lookups ignore case; an unknown
		// module reads as 0.
		this.levels.put(module.toLowerCase(), level);
	}
	
	public double getLevel(String module){
		if(levels.get(module.toLowerCase()) == null)
			return 0;
		return levels.get(module.toLowerCase());
	}
	
	public HashMap<String, Double> getLevels(){
		return this.levels;
	}
	
	public LinkedHashMap<Integer, String> getHistory(){
		return this.history;
	}
}
