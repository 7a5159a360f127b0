/*
 * Runs a Bukkit plugin that records warnings with points against players and keeps them in a MySQL
 * or H2 database through a background Worker. onEnable loads config.yml and messages.txt, opens
 * warn.log, puts the H2 driver jar on the classpath when needed, starts the Worker and schedules a
 * repeating task. onCommand parses the /warn subcommands, checks permissions and mostly queues Job
 * objects on the Worker rather than touching storage itself. The repeating task takes finished
 * jobs back from the Worker and passes each to a print or teleport method chosen by its type. That
 * method answers the sender named in the job, where an empty name stands for the console.
 */
package de.dorlaza.crafter6432.warn;

import de.dorlaza.crafter6432.warn.storage.SimpleLocation;
import de.dorlaza.crafter6432.warn.storage.StoredPlayer;
import de.dorlaza.crafter6432.warn.util.FileHandler;
import de.dorlaza.crafter6432.warn.util.JarUtils;
import de.dorlaza.crafter6432.warn.util.MessageProvider;
import de.dorlaza.crafter6432.warn.util.PlayerMessage;
import de.dorlaza.crafter6432.warn.worker.AcceptLastWarn;
import de.dorlaza.crafter6432.warn.worker.AddWarn;
import de.dorlaza.crafter6432.warn.worker.DelWarn;
import de.dorlaza.crafter6432.warn.worker.FetchPlayer;
import de.dorlaza.crafter6432.warn.worker.Job;
import de.dorlaza.crafter6432.warn.worker.PlayerLogin;
import de.dorlaza.crafter6432.warn.worker.PrepareTeleport;
import de.dorlaza.crafter6432.warn.worker.RemovePoints;
import de.dorlaza.crafter6432.warn.worker.Result;
import de.dorlaza.crafter6432.warn.worker.ShowWarns;
import de.dorlaza.crafter6432.warn.worker.Worker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class Warn extends JavaPlugin {
	
	/**
	 * Plugin logger; onEnable attaches logF to it so that plugin log lines also reach warn.log,
	 * and onDisable detaches it again.
	 */
	Logger log;
	/**
	 * Handler writing to warn.log; null until onEnable opens the file, which is why onDisable
	 * checks it before writing the shutdown entry.
	 */
	FileHandler logF;
	/**
	 * Date format used only for the entries written to warn.log; it is set only while still null,
	 * so a reload keeps the format read on the first enable.
	 */
	SimpleDateFormat sdf = null;
	/**
	 * Message templates from messages.txt, looked up by key with positional arguments; each reply
	 * in this class goes through it.
	 */
	MessageProvider msgP;

	/**
	 * Background worker that runs queued jobs against the database; it stays null when the storage
	 * type is invalid, and the polling task checks for that.
	 */
	Worker worker;
	/**
	 * Shown as the maximum in /warn info output and used nowhere else in this class.
	 */
	int maxwarns = 50;
	/**
	 * The id of the polling task, which onDisable cancels.
	 */
	int pollTask;

	// ==================================================================================
	// PluginControl-------------------------------------------------------------------
	// ==================================================================================
	@Override
	public void onDisable() {
		// A reload runs onEnable again, which registers the listener and the polling task anew.
		HandlerList.unregisterAll(this);
		// Stops the polling task so that it does not keep polling a worker that is about to be
		// stopped.
		getServer().getScheduler().cancelTask(pollTask);
		// stop the worker thread
		if (worker != null) {
			// Only created when the storage type was valid, hence the null check.
			worker.done();
			log.info("Worker stopped!");
		}

		// The shutdown entry is written before close, since the handler cannot write after it is
		// closed.
		if (logF != null) {
			log.removeHandler(logF);
			logF.getFileLogger().addEntry(sdf.format(new Date()) + " - PLUGIN SHUTDOWN");
			logF.close();
			log.info("Logfilewriter Stopped!");

		}
		log.info("Warn disabled");
	}

	public void onEnable() {
		// onEnable can run again through /warn reload, so every field is set up anew here instead
		// of relying on earlier values.
		log = getLogger();
		
		// A missing config.yml is filled from the defaults bundled with the plugin and written
		// out; an existing one is read fresh so that edits made since the last load take effect.
		if (!new File(getDataFolder().getAbsolutePath() + File.separatorChar + "config.yml").exists()) {
			getConfig().options().copyDefaults(true);
			saveConfig();
			log.info("config.yml created!");
		} else
			reloadConfig();

		// register listener
		getServer().getPluginManager().registerEvents(new Playerlistener(this), this);

		// load messages
		try {
			// If messages.txt fails to load, msgP keeps its earlier value, which is null on the
			// first enable.
			msgP = new MessageProvider(new File(getDataFolder().getAbsolutePath() + File.separatorChar + "messages.txt"));
			if (sdf == null)
				try {
					// The dateformat message is used as a SimpleDateFormat pattern; a pattern it
					// rejects throws, and the catch falls back to the fixed day.month.year
					// pattern.
					sdf = new SimpleDateFormat(msgP.getMessage("dateformat", null));
				} catch (Exception e) {
					sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
					log.log(Level.WARNING, "Error with your dateformat check it!");
				}
		} catch (IOException e) {
			log.warning("Failed to load: messages.txt");
			e.printStackTrace();
		}

		// The log file is opened once config.yml has made the data folder and sdf is set. A
		// missing log file is created first, and the FileHandler is attached on every enable.
		File logFile = new File(getDataFolder().getAbsolutePath() + File.separatorChar + "warn.log");
		// Runs after config.yml was saved, so the data folder exists and createNewFile can
		// succeed.
		if (!logFile.exists())
			try {
				logFile.createNewFile();
				log.info("Logfile created!");
			} catch (IOException e) {
				log.severe("Can't not create a logfile");
			}
		try {
			// Any failure here, including sdf still being null when messages.txt could not be
			// read, is caught and only logged.
			logF = new FileHandler(logFile);
			log.addHandler(logF);
			logF.getFileLogger().addEntry(sdf.format(new Date()) + " - PLUGIN LOADING");

		} catch (Exception e) {
			log.severe("Can't not create a logfile");
		}

		// start scheduler
		pollTask = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			// A sync repeating task runs on the server thread, so the print and teleport handlers
			// below may call the Bukkit API; it starts after 1 tick and repeats every 3 ticks.
			public void run() {

				if (worker != null) {
					// Takes jobs from the worker until it returns null, so all waiting results are
					// handled in one tick.
					Job j = worker.getLastJob();
					while (j != null) {
						// Only finished jobs reach a handler; a job type matching none of the
						// checks is dropped without output.
						if (j.isDone()) {
							if (j instanceof ShowWarns)
								printWarns((ShowWarns) j);

							if (j instanceof FetchPlayer)
								printInfo((FetchPlayer) j);

							if (j instanceof AddWarn)
								printWarned((AddWarn) j);

							if (j instanceof DelWarn)
								printDeleted((DelWarn) j);

							if (j instanceof AcceptLastWarn)
								printAcceped((AcceptLastWarn) j);

							if (j instanceof PrepareTeleport)
								teleportTo((PrepareTeleport) j);

							if (j instanceof RemovePoints)
								printRemoved((RemovePoints) j);

						}
						j = worker.getLastJob();
					}
				}
			}
		},
		// Delay
				1,
				// Repeat
				3);
		// Start worker
		String dbtype = getConfig().getString("storage.type");
		// The database setting may contain the placeholders $BUKKIT and $DATA, which are filled in
		// only for H2.
		String db = getConfig().getString("storage.database");
		if (dbtype.equalsIgnoreCase("h2db")) {
			try {
				// $BUKKIT becomes the grandparent of the plugin jar: for a jar at
				// /srv/plugins/Warn.jar the parent is /srv/plugins and the grandparent /srv.
				db = db.replace("$BUKKIT", new File(new File(Warn.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParent()).getParent());
				db = db.replace("$DATA", getDataFolder().getPath());

			} catch (URISyntaxException uriException) {
				uriException.printStackTrace();
			}
			// H2 needs its driver jar in the data folder; with only h2.jar listed, a missing one
			// is always downloaded from the h2dbDownload URL and the extract branch is not
			// reached.
			try {

				// load the driver library
				File libs[] = { new File(getDataFolder(), "h2.jar") };
				//load your libraries
				for (File lib : libs) {
					//skip existing ones
					if (lib.exists()) {
						//go to next one
						continue;
					} else {
						//extract or download
						if (lib.getName().equalsIgnoreCase("h2.jar")) {
							log.info("H2DB Libary must be downloading...");
							
							JarUtils.downloadLib(new URL(getConfig().getString("h2dbDownload")), new File(getDataFolder(), "h2.jar").getAbsolutePath());
							
						} else {
							JarUtils.extractFromJar(lib.getName(), lib.getAbsolutePath());
						}
					}
				}
				//if exists add to classpath as URL
				for (File f : libs) {
					// A library still missing after download disables the plugin, and the return
					// skips creating the worker as well.
					if (!f.exists()) {
						this.getLogger().warning("Could not find lib: " + f.getName());
						getServer().getPluginManager().disablePlugin(this);
						return;
					}
					// The jar goes onto the system class loader so that the driver classes can be
					// found when the worker opens the database.
					addClassPath(JarUtils.getJarUrl(f));
				}
			} catch (Exception e) {
				// failed
				e.printStackTrace();
			}
		}
		// Only mysql and h2db, in any case, create a worker; any other value disables the plugin.
		if (dbtype.equalsIgnoreCase("mysql") || dbtype.equalsIgnoreCase("h2db")) {
			worker = new Worker();
			// With debug on, the logger is passed to setup as an extra last argument.
			if (getConfig().getBoolean("debug"))
				worker.setup(dbtype, db, getConfig().getString("storage.tableprefix"), getConfig().getString("storage.username"), getConfig().getString("storage.password"),
						getConfig().getString("storage.hostname"), getConfig().getInt("storage.port"), log); // type, database, prefix, user, pass, host, port,logger
			else
				worker.setup(dbtype, db, getConfig().getString("storage.tableprefix"), getConfig().getString("storage.username"), getConfig().getString("storage.password"),
						getConfig().getString("storage.hostname"), getConfig().getInt("storage.port"));
			// The worker thread has to run before jobs are queued, including the console login
			// just below.
			worker.start();
			// The console sends as "", which is stored like a player at login so that its warns
			// can be stored.
			worker.newWork(new PlayerLogin(worker, ""));
		} else {
			log.severe(dbtype + " is no valid database type only MySQL and H2DB");
			getPluginLoader().disablePlugin(this);
		}
		log.info("Warn enabled fgfg");
	}

	private void addClassPath(final URL url) throws IOException {
		// Adds a URL to the system class loader by calling its protected addURL method through
		// reflection; setAccessible is needed because addURL is not public.
		final URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		try {
			final Method method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { url });
		} catch (final Throwable t) {
			t.printStackTrace();
			// Any failure, including a refused reflective call, is turned into an IOException
			// after the trace is printed.
			throw new IOException("Error adding " + url + " to system classloader");
		}
	}

	/**
	 * Gives other classes, such as the registered listener, access to the same worker the commands
	 * use.
	 */
	public Worker getWorker() {
		return worker;
	}

	// ==================================================================================
	// Command control--------------------------------------------------------------
	// ==================================================================================
	@SuppressWarnings("unused")
	public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
		// Any sender that is not a Player, such as the console, counts as console, and every
		// permission check is short-circuited to true for it so that hasPerm is never called with
		// a null player.
		boolean consoler = !(sender instanceof Player);
		Player player = null;
		if (!consoler)
			player = (Player) sender;

		// log in plugin
		if (!consoler) {
			// Rebuilds the typed command for the log, for example "/warn give Steve 2 spam".
			String pcmd = "/" + cmd.getLabel();
			for (String arg : args)
				pcmd += " " + arg;
			log.info("[PLAYER_COMMAND] " + player.getName() + ": " + pcmd);

		}
		// Each subcommand has two branches: one when permitted, and one after it that sends the
		// noperm message; a sender without warn.access never gets past this check.
		if (cmd.getName().equalsIgnoreCase("warn") && (consoler || hasPerm(player, "warn.access"))) {

			// /warn
			if (args.length == 0) {

				// print a help
				new PlayerMessage(player, msgP.getMessage("header", new String[] { "Help" })).send();
				// The console gets null as the receiver here; the help lines shown depend on the
				// sender's permissions.
				new PlayerMessage(player, msgP.getMessage("commands.warn.help", new String[] {})).send();
				if (consoler || hasPerm(player, "warn.info")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.info", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.access")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.version", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.list")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.list", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.info.others")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.info.others", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.list.others")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.list.others", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.teleport")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.teleport", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.teleport.others")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.teleport.others", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.accept")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.accept", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.give")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.give", new String[] {})).send();
				}
				// The -np help line is sent without any permission check.
				new PlayerMessage(player, msgP.getMessage("commands.warn.give.np", new String[] {})).send();
				if (consoler || hasPerm(player, "warn.remove")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.remove", new String[] {})).send();
				}
				if (consoler || hasPerm(player, "warn.remove.points")) {
					new PlayerMessage(player, msgP.getMessage("commands.warn.remove.points", new String[] {})).send();
				}
				new PlayerMessage(player, msgP.getMessage("footer", new String[] {})).send();
				return true;
			}

			// /warn version
			else if (args[0].equalsIgnoreCase("version") && (consoler || hasPerm(player, "warn.access"))) {
				// Joins the authors with a trailing comma and then cuts it off, so "A,B," becomes
				// "A,B".
				String authors = "";
				for (String author : getDescription().getAuthors()) {
					authors += author + ",";
				}
				// remove ,
				authors = authors.substring(0, authors.length() - 1);
				// print info
				new PlayerMessage(player, msgP.getMessage("plugin.info", new String[] { getDescription().getName(), getDescription().getVersion(), authors })).send();
				return true;
			}

			// no permission for /warn version
			else if (args[0].equalsIgnoreCase("version") && !consoler && !hasPerm(player, "warn.access")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.access" })).send();
				return true;
			}

			// /warn list
			else if (args[0].equalsIgnoreCase("list") && (consoler || hasPerm(player, "warn.list"))) {
				ShowWarns sw;
				if (args.length == 1) {
					// An empty name stands for the console, both as the warned player and as the
					// sender the reply goes to.
					sw = new ShowWarns(worker, consoler ? "" : player.getName(),consoler?"":player.getName());
				} else {
					// A second argument names another player, which needs warn.list.others.
					if (consoler || hasPerm(player, "warn.list.others"))
						sw = new ShowWarns(worker, args[1], consoler ? "" : player.getName());
					else {
						new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.list.others" })).send();
						return true;
					}
				}
				worker.newWork(sw);
				return true;
			}

			// no permission for /warn list
			else if (args[0].equalsIgnoreCase("list") && !consoler && !hasPerm(player, "warn.list")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.list" })).send();
				return true;
			}

			// /warn info
			else if (args[0].equalsIgnoreCase("info") && (consoler || hasPerm(player, "warn.info"))) {
				FetchPlayer ft;
				if (args.length == 1) {
					ft = new FetchPlayer(worker, consoler ? "" : player.getName(), consoler ? "" : player.getName());
				} else {
					if (consoler || hasPerm(player, "warn.info.others"))
						ft = new FetchPlayer(worker, args[1], consoler ? "" : player.getName());
					else {
						new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.info.others" })).send();
						return true;
					}
				}
				worker.newWork(ft);
				return true;
			}

			// no permission for /warn info
			else if (args[0].equalsIgnoreCase("info") && !consoler && !hasPerm(player, "warn.info")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.info" })).send();
				return true;
			}

			// /warn tp
			else if ((args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("teleport")) && (consoler || hasPerm(player, "warn.teleport"))) {

				// its from console
				if (player == null)
					return true;

				// its from some player
				switch (args.length) {

				// tp to an warn
				case 2:
					int id;
					try {
						// "/warn tp 4" queues a teleport of the sender to their own warn number 4.
						id = Integer.parseInt(args[1]);
					} catch (NumberFormatException e) {
						new PlayerMessage(player, msgP.getMessage("commands.warn.teleport", new String[] {})).send();
						return true;
					}
					worker.newWork(new PrepareTeleport(worker, player.getName(), player.getName(), id));
					break;

				// tp the target to an warn
				case 3:
					// The three-argument form "/warn tp Steve 4" uses Steve's warn number 4 and
					// needs warn.teleport.others.
					if (!hasPerm(player, "warn.teleport.others")) {
						new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.teleport.others" })).send();

						break;
					}
					try {
						id = Integer.parseInt(args[2]);
					} catch (NumberFormatException e) {
						new PlayerMessage(player, msgP.getMessage("commands.warn.teleport.others", new String[] {})).send();
						return true;

					}
					worker.newWork(new PrepareTeleport(worker, args[1], player.getName(), id));
					break;

				// to many or to few argumente print help
				default:
					new PlayerMessage(player, msgP.getMessage("commands.warn.teleport", new String[] {})).send();

					if (hasPerm(player, "warn.teleport.others"))
						new PlayerMessage(player, msgP.getMessage("commands.warn.teleport.others", new String[] {})).send();

					break;
				}
				return true;
			}

			// no permission for /warn tp
			else if ((args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("teleport")) && !consoler && !hasPerm(player, "warn.teleport")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.teleport" })).send();
				return true;
			}

			// /warn remove
			else if (args[0].equalsIgnoreCase("remove") && (consoler || hasPerm(player, "warn.remove"))) {

				// easy to remove a warn
				if (args.length == 3) {
					// Unlike the other subcommands, this reads the player from storage right away
					// instead of through a job.
					StoredPlayer p = worker.getStorage().getPlayer(args[1]);

					// An ID of zero or below is treated the same as a player not found.
					if (p == null || p.getID() <= 0) {
						new PlayerMessage(player, msgP.getMessage("player.notfound", new String[] { args[1] })).send();
						return true;
					}
					Warning w = null;
					int id;
					try {
						// The typed number starts at 1, as in the /warn list output, so "3"
						// selects index 2.
						id = Integer.parseInt(args[2]) - 1;
					} catch (NumberFormatException e) {
						new PlayerMessage(player, msgP.getMessage("commands.warn.remove", new String[] {})).send();

						return true;
					}
					// Numbers outside 1 to the count of warns, such as 0, are rejected with a
					// checkvalue message.
					if (!(id >= 0 && id < p.getWarns().length)) {
						new PlayerMessage(player, msgP.getMessage("warn.checkvalue", new String[] { "ID" })).send();

						return true;
					}
					w = p.getWarns()[id];
					worker.newWork(new DelWarn(worker, consoler ? "" : player.getName(), w));
				}

				// remove points
				else if (args.length < 4 || args.length == 4 && args[2].equalsIgnoreCase("points")) {

					// main help
					new PlayerMessage(player, msgP.getMessage("commands.warn.remove", new String[] {})).send();

					// points help
					if (consoler || hasPerm(player, "warn.remove.points")) {
						new PlayerMessage(player, msgP.getMessage("commands.warn.remove.points", new String[] {})).send();

					}
					return true;

				} else {
					// In the form "/warn remove points Steve 5" the target is the third word and
					// the amount the fourth.
					String target = args[2];
					int amount;
					try {
						amount = Integer.parseInt(args[3]);
					} catch (NumberFormatException e) {
						new PlayerMessage(player, msgP.getMessage("commands.warn.remove.points", new String[] {})).send();

						return true;
					}
					worker.newWork(new RemovePoints(worker, target, consoler ? "" : player.getName(), amount));
				}
				return true;
			}

			// no permission for /warn remove
			else if (args[0].equalsIgnoreCase("remove") && !consoler && !hasPerm(player, "warn.remove")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.remove" })).send();

				return true;
			}

			// /warn accept
			else if (args[0].equalsIgnoreCase("accept") && (consoler || hasPerm(player, "warn.accept"))) {
				if (!consoler) {
					AcceptLastWarn alw = new AcceptLastWarn(worker, player.getName(), player.getName());
					worker.newWork(alw);

				}
				return true;
			}

			// no permission for /warn accept
			else if (args[0].equalsIgnoreCase("accept") && !consoler && !hasPerm(player, "warn.accept")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.accept" })).send();

				return true;
			}

			// /warn add | give
			else if ((args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("add")) && (consoler || hasPerm(player, "warn.give"))) {
				if (args.length > 3) {
					String p = args[1];
					int points;
					// The reason starts at the fourth argument; any later arguments are appended
					// with single spaces.
					String reason = args[3];
					SimpleLocation loc = null;
					try {
						// A non-numeric points value shows the give help and queues nothing.
						points = Integer.parseInt(args[2]);
					} catch (NumberFormatException e) {

						new PlayerMessage(player, msgP.getMessage("commands.warn.give", new String[] {})).send();
						return true;

					}

					// concat arguments for reason
					for (int i = 0; i < args.length; i++) {
						if (i > 3)
							reason += " " + args[i];
					}
					// check for protected name
					if (p.equalsIgnoreCase("DevPlayer01") && getServer().getOnlineMode()) {

						new PlayerMessage(player, "&bOh no not DevPlayer%n %n&cAn internal error occurred while attempting to perform this command").send();
						return true;
					}
					// A location with a world name starting with "/" marks a warn with no
					// position, which teleportTo refuses.
					if (consoler) { // from console always a global warn
						loc = new SimpleLocation("/NONE", 0, 0, 0);
						if (args[3].equalsIgnoreCase("-np")) {
							// "/warn give Steve 2 -np spam chat" first builds "-np spam chat", and
							// removing "-np " leaves "spam chat".
							reason = reason.replaceFirst("-np ", "");
						}

					} else {
						if (args[3].equalsIgnoreCase("-np")) { // from player flag
							loc = new SimpleLocation("/NONE", 0, 0, 0);
							reason = reason.replaceFirst("-np ", "");

						} else {
							// The warn is stored at the block coordinates where the issuing player
							// stands.
							loc = new SimpleLocation(player.getLocation().getWorld().getName(), player.getLocation().getBlockX(), player.getLocation().getBlockY(), player.getLocation()
									.getBlockZ());
						}
					}
					// The current time in milliseconds becomes the warn date.
					worker.newWork(new AddWarn(worker, p, consoler ? "" : player.getName(), reason, points, System.currentTimeMillis(), loc));
				} else {
					new PlayerMessage(player, msgP.getMessage("commands.warn.give", new String[] {})).send();
				}
				return true;
			}

			// /warn give
			else if ((args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("add")) && !consoler && !hasPerm(player, "warn.give")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.give" })).send();

				return true;
			}

			// /warn reload
			else if (args[0].equalsIgnoreCase("reload") && (consoler || hasPerm(player, "warn.admin"))) {
				// The player is copied into a final local so that the anonymous Runnable can use
				// it.
				final Player fPlayer = player;
				// Disable runs after 1 tick and enable after 30 ticks, so listeners, task, worker
				// and log file are torn down before they are created again.
				getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						onEnable();
						// Only the log line depends on the player check; the reloaded message is
						// sent in both cases.
						if (fPlayer != null)
							log.info("Warn reloaded");
						new PlayerMessage(fPlayer, msgP.getMessage("plugin.reloaded", new String[] {})).send();

					}
				}, 30L);
				getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						onDisable();
					}
				}, 1L);
				return true;
			}

			// no permission for /warn reload
			else if (args[0].equalsIgnoreCase("reload") && !consoler && !hasPerm(player, "warn.admin")) {
				new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.admin" })).send();

				return true;
			}

			// unknown command
			else {
				// The label that was typed is passed to the message, not the unknown subcommand.
				new PlayerMessage(player, msgP.getMessage("commands.unknown", new String[] { cmd.getLabel() })).send();

			}
			return true;
		} else if (consoler || hasPerm(player, "warn.access"))
			return false;
		else {
			new PlayerMessage(player, msgP.getMessage("commands.noperm", new String[] { "warn.access" })).send();

			return true;
		}
	}

	// ==================================================================================
	// Helper Methods--------------------------------------------------------------------
	// ==================================================================================
	private boolean hasPerm(Player player, String perm) {
		// Callers only reach this with a real player, because each one tests for the console
		// first.
		return player.hasPermission(perm);
	}

	/**
	 * Replies to the sender of a list job; a player sender who has gone offline gets nothing.
	 */
	private void printWarns(ShowWarns job) {
		Warning[] warns = job.getWarns();
		boolean consoler = false;
		Player target;
		if (job.getSender().length() == 0) {
			target = null;
			consoler = true;
		} else
			target = getServer().getPlayerExact(job.getSender());

		if (consoler || target != null) {
			// A player missing from storage gets a checkvalue message in place of the list.
			if (job.getResultState() == Result.PLAYERNOTFOUND) {
				new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "player" })).send();
				return;
			}
			new PlayerMessage(target, msgP.getMessage("header", new String[] { "Warns - " + job.getPlayer() })).send();

			if (warns.length != 0) {
				Warning w;
				// Warn dates here use a fixed pattern instead of the dateformat from messages.txt.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				for (int i = 0; i < warns.length; i++) {
					w = warns[i];

					// Entries are numbered from 1, the same base that /warn remove takes.
					new PlayerMessage(target, msgP.getMessage("warn.list.entry", new String[] { String.valueOf(i + 1), w.getSender().getName(), sdf.format(w.getDate()),
							String.valueOf(w.getLevel()), String.valueOf(w.getAcceped()), w.getReason() })).send();

				}
			} else {
				new PlayerMessage(target, msgP.getMessage("warn.list.clear", new String[] {})).send();

			}
			new PlayerMessage(target, msgP.getMessage("footer", new String[] {})).send();

		}
	}

	/**
	 * Sends one summary line built from the fetched player, including the maxwarns constant and a
	 * Yes or No ban flag.
	 */
	private void printInfo(FetchPlayer job) {
		StoredPlayer sp = job.getPlayer();
		boolean consoler = false;

		Player target;
		if (job.getSender().length() == 0) {
			target = null;
			consoler = true;
		} else
			target = getServer().getPlayerExact(job.getSender());

		if (consoler || target != null) {
			if (job.getResultState() == Result.PLAYERNOTFOUND) {
				new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "player" })).send();
				return;
			}
			new PlayerMessage(target, msgP.getMessage("player.info", new String[] { String.valueOf(sp.getID()), sp.getName(), String.valueOf(sp.getReceivedWarns()),
					String.valueOf(sp.warnsIssued()), String.valueOf(sp.getPoints()), String.valueOf(maxwarns), sp.isBanned() ? "Yes" : "No" })).send();

		}
	}

	private void printWarned(AddWarn job) {
		boolean consoler = false;
		Player target;
		if (job.getSender().length() == 0) {
			target = null;
			consoler = true;
		} else
			target = getServer().getPlayerExact(job.getSender());
		// The warned player is looked up so that they can be told at once when online.
		Player victim = getServer().getPlayerExact(job.getPlayer());

		// This check comes before the sender check, so it runs even when the sender has gone
		// offline.
		if (job.getResultState() == Result.PLAYERNOTFOUND) {
			new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "player" })).send();
			return;
		}

		// Nothing is sent when the job did not succeed for any reason other than a missing player.
		if (job.isSuccessful()) {

			StoredPlayer sp = job.getWarn().getPlayer();

			if (sp != null) {
				if (consoler || target != null) {
					Warning w = job.getWarn();
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

					new PlayerMessage(target, msgP.getMessage("warn.success", new String[] { sp.getName(), w.getReason(), sdf.format(w.getDate()), String.valueOf(w.getLevel()) })).send();

					// Every online player with warn.admin.inform is told, except the player who
					// issued the warn.
					for (Player ply : getServer().getOnlinePlayers()) {
						if (hasPerm(ply, "warn.admin.inform") && !ply.getName().equalsIgnoreCase(w.getSender().getName()))
							new PlayerMessage(ply, msgP.getMessage("admin.inform", new String[] { w.getSender().getName(), w.getPlayer().getName(), w.getReason(), String.valueOf(w.getLevel()) }))
									.send();

					}

					if (victim != null) {
						if (victim.isOnline()) {
							new PlayerMessage(victim, msgP.getMessage("warn.success.target", new String[] { sp.getName(), w.getReason(), sdf.format(w.getDate()), String.valueOf(w.getLevel()) }))
									.send();

						}
					}
				}
			} else {
				new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "player" })).send();

			}
		}
	}

	private void printDeleted(DelWarn job) {
		// No result state is checked; a reply needs the deleted warn to carry its player and the
		// sender to be the console or online.
		StoredPlayer sp = job.getWarn().getPlayer();
		boolean consoler = false;

		if (sp != null) {
			Player target;
			if (job.getSender().length() == 0) {
				target = null;
				consoler = true;
			} else
				target = getServer().getPlayerExact(job.getSender());
			if (consoler || target != null) {
				Warning w = job.getWarn();
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

				new PlayerMessage(target, msgP.getMessage("warn.removed", new String[] { sp.getName(), w.getReason(), sdf.format(w.getDate()), String.valueOf(w.getLevel()) })).send();
			}

		}
	}

	/**
	 * Both not-found results end here without any reply.
	 */
	private void printAcceped(AcceptLastWarn job) {
		if (job.getResultState() == Result.PLAYERNOTFOUND)
			return;
		if (job.getResultState() == Result.SENDERNOTFOUND)
			return;
		StoredPlayer sp = job.getStoredPlayer();
		boolean consoler = false;

		if (sp != null) {
			Player target;
			if (job.getSender().length() == 0) {
				target = null;
				consoler = true;
			} else
				target = getServer().getPlayerExact(job.getSender());

			if (consoler || target != null) {
				// OK with an accepted warn confirms that warn, while NOWORK means there was no
				// warn left to accept.
				if (job.getAccepedWarn() != null && job.getResultState() == Result.OK) {
					Warning w = job.getAccepedWarn();
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

					new PlayerMessage(target, msgP.getMessage("warn.acceped", new String[] { sp.getName(), w.getReason(), sdf.format(w.getDate()), String.valueOf(w.getLevel()) })).send();

				}
				if (job.getResultState() == Result.NOWORK)
					new PlayerMessage(target, msgP.getMessage("warn.acceped.empty", new String[] {})).send();
			}
		}
	}

	/**
	 * The teleported player is the sender, so console-sent jobs, which never reach this from
	 * onCommand, find no player and return.
	 */
	private void teleportTo(PrepareTeleport job) {
		Player target = getServer().getPlayerExact(job.getSender());

		if (target == null)
			return;
		if (job.getResultState() == Result.SENDERNOTFOUND)
			return;

		if (!target.isOnline())
			return;

		if (job.getResultState() == Result.NOTFOUND) {
			new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "ID,(Player)" })).send();
			return;
		}

		Warning w = job.getWarn();
		if (w != null)
			if (w.getLocation() != null) {
				// Warns given from the console or with -np are stored with the world "/NONE", so
				// they have no place to go to.
				if (w.getLocation().getWorld().startsWith("/")) {
					new PlayerMessage(target, msgP.getMessage("warn.teleport.noloc", new String[] {})).send();

					return;
				}
				// The world name is resolved on the server; the coordinates are the stored block
				// position.
				Location loc = new Location(getServer().getWorld(job.getWarn().getLocation().getWorld()), job.getWarn().getLocation().getX(), job.getWarn().getLocation().getY(), job.getWarn()
						.getLocation().getZ());
				target.teleport(loc);
				new PlayerMessage(target, msgP.getMessage("warn.teleport", new String[] { job.getSender(), String.valueOf(loc.getBlockX()), String.valueOf(loc.getBlockZ()),
						String.valueOf(loc.getBlockY()), loc.getWorld().getName() })).send();

			}
	}

	private void printRemoved(RemovePoints job) {
		Player target = getServer().getPlayerExact(job.getSender());

		// The console sends as "" and is answered on the console.
		if (target == null && job.getSender().length() > 0)
			return;
		// These checks run in order, so a missing sender ends the method before any not-found or
		// amount message.
		if (job.getResultState() == Result.SENDERNOTFOUND)
			return;

		if (target != null && !target.isOnline())
			return;
		if (job.getResultState() == Result.PLAYERNOTFOUND) {
			new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "Player" })).send();
			return;
		}
		// An ERROR result is reported as a bad amount.
		if (job.getResultState() == Result.ERROR) {
			new PlayerMessage(target, msgP.getMessage("warn.checkvalue", new String[] { "Amount" })).send();
			return;
		}
		// The confirmation needs both OK and a successful job, and names the target player and the
		// amount removed.
		if (job.getResultState() == Result.OK && job.isSuccessful())
			new PlayerMessage(target, msgP.getMessage("warn.removed.points", new String[] { job.getPlayer(), String.valueOf(job.getAmount()) })).send();

	}

}
