/*
 * Loads a YAML of three punishment steps through PunishmentLoader and checks that each top-level
 * step becomes one Punishment, in file order. Each step's punishes come from its entries other
 * than the trigger, typed by their keys.
 */
package de.dorlaza.crafter6432.warn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dorlaza.crafter6432.warn.advancedFunctions.Punishment;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Damage;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Message;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.PermaBan;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Punish;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Timeban;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Type;
import de.dorlaza.crafter6432.warn.util.PunishmentLoader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.Configuration;
import org.junit.jupiter.api.Test;

class PunishmentLoaderTest {

	@Test
	void eachStepBecomesAPunishmentInOrder() throws Exception {
		Configuration steps = new Configuration(null);
		steps.load(new ByteArrayInputStream("""
				first:
				  trigger: {minwarns: 3}
				  message: Be nice
				  poison: [POISON, NOSUCH, slow]
				second:
				  trigger: {minpoints: 10}
				  ban: {reason: Griefing, duration: {days: 1, hours: 2}}
				  broadcast: Bob was banned
				third:
				  trigger: {onwarn: true}
				  ban: {}
				""".getBytes(StandardCharsets.UTF_8)));
		Punishment[] punishments = new PunishmentLoader(steps).getPunishments();
		assertEquals(3, punishments.length);
		Punish[] first = punishments[0].getPunishs();
		// The message plus the poison list; of its three names, only two become Damage punishes.
		assertEquals(3, first.length);
		assertEquals("Be nice", ((Message) first[0]).getMessage());
		assertTrue(first[1] instanceof Damage && first[2] instanceof Damage);
		Punish[] second = punishments[1].getPunishs();
		assertEquals("Griefing", ((Timeban) second[0]).getReason());
		// 1 day and 2 hours is 26 hours × 3,600,000 ms = 93,600,000 ms.
		assertEquals(93600000L, ((Timeban) second[0]).getExpiry());
		assertEquals(Type.BROADCAST, second[1].getType());
		// An empty ban section gives a permanent ban with the reason Banned.
		assertEquals("Banned", ((PermaBan) punishments[2].getPunishs()[0]).getReason());
	}
}
