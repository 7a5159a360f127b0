/*
 * Groups the punish actions of one trigger. addPunish appends them in order, and getPunishs
 * returns them as a new array in that order.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions;

import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Punish;

import java.util.ArrayList;

public class Punishment {
	private Trigger tr = null;
	private ArrayList<Punish> punish = new ArrayList<Punish>();
	public Punishment(Trigger tr) {
		this.tr = tr;
	}
	
	public void addPunish(Punish p) { 	
		punish.add(p);
	}
	
	public Punish[] getPunishs() {		
		Punish[] arrPunishs = new Punish[punish.size()];
		punish.toArray(arrPunishs);
		return arrPunishs;
	}
	
}
