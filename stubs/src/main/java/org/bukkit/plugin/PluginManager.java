package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the server's plug-in manager: loads the jars of a folder by their plugin.yml,
 * enables and disables them, and hands events to their listeners.
 */
public class PluginManager implements PluginLoader {
	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	public PluginManager(Server server) {
		this.server = server;
	}

	/**
	 * Loads each jar in a class loader of its own, whose parent is the system one; its own
	 * classes come first. Then enables them all.
	 */
	public void loadPlugins(File folder) {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassLoader.getSystemClassLoader()) {
					protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
						synchronized (getClassLoadingLock(name)) {
							Class<?> own = findLoadedClass(name);
							try {
								return own != null ? own : findClass(name);
							} catch (ClassNotFoundException e) {
								return super.loadClass(name, resolve);
							}
						}
					}
				};
				PluginDescriptionFile description;
				try (InputStream in = loader.findResource("plugin.yml").openStream()) {
					description = new PluginDescriptionFile(new Yaml().load(in));
				}
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
				plugin.init(server, description, new File(folder, description.getName()));
				loaded.add(plugin);
			} catch (Exception e) {
				server.report("loading " + jar, e);
			}
		}
		for (JavaPlugin plugin : loaded) {
			System.out.println("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			plugins.add(plugin);
			try {
				plugin.onEnable();
			} catch (Throwable t) {
				server.report("enabling " + plugin.getDescription().getName(), t);
				disablePlugin(plugin);
			}
		}
	}

	/**
	 * The enabled plug-ins.
	 */
	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	/**
	 * The enabled plug-in of that name, or null.
	 */
	public JavaPlugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins)
			if (plugin.getDescription().getName().equals(name))
				return plugin;
		return null;
	}

	/**
	 * Calls onDisable and drops the plug-in's listeners, tasks and commands.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		if (!plugins.remove(plugin))
			return;
		unregisterAll(plugin);
		server.getScheduler().cancelTasks(plugin);
		System.out.println("Disabling " + plugin.getDescription().getName());
		try {
			plugin.onDisable();
		} catch (Throwable t) {
			server.report("disabling " + plugin.getDescription().getName(), t);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null)
				handlers.add(new Handler(plugin, listener, method, annotation.priority()));
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/**
	 * Drops the plug-in's listeners.
	 */
	public void unregisterAll(JavaPlugin plugin) {
		handlers.removeIf(handler -> handler.plugin() == plugin);
	}

	/**
	 * Hands the event to each handler that takes its type, in the order of their priorities.
	 */
	public void callEvent(Object event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (Exception e) {
					server.report("passing " + event.getClass().getSimpleName() + " to " + handler.plugin().getDescription().getName(), e);
				}
			}
		}
	}

	/**
	 * A node's default as a plugin.yml declares it (true, false, op or not op); a node that none
	 * declares is true for operators only.
	 */
	public boolean isDefault(String node, boolean op) {
		for (JavaPlugin plugin : plugins) {
			Object permissions = plugin.getDescription().get("permissions");
			if (permissions instanceof Map && ((Map<?, ?>) permissions).get(node) instanceof Map) {
				String def = String.valueOf(((Map<?, ?>) ((Map<?, ?>) permissions).get(node)).get("default"));
				return def.equals("true") || def.equals("op") && op || def.equals("not op") && !op;
			}
		}
		return op;
	}
}
