/*
 * Holds the conditions for a punishment: minimum warns, minimum points and whether it fires when a
 * warn is given, all fixed at construction.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions;

public class Trigger {
	private int minWarns = -1;
	private int minPoints = -1;
	private boolean onWarn = false;
	
	public Trigger(int minWarns, int minPoints, boolean onWarn) {
		this.minWarns = minWarns;
		this.minPoints = minPoints;
		this.onWarn = onWarn;
	}
	
	
	public int getMinPoints(){
		return minPoints;
	}
	
	public int getMinWarns(){
		return minWarns;
	}
	
	public boolean onWarn(){
		return onWarn;
	}

}
