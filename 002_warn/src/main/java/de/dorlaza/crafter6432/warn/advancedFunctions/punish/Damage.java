/*
 * A punish action that holds a damage amount and optionally a potion effect type. getPosion
 * returns null after the one-argument constructor.
 */
package de.dorlaza.crafter6432.warn.advancedFunctions.punish;

import org.bukkit.potion.PotionEffectType;

public class Damage extends Punish {
	private int amount;
	private PotionEffectType posion;
	
	public Damage (int amount) {
		this.amount = amount;
	}
	
	public Damage (PotionEffectType posion, int amount) {
		this.amount = amount;
		this.posion = posion;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public PotionEffectType getPosion() {
		return posion;
	}

}
