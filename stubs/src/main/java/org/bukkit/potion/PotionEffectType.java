package org.bukkit.potion;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a potion effect; it knows the game's effect names.
 */
public class PotionEffectType {
	private static final List<String> NAMES = Arrays.asList("SPEED", "SLOW", "FAST_DIGGING", "SLOW_DIGGING", "INCREASE_DAMAGE", "HEAL", "HARM", "JUMP",
			"CONFUSION", "REGENERATION", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "WATER_BREATHING", "INVISIBILITY", "BLINDNESS", "NIGHT_VISION", "HUNGER",
			"WEAKNESS", "POISON", "WITHER", "HEALTH_BOOST", "ABSORPTION", "SATURATION");
	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
	}

	/**
	 * The effect of that name, or null for a name the game does not know.
	 */
	public static PotionEffectType getByName(String name) {
		return NAMES.contains(name.toUpperCase()) ? new PotionEffectType(name.toUpperCase()) : null;
	}
}
