package org.bukkit;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Stand-in for the system class loader of the servers the plug-ins were written for: a
 * URLClassLoader, so that a plug-in can add a jar to it by reflection. The start command and the
 * tests set it with -Djava.system.class.loader.
 */
public class ServerClassLoader extends URLClassLoader {

	public ServerClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}
}
