/*
 * Starts the ChatActions jar on a test server and feeds it console lines that join players, grant
 * permissions, chat and run commands, then waits for the output each step should print. Each test
 * begins from the plug-in's first start, and some write a config.yml beforehand so that the
 * plug-in reads it instead of its defaults. A player is exempted from one module by permission, so
 * only the other module's level moves. Levels are read back with the levels command, which needs
 * one lookup permission per module.
 */
package de.dorlaza.crafter6432.chatactions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bukkit.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the stand-in server loads it from target/ChatActions.jar, with its default
 * config.yml: players join, chat and type commands on the console.
 */
class ChatActionsTest {
	/**
	 * Appending a module's class name, Spam or Caps, gives the permission that exempts a player
	 * from that module; a Caps-exempt player's capitals stay as typed.
	 */
	static final String EXEMPT = "chatactions.exempt.de.dorlaza.crafter6432.chatactions.modules.";
	static final Path CONFIG = Paths.get("plugins/ChatActions/config.yml");

	@BeforeEach
	void firstStart() throws Exception {
		TestServer.fresh("ChatActions");
	}

	@Test
	void startWritesDefaultsAndMovesABrokenConfigAside() throws Exception {
		try (TestServer server = new TestServer("ChatActions.jar")) {
			// The config is read only after the try block has closed the server.
			server.await("ChatActions enbled!");
		}
		assertTrue(Files.readString(CONFIG).contains("reprat-interval: 30"));
		// Two rounds with the same broken file: the first goes to config.yml.fail, and with that
		// name taken the second goes to config.yml.fail.1.
		for (String fail : new String[] { "config.yml.fail", "config.yml.fail.1" }) {
			// An unclosed flow sequence, so the YAML cannot be parsed.
			Files.writeString(CONFIG, "caps: [broken\n");
			try (TestServer server = new TestServer("ChatActions.jar")) {
				server.await("The Config has been moved to: ");
				server.await(fail);
				server.await("ChatActions enbled!");
				// The lower-cased chat line shows the caps module running on the defaults once the
				// broken file is moved.
				server.type("join Bob", "perm Bob " + EXEMPT + "Spam", "chat Bob HELLO EVERYONE");
				server.await("<Bob> hello everyone");
				server.type("stop");
				server.await("ChatActions disabled!");
			}
			assertTrue(Files.readString(Paths.get("plugins/ChatActions", fail)).contains("[broken"));
			// A default config has been written in place of the broken one.
			assertTrue(Files.readString(CONFIG).contains("max-history: 20"));
		}
	}

	@Test
	void levelsSurviveARelogin() throws Exception {
		try (TestServer server = new TestServer("ChatActions.jar")) {
			// Bob quits and joins in between, and the caps level from the one capital message is
			// still 1.0 afterwards.
			server.type("join Bob", "perm Bob chatactions.lookup.caps", "chat Bob HELLO EVERYONE", "quit Bob", "join Bob", "as Bob ca levels");
			server.await("[Bob] §acaps§7:§c1.0");
		}
	}

	@Test
	void capsRaiseTheLevelAndRunItsForfeit() throws Exception {
		try (TestServer server = new TestServer("ChatActions.jar")) {
			server.type("join Bob", "perm Bob " + EXEMPT + "Spam", "perm Bob chatactions.lookup.caps");
			// HI passes unchanged, while HELLO EVERYONE is lower-cased and, as in the relogin
			// test, adds 1.0 to the caps level.
			server.type("chat Bob HI", "chat Bob HELLO EVERYONE");
			server.await("<Bob> HI");
			server.await("<Bob> hello everyone");
			// Console commands of a forfeit run on the main thread, after the chat line.
			server.type("chat Bob HELLO EVERYONE");
			server.await("<Bob> hello everyone");
			server.await("[Server] Bob, please turn off your caps lock");
			server.type("chat Bob a normal message", "as Bob ca levels");
			// Two caps messages gave 2.0 and the forfeit line; the normal message took 0.5 off,
			// leaving 1.5.
			server.await("[Bob] §acaps§7:§c1.5");
			server.type("chat Bob HELLO EVERYONE", "chat Bob HELLO EVERYONE");
			server.await("<Bob> hello everyone");
			server.await("[Server] Bob, please turn off your caps lock");
			// The message that sets off the kick is never printed: the text up to the kick line
			// holds no further chat line from Bob.
			assertFalse(server.await("Bob was kicked: Writing in caps").contains("<Bob>"));
			server.type("join Bob", "as Bob ca levels");
			// After the kick and a new join, the caps level is back to 0.0.
			server.await("[Bob] §acaps§7:§c0.0");
		}
	}

	@Test
	void fastOrRepeatedMessagesRaiseTheSpamLevel() throws Exception {
		try (TestServer server = new TestServer("ChatActions.jar")) {
			server.type("join Bob", "perm Bob " + EXEMPT + "Caps", "perm Bob chatactions.lookup.spam");
			// Two messages in a row without a pause are enough for the spam warning.
			server.type("chat Bob hello there", "chat Bob how are you");
			server.await("<Bob> how are you");
			server.await("[Server] Bob, please don't spam");
			server.type("chat Bob and you", "as Bob ca levels");
			// The third quick message is cancelled before the level line, which shows 1.0.
			assertFalse(server.await("[Bob] §aspam§7:§c1.0").contains("<Bob> and you"));
			// Waiting over a second keeps the next message from counting as fast, so it takes 0.5
			// off the level, from 1.0 to 0.5.
			Thread.sleep(1100);
			server.type("chat Bob something new", "as Bob ca levels");
			server.await("[Bob] §aspam§7:§c0.5");
			Thread.sleep(1100);
			server.type("chat Bob something new", "as Bob ca levels");
			// The same text again counts as a repeat and adds 1.0, from 0.5 to 1.5.
			server.await("Bob spams(reprate too fast)");
			server.await("[Bob] §aspam§7:§c1.5");
		}
	}

	@Test
	void resetInTheSpamForfeitClearsTheSpamLevel() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// A config with only a spam forfeit, whose level1 says a line and then runs
		// resetspamlevel.
		Files.writeString(CONFIG, "spam:\n  forfeit:\n  - level1:\n    - say %name% was reset\n    - resetspamlevel;\n");
		try (TestServer server = new TestServer("ChatActions.jar")) {
			// Two quick messages reach level1, so the reset runs and the level reads 0.0.
			server.type("join Bob", "perm Bob " + EXEMPT + "Caps", "perm Bob chatactions.lookup.spam", "chat Bob one", "chat Bob two");
			server.await("[Server] Bob was reset");
			server.type("as Bob ca levels");
			server.await("[Bob] §aspam§7:§c0.0");
		}
	}

	@Test
	void historyKeepsMaxHistoryMessages() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// With one message of history, the last "first" is compared only with "second" and is no
		// repeat, so the level stays 0.0; the pauses keep speed out of it.
		Files.writeString(CONFIG, "max-history: 1\n");
		try (TestServer server = new TestServer("ChatActions.jar")) {
			server.type("join Bob", "perm Bob " + EXEMPT + "Caps", "perm Bob chatactions.lookup.spam", "chat Bob first");
			for (String text : new String[] { "second", "first" }) {
				server.await("<Bob> ");
				Thread.sleep(1100);
				server.type("chat Bob " + text);
			}
			server.type("as Bob ca levels");
			server.await("[Bob] §aspam§7:§c0.0");
		}
	}

	@Test
	void exemptPlayersAndOperatorsAreNotChecked() throws Exception {
		try (TestServer server = new TestServer("ChatActions.jar")) {
			server.type("join Bob", "perm Bob " + EXEMPT + "Caps", "chat Bob HELLO EVERYONE");
			server.await("<Bob> HELLO EVERYONE");
			// Steve, an operator, is checked by neither module: the capitals stay and the repeat
			// brings no spams line.
			server.type("join Steve", "op Steve", "chat Steve HELLO EVERYONE", "chat Steve HELLO EVERYONE");
			server.await("<Steve> HELLO EVERYONE");
			assertFalse(server.await("<Steve> HELLO EVERYONE").contains("spams"));
		}
	}

	@Test
	void levelsCommandShowsOnlyPermittedModules() throws Exception {
		try (TestServer server = new TestServer("ChatActions.jar")) {
			// Without arguments the command answers with its usage, shown with the typed label ca.
			server.type("join Bob", "as Bob ca");
			server.await("[Bob] /ca levels");
			// The full name chatactions reaches the same command; without chatactions.lookup.caps
			// Bob may not see the caps module.
			server.type("chat Bob HELLO EVERYONE", "as Bob chatactions levels");
			server.await("[Bob] §cSorry but you can't see module: caps");
			server.type("perm Bob chatactions.lookup.caps", "as Bob ca levels");
			server.await("[Bob] §acaps§7:§c1.0");
			// Stopping the server disables each plug-in.
			server.type("stop");
			server.await("ChatActions disabled!");
		}
	}
}
