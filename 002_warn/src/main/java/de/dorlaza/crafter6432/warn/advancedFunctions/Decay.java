/*
 * Works out and applies the decay of a stored player's warnings and points. calculate() picks the
 * warnings older than the warn decay time and counts the whole point decay periods since the
 * player's last point decay. letItDecay() then deletes those warnings through the player's storage
 * and subtracts the points, so calculate must run first.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions;

import de.dorlaza.crafter6432.warn.Warning;
import de.dorlaza.crafter6432.warn.storage.Storage;
import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class Decay {
	private StoredPlayer player;
	private long warnDecayTime;
	private long pointDecayTime;
	private ArrayList<Warning> warnDecay = new ArrayList<Warning>();	
	private int pointDecay;
	private long lastWarnDecay;
	private long lastPointDecay;
	
	public Decay(StoredPlayer player) {
		this.player = player;
	}
	
	public long lastWarnDecay(){
		return lastWarnDecay;
	}
	public long lastPointDecay() {
		return lastPointDecay;
	}
	
	public ArrayList<Warning> getWarnDecay(){
		return warnDecay;
	}
	
	public void setWarnDecayTime(long time){
		this.warnDecayTime = time;
	}
	
	public void setPointDecayTime(long time){
		this.pointDecayTime = time;
	}	
	
	public int getPointDecay(){
		return pointDecay;
	}
	
	public void calculate(){
		calculate(System.currentTimeMillis());
	}
	
	/**
	 * A decay time of zero or less turns that kind of decay off and keeps the previous result. Age
	 * is measured against relation: with relation 100000, a warning dated 40000 and a decay time
	 * of 50000, the age is 60000, so that warning is picked.
	 */
	public void calculate(long relation){
		if (warnDecayTime > 0) {
			ArrayList<Warning> warnDecay = new ArrayList<Warning>();
			 for (Warning w : player.getWarns()) {
				 if (relation - w.getDate().getTime() > warnDecayTime) {
					 warnDecay.add(w);
				 }
			 }
			 this.warnDecay = warnDecay;
		}
		if (pointDecayTime > 0) {
			// Integer division drops the remainder, e.g. last decay 0, relation 25000 and
			// pointDecayTime 10000 give 2.
			this.pointDecay = (int) ((relation-player.getLastPointDecay())/pointDecayTime);
		}
	}
	
	/**
	 * Returns the number of deleted warnings and the number of points removed. Points drop only if
	 * the balance stays at or above zero; otherwise pointDecay is kept.
	 */
	public int[] letItDecay() {
		int[] res = new int[2];
		res[0] = 0;
		res[1] = 0;
		Storage storage = player.getStorage();
		Iterator<Warning> it = warnDecay.iterator();
		while (it.hasNext()) {
			Warning w = it.next();
			if (storage != null) {
				storage.delWarn(w);
				res[0]++;
				it.remove();
			} 
		}
		if (player.getPoints()-pointDecay >= 0) {
			player.setPoints(player.getPoints()-pointDecay);
			res[1] = pointDecay;
			pointDecay = 0;
		}
		return res;
	}
	


}
