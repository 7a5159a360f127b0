/*
 * Runs the Warn jar on MySQL storage with its own table prefix, then reads the data table directly
 * to see what give, accept and remove leave there. mysql is shared with other tests as the way to
 * reach the database with chosen tables dropped.
 */
package de.dorlaza.crafter6432.warn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

/**
 * Warn on the MariaDB server of this machine (localhost:3306, root, database test).
 */
class WarnMySqlTest {

	/**
	 * Drops each named table so the next start creates it anew; the caller closes the connection.
	 */
	static Connection mysql(String... dropTables) throws Exception {
		Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "");
		for (String table : dropTables)
			db.createStatement().execute("DROP TABLE IF EXISTS " + table);
		return db;
	}

	@Test
	void commandsWorkOnMySql() throws Exception {
		try (Connection db = mysql("mysqltest_players", "mysqltest_data")) {
			TestServer.fresh("Warn");
			WarnTest.config("storage:\n  type: MySQL\n  database: test\n  tableprefix: mysqltest\n");
			try (TestServer server = WarnTest.players("3 griefing")) {
				server.type("warn give Bob 2 swearing", "as Bob warn accept");
				server.await("§7Bob§a warned successful for \"swearing\"");
				server.await("[Bob] §aNow you can continue building");
				// Steve removes warn 2, the console's swearing warn.
				server.type("as Steve warn remove Bob 2", "as Steve warn list Bob");
				server.await("[Steve] §7Bob's§a warning was deleted!");
				assertFalse(server.await("acceped: §ctrue §7reason: §cgriefing").contains("swearing"));
			}
			// Both rows stay: in id order, the accepted griefing warn holds state 1 and the
			// removed swearing warn holds state 2.
			ResultSet states = db.createStatement().executeQuery("SELECT state FROM mysqltest_data ORDER BY id");
			for (int state : new int[] { 1, 2 }) {
				states.next();
				assertEquals(state, states.getInt("state"));
			}
		}
	}
}
