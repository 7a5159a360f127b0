package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit server and the console program that hosts the plug-ins. It loads the
 * jars in plugins/ (in the working directory), enables them and reads console lines. A line is a
 * console command (a plug-in's, say or kick) or one of the host lines that act for players: join,
 * quit, op, perm, as, chat and move. stop disables the plug-ins and ends it. Console lines,
 * scheduled tasks and events run on its main thread at 20 ticks a second; only a chat event is
 * handed to the plug-ins on a thread of its own, while the main thread waits for it. Its state is
 * not shared between threads, so it refuses a command off the main thread. It has one world,
 * "world".
 */
public class Server {
	private static final List<String> HOST_LINES = Arrays.asList("join", "quit", "op", "perm", "as", "chat", "move");
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String node) {
			return true;
		}
	};
	private boolean running = true;
	private Thread main;

	public static void main(String[] args) throws InterruptedException {
		new Server().run(System.in);
	}

	/**
	 * Runs the server on this thread with console lines from in, until stop or the end of in.
	 */
	public void run(InputStream in) throws InterruptedException {
		main = Thread.currentThread();
		Thread reader = new Thread(() -> {
			try (BufferedReader console = new BufferedReader(new InputStreamReader(in))) {
				for (String line = console.readLine(); line != null; line = console.readLine())
					lines.add(line);
			} catch (IOException e) {
				report("reading the console", e);
			}
			lines.add("stop");
		}, "console reader");
		reader.setDaemon(true);
		reader.start();
		pluginManager.loadPlugins(new File("plugins"));
		System.out.println("Done! Type stop to end the server.");
		while (running) {
			long next = System.currentTimeMillis() + 50;
			for (String line = lines.poll(); line != null && running; line = lines.poll()) {
				try {
					consoleLine(line.trim());
				} catch (Exception e) {
					report(line, e);
				}
			}
			if (running)
				scheduler.tick(this);
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
		for (JavaPlugin plugin : new ArrayList<JavaPlugin>(pluginManager.getPlugins()))
			pluginManager.disablePlugin(plugin);
		System.out.println("Server stopped.");
	}

	private void consoleLine(String line) throws InterruptedException {
		String[] words = line.split(" +", 3);
		if (words[0].equalsIgnoreCase("stop")) {
			running = false;
			return;
		}
		if (words.length < 2 || !HOST_LINES.contains(words[0].toLowerCase())) {
			dispatchCommand(console, line);
			return;
		}
		Player player = players.computeIfAbsent(words[1], name -> new Player(this, name, new Location(world, 0, 64, 0)));
		String rest = words.length > 2 ? words[2] : "";
		switch (words[0].toLowerCase()) {
		case "join":
			PlayerLoginEvent login = new PlayerLoginEvent(player);
			pluginManager.callEvent(login);
			player.setOnline(!login.isCancelled());
			System.out.println(player.getName() + (login.isCancelled() ? " was refused: " + login.getKickMessage() : " joined the game"));
			return;
		case "quit":
			player.setOnline(false);
			System.out.println(player.getName() + " left the game");
			return;
		case "op":
			player.setOp(true);
			System.out.println("Made " + player.getName() + " a server operator");
			return;
		case "perm":
			player.grant(rest);
			System.out.println("Gave " + player.getName() + " the permission " + rest);
			return;
		}
		if (!player.isOnline()) {
			System.out.println(player.getName() + " is not online");
		} else if (words[0].equalsIgnoreCase("as")) {
			dispatchCommand(player, rest);
		} else if (words[0].equalsIgnoreCase("chat")) {
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, rest);
			Thread async = new Thread(() -> pluginManager.callEvent(chat), "chat");
			async.start();
			async.join();
			if (!chat.isCancelled())
				System.out.println("<" + player.getName() + "> " + chat.getMessage());
		} else {
			String[] xyz = rest.split(" +");
			PlayerMoveEvent move = new PlayerMoveEvent(player);
			pluginManager.callEvent(move);
			if (!move.isCancelled())
				player.teleport(new Location(world, Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])));
			System.out.println(player.getName() + (move.isCancelled() ? " can't move" : " moved to " + rest));
		}
	}

	/**
	 * Runs a command line for the sender: say, kick, or a command that an enabled plug-in
	 * declares (by name or alias). A plug-in command that returns false shows its usage.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		if (Thread.currentThread() != main)
			throw new IllegalStateException("A command was dispatched off the main thread: " + line);
		String[] words = line.trim().split(" +");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (label.equalsIgnoreCase("say")) {
			System.out.println("[Server] " + String.join(" ", args));
			return true;
		}
		if (label.equalsIgnoreCase("kick")) {
			Player player = args.length > 0 ? getPlayerExact(args[0]) : null;
			if (player != null)
				player.setOnline(false);
			System.out.println(player == null ? "No player was found" : player.getName() + " was kicked: " + String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
			return true;
		}
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			ConfigurationSection commands = plugin.getDescription().getConfigurationSection("commands");
			for (String name : commands == null ? new ArrayList<String>() : commands.getKeys(false)) {
				ConfigurationSection declared = commands.getConfigurationSection(name);
				List<?> aliases = declared.getList("aliases");
				if (name.equalsIgnoreCase(label) || aliases != null && aliases.contains(label.toLowerCase())) {
					if (!plugin.onCommand(sender, new Command(name), label, args))
						sender.sendMessage(declared.getString("usage").replace("<command>", label));
					return true;
				}
			}
		}
		sender.sendMessage("Unknown command: " + label);
		return false;
	}

	/**
	 * Prints an error of a plug-in or a line, with its stack trace.
	 */
	public void report(String what, Throwable t) {
		Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
		System.out.println("[SEVERE] Error while " + what + ": " + cause);
		cause.printStackTrace(System.out);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * The online player of that name, or null.
	 */
	public Player getPlayerExact(String name) {
		Player player = players.get(name);
		return player != null && player.isOnline() ? player : null;
	}

	public List<Player> getOnlinePlayers() {
		List<Player> online = new ArrayList<Player>();
		for (Player player : players.values())
			if (player.isOnline())
				online.add(player);
		return online;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public boolean getOnlineMode() {
		return true;
	}
}
