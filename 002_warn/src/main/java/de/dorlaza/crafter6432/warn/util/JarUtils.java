package de.dorlaza.crafter6432.warn.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Fetches the libraries that Warn puts on the class path at start.
 */
public class JarUtils {

	/**
	 * Copies what the URL holds to the file at destination.
	 */
	public static void downloadLib(URL url, String destination) throws IOException {
		InputStream in = url.openStream();
		try {
			Files.copy(in, Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}

	/**
	 * Copies a file that Warn's own jar holds to destination.
	 */
	public static void extractFromJar(String name, String destination) throws IOException {
		downloadLib(JarUtils.class.getResource("/" + name), destination);
	}

	public static URL getJarUrl(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}
}
