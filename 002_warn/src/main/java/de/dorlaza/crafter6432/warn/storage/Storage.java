/*
 * Persists players of a warning system and the warnings they receive in an H2 or MySQL database
 * through a DatabaseCon. connect must run first: it fills a map of SQL templates keyed by database
 * type and operation, opens the connection and creates the two tables; until then db is null and
 * the query methods return false or null. Each query method gets its template from modifySQL,
 * passes positional parameters to db.excute and logs SQLExceptions instead of throwing them.
 * Players loaded by name are kept in a map keyed by lowercase name, which lookups by id scan
 * before going to the database.
 */
package de.dorlaza.crafter6432.warn.storage;

import de.dorlaza.crafter6432.warn.Warning;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Storage {

    /**
     * Stays null until connect runs; each query method checks it before doing anything.
     */
    DatabaseCon db;
    Logger logger;
    /**
     * Keys are a database prefix plus an operation suffix, such as mysql.insert.warn; modifySQL
     * builds the key from dbTyp.
     */
    private Map<String, String> sql = new HashMap<String, String>();
    /**
     * Cache keyed by lowercase player name; only players found in the database are put here, and
     * entries are never removed.
     */
    private Map<String, StoredPlayer> players = new HashMap<String, StoredPlayer>();
    DBType dbTyp;
    /**
     * Put in place of PREFIX, so a prefix of warn gives the tables warn_players and warn_data.
     */
    String tablePrefix;


    /**
     * Connects to the storage for warnings
     *
     * @param dbTyp      The DatabaseType mysql or h2db supported
     * @param dbName     Name of the database(Or the File for h2)
     * @param dbUser     Ignored By h2
     * @param dbPass     Ignored By h2
     * @param dbHost     Ignored By h2
     * @param dbPort     Ignored By h2
     * @param tablePrefix Prefix for the table names
     */
    public void connect(DBType dbTyp, String dbName, String tablePrefix, String dbUser, String dbPass, String dbHost, int dbPort) {
        //Predefined SQL Commands, PREFIX will be replaced by the table prefix

        sql.put("mysql.createtable.players", "CREATE TABLE IF NOT EXISTS `PREFIX_players`"
                + " (playerid SMALLINT(5) unsigned PRIMARY KEY auto_increment,"
                + "playername CHAR(16) CHARSET ascii NOT NULL,"
                + "warns SMALLINT(5) NOT NULL DEFAULT 0,"
                + "points SMALLINT(5),"
                + "issued SMALLINT(5),"
                + "banned TINYINT(1) NOT NULL default 0,"
                + "lastpointdecay BIGINT(8) DEFAULT 0 NOT NULL" + ");");
        // state holds 1 for an accepted warning and 0 otherwise; on MySQL, 2 marks a deleted one.
        sql.put("mysql.createtable.data", "CREATE TABLE  IF NOT EXISTS `PREFIX_data` (id SMALLINT(5) unsigned PRIMARY KEY auto_increment,"
                + "receiver SMALLINT(5) unsigned NOT NULL,"
                + "sender SMALLINT(5) unsigned NOT NULL,"
                + "points SMALLINT(5) NOT NULL default 1,"
                + "reason VARCHAR(255) CHARSET utf8 NOT NULL default 'Not following server rules',"
                + "date BIGINT(8),"
                + "world CHAR(16) CHARSET ascii DEFAULT 'world' ,"
                + "x SMALLINT(6),"
                + "z SMALLINT(6),"
                + "y TINYINT(3) unsigned,"
                + "state TINYINT(1)" + ");");

        // warns is left out, so a new row starts at its default of 0.
        sql.put("mysql.insert.player", "INSERT INTO `PREFIX_players` (playername,points,issued,banned,lastpointdecay) VALUES(?,?,?,?,?);");
        sql.put("mysql.insert.warn", "INSERT INTO `PREFIX_data` (receiver,sender,points,reason,date,world,x,z,y,state) VALUES(?,?,?,?,?,?,?,?,?,?);");

        // Rows with state 2 are the soft-deleted ones and are filtered out here.
        sql.put("mysql.select.warns", "SELECT id,receiver,sender,points,reason,date,world,x,z,y,state FROM `PREFIX_data` WHERE receiver=? AND state!=2");
        sql.put("mysql.select.playerinfo.byname",
                "SELECT playerid,playername,warns,issued,points,banned,lastpointdecay FROM `PREFIX_players` WHERE playername=?");
        sql.put("mysql.select.playerinfo.byid",
                "SELECT playerid,playername,warns,issued,points,banned,lastpointdecay FROM `PREFIX_players` WHERE playerid=?");

        // warns is not in this list; only the countupwarns template changes it, as a +1 done in
        // SQL.
        sql.put("mysql.update.player", "UPDATE `PREFIX_players` SET playername=?,points=?,issued=?,banned=?,lastpointdecay=? WHERE playerid=?;");
        sql.put("mysql.update.issued", "UPDATE `PREFIX_players` SET issued=issued+1 WHERE playerid=?;");
        sql.put("mysql.update.countupwarns", "UPDATE `PREFIX_players` SET warns=warns+1 WHERE playerid=?;");
        sql.put("mysql.update.warn", "UPDATE `PREFIX_data` SET receiver = ?,sender = ?,points = ?,reason = ?,date = ?,world = ?,x = ?,z = ?,y = ?,state = ? WHERE id=?;");
        // MySQL deletion only sets state to 2, so the row stays in the table.
        sql.put("mysql.update.data.delete", "UPDATE `PREFIX_data` SET state=2 WHERE id=?;");

        // The H2 templates match the MySQL ones except that they have no CHARSET clauses.
        sql.put("h2db.createtable.players", "CREATE TABLE IF NOT EXISTS `PREFIX_players`"
                + " (playerid SMALLINT(5) unsigned PRIMARY KEY auto_increment,"
                + "playername CHAR(16) NOT NULL,"
                + "warns SMALLINT(5) NOT NULL DEFAULT 0,"
                + "points SMALLINT(5),"
                + "issued SMALLINT(5),"
                + "banned TINYINT(1) NOT NULL default 0,"
                + "lastpointdecay BIGINT(8) DEFAULT 0 NOT NULL" + ");");
        sql.put("h2db.createtable.data", "CREATE TABLE  IF NOT EXISTS `PREFIX_data` (id SMALLINT(5) unsigned PRIMARY KEY auto_increment,"
                + "receiver SMALLINT(5) unsigned NOT NULL,"
                + "sender SMALLINT(5) unsigned NOT NULL,"
                + "points SMALLINT(5) NOT NULL default 1,"
                + "reason VARCHAR(255) NOT NULL default 'Not following server rules',"
                + "date BIGINT(8),"
                + "world CHAR(16) DEFAULT 'world' ,"
                + "x SMALLINT(6),"
                + "z SMALLINT(6),"
                + "y TINYINT(3) unsigned,"
                + "state TINYINT(1)" + ");");

        sql.put("h2db.insert.player", "INSERT INTO `PREFIX_players` (playername,points,issued,banned,lastpointdecay) VALUES(?,?,?,?,?);");
        sql.put("h2db.insert.warn", "INSERT INTO `PREFIX_data` (receiver,sender,points,reason,date,world,x,z,y,state) VALUES(?,?,?,?,?,?,?,?,?,?);");
        // No state filter is used here because the H2 delete template removes the row.
        sql.put("h2db.select.warns", "SELECT id,receiver,sender,points,reason,date,world,x,z,y,state FROM `PREFIX_data` WHERE receiver=?");

        sql.put("h2db.select.playerinfo.byname",
                "SELECT playerid,playername,warns,issued,points,banned,lastpointdecay FROM `PREFIX_players` WHERE playername=?");
        sql.put("h2db.select.playerinfo.byid",
                "SELECT playerid,playername,warns,issued,points,banned,lastpointdecay FROM `PREFIX_players` WHERE playerid=?");

        sql.put("h2db.update.player", "UPDATE `PREFIX_players` SET playername=?,points=?,issued=?,banned=?,lastpointdecay=? WHERE playerid=?;");
        sql.put("h2db.update.issued", "UPDATE `PREFIX_players` SET issued=issued+1 WHERE playerid=?;");
        sql.put("h2db.update.countupwarns", "UPDATE `PREFIX_players` SET warns=warns+1 WHERE playerid=?;");
        sql.put("h2db.update.warn", "UPDATE `PREFIX_data` SET receiver = ?,sender = ?,points = ?,reason = ?,date = ?,world = ?,x = ?,z = ?,y = ?,state = ? WHERE id=?;");
        // Same key as the MySQL soft delete, but here the row is removed for good.
        sql.put("h2db.update.data.delete", "DELETE FROM `PREFIX_data` WHERE id=?;");

        // dbTyp and tablePrefix must be set before the modifySQL calls below, since it reads both,
        // and db must be non-null for it to return a template.
        this.dbTyp = dbTyp;
        this.tablePrefix = tablePrefix;
        db = new DatabaseCon();
        switch (dbTyp) {
            case H2DB:
                // A failed driver init is only logged; the connect attempt still follows.
                if (!db.init("org.h2.Driver")) {
                    log("H2 Libary are missing!", Level.SEVERE);
                }
                // dbName goes straight into the JDBC URL, and the user and password are empty.
                db.connect("jdbc:h2:" + dbName, "", "");
                // On failure, whether a file named dbName exists chooses which of the two warnings
                // is logged.
                if (!db.isConnected()) {
                    // This local File named db hides the connection field only inside this block.
                    File db = new File(dbName);
                    if (!db.exists()) {
                        log("Could not create DB file", Level.WARNING);
                    } else {
                        log("A error occurred while activate H2", Level.WARNING);
                    }
                } else {
                    db.setAuroReconnect(true);
                    log("Database(" + dbName + ") loaded!", Level.INFO);
                    try {
                        // Tables are created only after a successful H2 connection; if the first
                        // statement throws, the second is skipped and the error is only logged.
                        db.excute(modifySQL(".createtable.players"), null);
                        db.excute(modifySQL(".createtable.data"), null);
                    } catch (SQLException e) {
                        log(e.getMessage(), Level.SEVERE);
                    }
                    log("Database ready", Level.INFO);
                }
                break;
            case MySQL:
                if (!db.init("com.mysql.jdbc.Driver")) {
                    log("MySQL Libary are missing!", Level.SEVERE);
                }
                db.connect("jdbc:mysql://" + dbHost + ":" + dbPort + "/" + dbName, dbUser, dbPass);
                //Creating Table
                try {
                    // If the first CREATE throws, the second is skipped; the exception is logged,
                    // so connect still returns normally.
                    db.excute(modifySQL(".createtable.players"), null);
                    db.excute(modifySQL(".createtable.data"), null);
                } catch (SQLException e) {
                    log(e.getMessage(), Level.SEVERE);
                }

                // Auto reconnect is turned on only when the connection succeeded.
                if (!db.isConnected()) {
                    log("Could not connect to the MySQL DB", Level.WARNING);
                } else {
                    db.setAuroReconnect(true);
                    log("Conneced to:" + dbHost + ":" + dbPort, Level.INFO);
                }
                break;
        }
    }

    /**
     * Without a logger, log drops every message, so set it before connect to see the connection
     * messages.
     */
    public void setLogger(Logger l) {
        this.logger = l;
    }


    /**
     * Inserts sp and reads column 1 of the first row of the ResultSet from excute as the new
     * playerid. If that set has no row, sp keeps its old id (0 for a new player) but true is still
     * returned; false means the insert threw an SQLException.
     */
    public boolean insertPlayer(StoredPlayer sp) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".insert.player");
        ResultSet rs;
        try {
            rs = db.excute(sql, new Object[]{sp.getName(), sp.getPoints(), sp.warnsIssued(), sp.isBanned() ? 1 : 0, sp.getLastPointDecay()});
            if (rs.next()) {
                sp.setID(rs.getInt(1));
            }
            rs.close();
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
            return false;
        }

    }

    /**
     * Adds one in SQL rather than writing the count held in memory, so the row changes by exactly
     * one even if sp holds a stale value. StoredPlayer.addIssued raises its own field before
     * calling this.
     */
    public boolean addIssued(StoredPlayer sp) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".update.issued");
        try {
            db.excute(sql, new Object[]{sp.getID()});
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
            return false;
        }
    }

    /**
     * The effect depends on dbTyp: MySQL marks the row with state 2 and H2 deletes it, so in both
     * cases getWarns no longer returns it.
     */
    public boolean delWarn(Warning warn) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".update.data.delete");
        try {
            db.excute(sql, new Object[]{warn.getId()});
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
            return false;
        }
    }

    /**
     * The parameter order follows the insert column list (receiver, sender, points, reason, date,
     * world, x, z, y, state), so z is bound before y. The new id is not read back into warn.
     */
    public boolean addWarning(Warning warn) {
        if (db == null) {
            return false;
        }

        String sql = modifySQL(".insert.warn");
        Object[] vars = new Object[10];
        vars[0] = warn.getPlayer().getID();
        vars[1] = warn.getSender().getID();
        vars[2] = warn.getLevel();
        vars[3] = warn.getReason();
        // The date is stored as epoch milliseconds from getTime.
        vars[4] = warn.getDate().getTime();
        vars[5] = warn.getLocation().getWorld();
        vars[6] = warn.getLocation().getX();
        vars[7] = warn.getLocation().getZ();
        vars[8] = warn.getLocation().getY();
        // Accepted warnings get state 1 and all others get 0.
        vars[9] = warn.getAcceped() ? 1 : 0;
        // The switch has only a default branch, so every dbTyp runs the same insert.
        switch (this.dbTyp) {
            default:
                try {
                    db.excute(sql, vars);
                    return true;
                } catch (SQLException e) {
                    log(e.getMessage(), Level.WARNING);
                    return false;
                }
        }
    }

    /**
     * Looks sp up by its name and copies the stored fields into it, returning sp on a hit. With no
     * row or a failed query it returns null and leaves sp unchanged; a read error also returns
     * null, but fields set before the error keep their new values.
     */
    protected StoredPlayer fillPlayerInfo(StoredPlayer sp) {
        if (db == null) {
            return null;
        }
        String sql = modifySQL(".select.playerinfo.byname");
        Object[] vars = new Object[1];
        vars[0] = sp.getName();
        ResultSet rs = null;
        try {
            rs = db.excute(sql, vars);
        } catch (SQLException e1) {
            log(e1.getMessage(), Level.WARNING);
        }
        try {
            if (rs != null && rs.next()) {
                sp.setID(rs.getInt("playerid"));
                sp.setIssued(rs.getInt("issued"));
                // banned is only ever set here, never cleared, so a player already banned in
                // memory stays banned even if the row holds 0.
                if (rs.getInt("banned") == 1) {
                    sp.ban();
                }
                sp.setlastPointDecay(rs.getLong("lastpointdecay"));
                sp.setPoints(rs.getInt("points"));
                sp.setReceivedWarns(rs.getInt("warns"));

                rs.close();
            } else {
                if (rs != null) {
                    rs.close();
                }
                return null;
            }
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
            return null;
        }

        return sp;
    }

    /**
     * The StoredPlayer constructor already runs fillPlayerInfo, so the name is queried twice; the
     * second lookup decides whether null is returned.
     */
    private StoredPlayer getPlayerInfo(String player) {
        if (db == null) {
            return null;
        }
        return fillPlayerInfo(new StoredPlayer(player, this));
    }

    /**
     * Unlike the lookup by name, a missing id does not give null: the player built here is
     * returned without any data from an id row. Null follows only a query or read error.
     */
    private StoredPlayer getPlayerInfo(int id) {
        if (db == null) {
            return null;
        }
        String sql = modifySQL(".select.playerinfo.byid");
        Object[] vars = new Object[1];
        vars[0] = id;
        StoredPlayer sp = new StoredPlayer("", this);
        ResultSet rs = null;
        try {
            rs = db.excute(sql, vars);
        } catch (SQLException e1) {
            log(e1.getMessage(), Level.WARNING);
        }
        if (rs == null) {
            return null;
        }
        try {
            if (rs.next()) {
                sp.changeName(rs.getString("playername"));
                sp.setID(rs.getInt("playerid"));
                sp.setIssued(rs.getInt("issued"));
                if (rs.getInt("banned") == 1) {
                    sp.ban();
                }
                sp.setlastPointDecay(rs.getLong("lastpointdecay"));
                sp.setPoints(rs.getInt("points"));
                sp.setReceivedWarns(rs.getInt("warns"));
            }
            rs.close();
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
            return null;
        }

        return sp;
    }

    /**
     * Cache lookups ignore case, so Steve and steve share one entry. Only players found in the
     * database are cached, so an unknown name queries the database on each call.
     */
    public StoredPlayer getPlayer(String name) {
        if (db == null) {
            return null;
        }
        if (this.players.get(name.toLowerCase()) != null) {
            return this.players.get(name.toLowerCase());
        }
        StoredPlayer sp = getPlayerInfo(name);
        // Logged only on a cache miss, after the fetch has run.
        log("Fetching playerdata for: " + name, Level.INFO);
        if (sp != null) {
            this.players.put(name.toLowerCase(), sp);
            return sp;
        }
        return null;
    }

    /**
     * The cache scan is linear in the number of loaded players, and a player found only in the
     * database is returned without being cached.
     */
    private StoredPlayer getPlayer(int id) //Looks in the loaded players first, then in the DB
    {
        if (db == null) {
            return null;
        }
        for (String player : this.players.keySet()) {
            if (this.players.get(player) != null) {
                if (this.players.get(player).getID() == id) {
                    return this.players.get(player);
                }
            }
        }
        return getPlayerInfo(id);
    }

    /**
     * vars follow the SET order with the id last for the WHERE clause; the warns column is not
     * written here.
     */
    public boolean updatePlayerInfo(StoredPlayer sp) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".update.player");
        Object[] vars = new Object[6];
        vars[0] = sp.getName();
        vars[1] = sp.getPoints();
        vars[2] = sp.warnsIssued();
        vars[3] = sp.isBanned() ? 1 : 0;
        vars[4] = sp.getLastPointDecay();
        vars[5] = sp.getID();
        try {
            db.excute(sql, vars);
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
        }
        return false;
    }

    /**
     * Loads the warnings received by sp and resolves each sender id through getPlayer(int).
     * Returns an empty array when the query itself fails and null when reading the rows fails, so
     * callers must handle both.
     */
    public Warning[] getWarns(StoredPlayer sp) {
        if (db == null) {
            return null;
        }
        ArrayList<Warning> warns = new ArrayList<Warning>();
        String sql = modifySQL(".select.warns");
        StoredPlayer sender;
        ResultSet rs = null;
        try {
            rs = db.excute(sql, new Object[]{sp.getID()});
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
        }
        try {
            if (rs != null) {
                while (rs.next()) {
                    int state = rs.getInt("state");
                    int id = rs.getInt("id");
                    // State 1 means accepted; any other stored value reads as not accepted.
                    boolean acceped = state == 1;
                    sender = getPlayer(rs.getInt("sender"));
                    // A row whose sender cannot be loaded is skipped, not returned.
                    if (sender != null) {
                        Warning warn = new Warning(sp, sender, id);
                        warn.setAcceped(acceped);
                        warn.setDate(rs.getLong("date"));
                        // SimpleLocation takes world, x, y, z, unlike the x, z, y order used when
                        // binding.
                        warn.setLocation(new SimpleLocation(rs.getString("world"), rs.getInt("x"), rs.getInt("y"), rs.getInt("z")));
                        warn.setLevel(rs.getInt("points"));
                        warn.setReason(rs.getString("reason"));
                        warns.add(warn);
                    }
                }
            }
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
            return null;
        }
        log("Fetched " + warns.size() + " warns for: " + sp.getName(), Level.INFO);
        Warning[] arrWarns = new Warning[warns.size()];
        warns.toArray(arrWarns);

        return arrWarns;

    }


    /**
     * Runs the same insert as insertPlayer but never reads the generated key, so the id of sp
     * stays unchanged.
     */
    public boolean addPlayerInfo(StoredPlayer sp) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".insert.player");
        Object[] vars = new Object[5];
        vars[0] = sp.getName();
        vars[1] = sp.getPoints();
        vars[2] = sp.warnsIssued();
        vars[3] = sp.isBanned() ? 1 : 0;
        vars[4] = sp.getLastPointDecay();
        try {
            db.excute(sql, vars);
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
        }
        return false;
    }

    /**
     * Binds the ten insert values in the same order and adds the warning id as the eleventh, for
     * the WHERE clause.
     */
    public boolean updateWarn(Warning warn) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".update.warn");
        Object[] vars = new Object[11];
        vars[0] = warn.getPlayer().getID();
        vars[1] = warn.getSender().getID();
        vars[2] = warn.getLevel();
        vars[3] = warn.getReason();
        vars[4] = warn.getDate().getTime();
        vars[5] = warn.getLocation().getWorld();
        vars[6] = warn.getLocation().getX();
        vars[7] = warn.getLocation().getZ();
        vars[8] = warn.getLocation().getY();
        vars[9] = warn.getAcceped() ? 1 : 0;
        vars[10] = warn.getId();
        try {
            db.excute(sql, vars);
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
        }
        return false;
    }

    /**
     * Like addIssued, this adds one in SQL; StoredPlayer.countupWarns raises its own count first.
     */
    protected boolean countupWarns(StoredPlayer sp) {
        if (db == null) {
            return false;
        }
        String sql = modifySQL(".update.countupwarns");
        Object[] vars = new Object[1];
        vars[0] = sp.getID();
        try {
            db.excute(sql, vars);
            return true;
        } catch (SQLException e) {
            log(e.getMessage(), Level.WARNING);
        }
        return false;
    }

    /**
     * Builds the key from the lowercased dbTyp text plus the suffix, e.g. .insert.warn under a
     * dbTyp whose text lowercases to mysql gives mysql.insert.warn, then puts tablePrefix in place
     * of the first PREFIX; each template holds PREFIX once. A key with no entry makes get return
     * null, and the call throws NullPointerException. replaceFirst reads $ and backslash in the
     * prefix as replacement syntax.
     */
    private String modifySQL(String s) {

        if (db == null) {
            return "";
        }
        return this.sql.get(this.dbTyp.toString().toLowerCase() + s).replaceFirst("PREFIX", this.tablePrefix);
    }

    private void log(String s, Level lvl) {
        if (logger != null) {
            logger.log(lvl, s);
        }
    }

    /**
     * Does nothing if connect has not run.
     */
    public void close() {
        if (db == null) {
            return;
        }
        db.disconnect();
    }

}
