/*
 * Checks Decay against a Warn storage on the local MySQL server. calculate counts the warns older
 * than the warn decay time and one point for each whole point decay time since the last point
 * decay. letItDecay applies both and returns the warns and points it took.
 */
package de.dorlaza.crafter6432.warn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dorlaza.crafter6432.warn.advancedFunctions.Decay;
import de.dorlaza.crafter6432.warn.storage.DBType;
import de.dorlaza.crafter6432.warn.storage.SimpleLocation;
import de.dorlaza.crafter6432.warn.storage.Storage;
import de.dorlaza.crafter6432.warn.storage.StoredPlayer;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * Decay on players stored in the MariaDB server of this machine.
 */
class DecayTest {
	static final long DAY = 86400000L;

	@Test
	void oldWarnsAndDuePointsDecay() throws Exception {
		// Drops both tables first, so connect starts from empty ones with the decaytest prefix.
		try (Connection db = WarnMySqlTest.mysql("decaytest_players", "decaytest_data")) {
			Storage storage = new Storage();
			storage.connect(DBType.MySQL, "test", "decaytest", "root", "", "localhost", 3306);
			StoredPlayer steve = new StoredPlayer("Steve", storage);
			StoredPlayer bob = new StoredPlayer("Bob", storage);
			steve.insert();
			bob.insert();
			long now = System.currentTimeMillis();
			// One warn 10 days old and one 1 day old.
			for (long age : new long[] { 10 * DAY, DAY }) {
				Warning warn = new Warning(bob, steve, 0);
				warn.setDate(now - age);
				warn.setLocation(new SimpleLocation("/NONE", 0, 0, 0));
				bob.addWarn(warn);
			}
			bob.setPoints(5);
			bob.setlastPointDecay(now - 5 * DAY / 2);
			Decay decay = new Decay(bob);
			decay.setWarnDecayTime(7 * DAY);
			decay.setPointDecayTime(DAY);
			// Against a 7-day warn decay only the 10-day warn is due; 2.5 days since the last
			// point decay make 2 whole days, so 2 points.
			decay.calculate(now);
			assertEquals(now - 10 * DAY, decay.getWarnDecay().get(0).getDate().getTime());
			assertEquals(2, decay.getPointDecay());
			// Warns first, then points: one warn deleted, and 5 points down to 3.
			assertArrayEquals(new int[] { 1, 2 }, decay.letItDecay());
			assertEquals(3, bob.getPoints());
			assertEquals(1, storage.getWarns(bob).length);
			// More points due than the player has: the points stay.
			bob.refresh();
			bob.setPoints(1);
			bob.setlastPointDecay(now - 5 * DAY / 2);
			decay.calculate(now);
			// 2 points are due but only 1 is held, and the remaining warn is 1 day old, so nothing
			// decays.
			assertArrayEquals(new int[] { 0, 0 }, decay.letItDecay());
			assertEquals(1, bob.getPoints());
			// Without a warn decay time only the points decay.
			bob.setPoints(3);
			Decay points = new Decay(bob);
			points.setPointDecayTime(DAY);
			points.calculate(now);
			// 3 points with 2 due, and only the points decay.
			assertArrayEquals(new int[] { 0, 2 }, points.letItDecay());
			storage.close();
		}
	}
}
