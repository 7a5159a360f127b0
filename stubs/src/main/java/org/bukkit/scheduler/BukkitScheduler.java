package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's scheduler: tasks run on the main thread, counted in ticks.
 */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int ids;

	private static class Task {
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		final int id;
		long due;

		Task(JavaPlugin plugin, Runnable runnable, long due, long period, int id) {
			this.plugin = plugin;
			this.id = id;
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	/**
	 * Nothing checks that the plug-in is enabled, but Bukkit throws for a task of a disabled
	 * plug-in.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(plugin, runnable, tick + Math.max(1, delay), period, ++ids));
		return ids;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
		return scheduleSyncRepeatingTask(plugin, runnable, delay, -1);
	}

	public void cancelTask(int id) {
		tasks.removeIf(task -> task.id == id);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/**
	 * One tick of the main thread: runs each task that is due.
	 */
	public void tick(Server server) {
		tick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.due > tick || !tasks.contains(task))
				continue;
			if (task.period < 0)
				tasks.remove(task);
			else
				task.due = tick + Math.max(1, task.period);
			try {
				task.runnable.run();
			} catch (Throwable t) {
				server.report("a task of " + task.plugin.getDescription().getName(), t);
			}
		}
	}
}
