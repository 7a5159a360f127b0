/*
 * Drives the Warn jar on its default H2 storage through console lines and checks the text each
 * command prints to players and the console, plus the files Warn writes in plugins/Warn. Each test
 * begins from a first start. config writes a config.yml before the server starts, and players
 * starts the server with Steve as operator and Bob online, then has Steve give the listed warns
 * and waits for each confirmation. Warns are numbered per player from 1, oldest first, in list, tp
 * and remove.
 */
package de.dorlaza.crafter6432.warn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.time.Year;
import java.util.Properties;

import org.bukkit.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Warn as the stand-in server loads it from target/Warn.jar, on its default H2 storage: players
 * join and type commands, and the console types its own.
 */
class WarnTest {
	/**
	 * Warn's data folder: config.yml, messages.txt, h2.jar, warn.log and the H2 database file
	 * warn.
	 */
	static final Path DATA = Paths.get("plugins/Warn");
	/**
	 * Warn's refusal starts like this, followed by the node and " to do that!".
	 */
	static final String NOPERM = "§4You need the permission ";

	@BeforeEach
	void firstStart() throws Exception {
		TestServer.fresh("Warn");
	}

	static void config(String yaml) throws Exception {
		Files.createDirectories(DATA);
		// Must be written before the server starts; the per-test first start has already run by
		// then.
		Files.writeString(DATA.resolve("config.yml"), yaml);
	}

	/**
	 * Starts the server with Steve (an operator) and Bob online, and has Steve give Bob these warns.
	 */
	static TestServer players(String... warns) throws Exception {
		TestServer server = new TestServer("Warn.jar");
		server.type("join Steve", "op Steve", "join Bob");
		server.await("Bob joined the game");
		for (String warn : warns) {
			server.type("as Steve warn give Bob " + warn);
			// substring(2) drops the points and the space, so "3 griefing" is confirmed as
			// griefing; the points must be one digit.
			server.await("§a warned successful for \"" + warn.substring(2) + "\"");
		}
		return server;
	}

	@Test
	void firstStartWritesConfigAndFetchesH2WhichALaterStartReuses() throws Exception {
		try (TestServer server = new TestServer("Warn.jar")) {
			// Only the first start, without h2.jar, downloads the library.
			server.await("H2DB Libary must be downloading...");
			server.type("join Steve", "as Steve warn list");
			server.await("[Steve] §9There are no warns to display");
		}
		assertTrue(Files.exists(DATA.resolve("h2.jar")));
		String config = Files.readString(DATA.resolve("config.yml"));
		assertTrue(config.contains("type: H2DB"));
		// With debug on, the second start prints Database ready, and no downloading line comes
		// before it because h2.jar is already there.
		Files.writeString(DATA.resolve("config.yml"), config.replace("debug: false", "debug: true"));
		try (TestServer server = new TestServer("Warn.jar")) {
			assertFalse(server.await("Database ready").contains("downloading"));
		}
	}

	@Test
	void unknownStorageTypeDisablesWarn() throws Exception {
		config("storage:\n  type: none\n");
		try (TestServer server = new TestServer("Warn.jar")) {
			// An unknown storage type disables the plug-in, so warn is no longer a command and no
			// further error appears.
			server.await("[SEVERE] [Warn] none is no valid database type only MySQL and H2DB");
			server.await("Disabling Warn");
			server.type("join Steve", "as Steve warn list");
			assertFalse(server.await("[Steve] Unknown command: warn").contains("SEVERE"));
		}
	}

	@Test
	void warnLogHoldsStartCommandsAndStopFromTheFirstStart() throws Exception {
		try (TestServer server = players()) {
			server.type("as Steve warn version");
			server.await("crafter6432");
		}
		// Read after the server has stopped, so the shutdown line is in the log.
		String log = Files.readString(DATA.resolve("warn.log"));
		assertTrue(log.contains(" - PLUGIN LOADING"));
		assertTrue(log.contains("[INFO] [PLAYER_COMMAND] Steve: /warn version"));
		assertTrue(log.contains(" - PLUGIN SHUTDOWN"));
	}

	@Test
	void loginStoresNewPlayersAndRefusesBannedOnes() throws Exception {
		try (TestServer server = players()) {
			// Opens the database file directly while Warn runs, to see what login stored and to
			// add a banned player.
			Driver h2 = (Driver) Class.forName("org.h2.Driver", true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
			try (Connection db = h2.connect("jdbc:h2:" + DATA.resolve("warn").toAbsolutePath(), new Properties())) {
				PreparedStatement stored = db.prepareStatement("SELECT playerid FROM `warn_players` WHERE playername=?");
				stored.setString(1, "Bob");
				assertTrue(stored.executeQuery().next());
				PreparedStatement ban = db.prepareStatement("INSERT INTO `warn_players` (playername,banned) VALUES(?,?)");
				ban.setString(1, "Mallory");
				ban.setInt(2, 1);
				ban.executeUpdate();
			}
			server.type("join Mallory", "as Mallory warn");
			// The stored banned flag refuses the login with the reason Banned, so Mallory stays
			// offline and cannot run commands.
			server.await("Mallory was refused: Banned");
			server.await("Mallory is not online");
		}
	}

	@Test
	void helpShowsWhatThePlayerMayDo() throws Exception {
		try (TestServer server = players()) {
			server.type("as Steve warn");
			// Steve as operator sees give with points and both remove forms; Bob sees only the -np
			// form of give, and accept.
			String op = server.await("[Steve] §a- §b/warn remove points");
			assertTrue(op.contains("[Steve] §a- §b/warn give <player> <points> <reason>"));
			server.type("as Bob warn");
			String plain = server.await("[Bob] §a- §b/warn give <player> <points> -np <reason>");
			assertTrue(plain.contains("[Bob] §a- §b/warn accept"));
			assertFalse(plain.contains("<points> <reason>") || plain.contains("/warn remove"));
		}
	}

	@Test
	void versionShowsPluginYml() throws Exception {
		try (TestServer server = players()) {
			server.type("as Steve warn version");
			server.await("[Steve] §bWarn v1.0");
			server.await("[Steve] §bcrafter6432");
		}
	}

	@Test
	void giveTellsIssuerAdminsAndWarnedPlayer() throws Exception {
		try (TestServer server = players()) {
			server.type("join Alice", "op Alice", "as Steve warn give Bob 3 griefing");
			// The issuer, each other operator and the warned player each get a line of their own.
			server.await("[Steve] §7Bob§a warned successful for \"griefing\" level 3");
			server.await("[Alice] §cSteve has warned Bob for \"griefing\"");
			server.await("[Bob] §7Youre warned for \"§cgriefing§7\" level 3");
			// Everything after the points is the reason, spaces included.
			server.type("warn give Bob 2 swearing at people");
			server.await("§7Bob§a warned successful for \"swearing at people\" level 2");
			server.await("[Steve] §c has warned Bob");
			// Points that are not a number and a missing reason both give the usage; an unknown
			// player gives the player error.
			server.type("as Steve warn give Bob x griefing", "as Steve warn give Bob 3", "as Steve warn give Nobody 1 spam");
			server.await("[Steve] §a- §b/warn give <player> <points> <reason>");
			server.await("[Steve] §a- §b/warn give <player> <points> <reason>");
			server.await("[Steve] §cError in your reqest, check \"player\"");
		}
	}

	@Test
	void listNumbersTheWarns() throws Exception {
		try (TestServer server = players()) {
			server.type("as Bob warn list");
			server.await("[Bob] §9There are no warns to display");
			server.type("as Steve warn give Bob 3 griefing", "as Bob warn list");
			// The date after "at:" varies, so the wait stops before it.
			server.await("[Bob] §91. §7From: §cSteve §7at: §c");
			server.await(" §7points: 3 §7acceped: §cfalse §7reason: §cgriefing");
			server.type("as Steve warn list Nobody");
			server.await("[Steve] §cError in your reqest, check \"player\"");
		}
	}

	@Test
	void infoShowsStoredPlayer() throws Exception {
		try (TestServer server = players("3 griefing")) {
			server.type("as Bob warn info", "as Steve warn info");
			// Info counts the warns a player received and issued, and their points out of 50.
			server.await("§7name: §cBob §7warns: §c1 §7issuedwarns: §c0 §7points: §33/50 §7banned: §cNo");
			server.await("§7name: §cSteve §7warns: §c0 §7issuedwarns: §c1 §7points: §30/50");
			// The console's error starts on a new line.
			server.type("as Steve warn info Nobody", "warn info Nobody");
			server.await("[Steve] §cError in your reqest, check \"player\"");
			server.await("\n§cError in your reqest, check \"player\"");
		}
	}

	@Test
	void teleportGoesToTheIssuersPosition() throws Exception {
		try (TestServer server = players()) {
			// Steve's give stores his position 5 70 -5; the -np warn and the console's warn store
			// none.
			server.type("move Steve 5 70 -5", "as Steve warn give Bob 2 griefing", "as Steve warn add Bob 1 -np spam", "warn give Bob 1 swearing");
			server.await("warned successful for \"swearing\"");
			server.type("move Steve 0 64 0", "as Steve warn tp Bob 1");
			// The message gives x, then z, then y.
			server.await("[Steve] §7Steve§a were teleported to 5 -5 70 in World \"world\"!");
			// x gives the usage, warns 2 and 3 have no location, and warn 4 does not exist.
			server.type("as Steve warn tp Bob x", "as Steve warn tp Bob 2", "as Steve warn tp Bob 3", "as Steve warn tp Bob 4");
			server.await("[Steve] §a- §b/warn tp <player> <warnid>");
			server.await("[Steve] §cThere is no location to teleport to!");
			server.await("[Steve] §cThere is no location to teleport to!");
			server.await("[Steve] §cError in your reqest, check \"ID,(Player)\"");
			// With one argument the warn is Bob's own; the command needs warn.teleport.
			server.type("as Bob warn tp 1", "perm Bob warn.teleport", "as Bob warn tp 1");
			server.await("[Bob] " + NOPERM + "warn.teleport to do that!");
			server.await("[Bob] §7Bob§a were teleported to 5 -5 70 in World \"world\"!");
		}
	}

	@Test
	void removeDeletesTheNumberedWarn() throws Exception {
		try (TestServer server = players("3 griefing", "1 spam")) {
			server.type("as Steve warn remove Bob 1", "as Steve warn list Bob");
			server.await("[Steve] §7Bob's§a warning was deleted!");
			// After warn 1 is removed only spam is listed, now as warn 1, so warn 2 no longer
			// exists.
			assertFalse(server.await("reason: §cspam").contains("griefing"));
			server.type("as Steve warn remove Bob 2", "as Steve warn remove Nobody 1");
			server.await("[Steve] §cError in your reqest, check \"ID\"");
			server.await("[Steve] §7Nobody §ccould not found make sure that you write a fullname");
		}
	}

	@Test
	void removePointsTakesNoMoreThanThePlayerHas() throws Exception {
		try (TestServer server = players("3 griefing")) {
			// 3 points less 2 leaves 1; a second 2 is more than that and is refused, while the
			// console's 1 goes through.
			server.type("as Steve warn remove points Bob 2", "as Steve warn info Bob");
			server.await("[Steve] §7Bob's§a were 2 points drawn off!");
			server.await("§7points: §31/50");
			server.type("as Steve warn remove points Bob 2");
			server.await("[Steve] §cError in your reqest, check \"Amount\"");
			server.type("warn remove points Bob 1");
			server.await("§7Bob's§a were 1 points drawn off!");
		}
	}

	@Test
	void acceptTakesTheOldestOpenWarnAndBlocksMovingUntilThen() throws Exception {
		try (TestServer server = players("3 griefing", "1 spam")) {
			// With open warns Bob can't move; accept takes griefing, the oldest, and spam stays
			// open.
			server.type("move Bob 10 64 10", "as Bob warn accept", "as Bob warn list");
			server.await("Bob can't move");
			server.await("[Bob] §aNow you can continue building, but beware don't do more shit!");
			server.await("acceped: §ctrue §7reason: §cgriefing");
			server.await("acceped: §cfalse §7reason: §cspam");
			server.type("move Bob 10 64 10", "as Bob warn accept", "as Bob warn accept");
			server.await("Bob can't move");
			server.await("[Bob] §aNow you can continue building");
			// A third accept finds none left, and Bob can move again.
			server.await("[Bob] §aYou have no warns to accept :)!");
			server.type("move Bob 10 64 10");
			server.await("Bob moved to 10 64 10");
		}
	}

	@Test
	void reloadReopensTheSameStorage() throws Exception {
		config("debug: true\n");
		try (TestServer server = players("3 griefing")) {
			server.type("warn reload");
			// Reload closes and reopens the same database, so the warn given before it is still
			// listed.
			server.await("Conection closed.");
			server.await("Database ready");
			server.await("§aWarn reloaded");
			server.type("as Steve warn list Bob");
			server.await("reason: §cgriefing");
			// The listener is registered once again, so a login is handled once.
			server.type("join Carl");
			// Splitting on the message gives two parts for exactly one occurrence before the join
			// line; a second listener would make three.
			assertEquals(2, server.await("Carl joined the game").split("Fetching playerdata for: Carl").length);
		}
	}

	@Test
	void stopEndsTheWorkerAndClosesStorage() throws Exception {
		config("debug: true\n");
		try (TestServer server = players()) {
			server.type("stop");
			server.await("[INFO] [Warn] Warn disabled");
			// Stopping disables Warn and then closes its database connection.
			server.await("[INFO] [Warn] Conection closed.");
		}
	}

	@Test
	void messagesTxtReplacesTextsAndDateFormat() throws Exception {
		Files.createDirectories(DATA);
		// Each line is key:value, split at the first colon, so the text keeps "Nothing: here"; &
		// becomes the § color sign, and dateformat yyyy makes log lines start with the year.
		Files.writeString(DATA.resolve("messages.txt"), "warn.list.clear:&eNothing: here\ndateformat:yyyy\n");
		try (TestServer server = players()) {
			server.type("as Bob warn list");
			server.await("[Bob] §eNothing: here");
		}
		assertTrue(Files.readString(DATA.resolve("warn.log")).startsWith(Year.now() + " - PLUGIN LOADING"));
	}

	@Test
	void commandsNeedTheirPermission() throws Exception {
		try (TestServer server = players()) {
			// Bob lacks each of these permissions, and Steve, though an operator, types a
			// subcommand Warn doesn't know.
			server.type("as Bob warn give Steve 1 spam", "as Bob warn list Steve", "as Bob warn remove Steve 1", "as Bob warn reload", "as Steve warn foo");
			server.await("[Bob] " + NOPERM + "warn.give to do that!");
			server.await("[Bob] " + NOPERM + "warn.list.others to do that!");
			server.await("[Bob] " + NOPERM + "warn.remove to do that!");
			server.await("[Bob] " + NOPERM + "warn.admin to do that!");
			server.await("[Steve] §cSorry but we don't know what you want to do type §b /warn §cfor help");
		}
	}
}
