package org.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Test helper: runs the stand-in server in the test's JVM, in the working directory (the module's
 * target/), with a jar of the build in plugins/, types console lines and reads back what it prints.
 */
public class TestServer implements AutoCloseable {
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	static {
		PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				synchronized (OUT) {
					OUT.write(b, off, len);
				}
			}
		}, true, StandardCharsets.UTF_8));
	}

	private final Set<Thread> before = Thread.getAllStackTraces().keySet();
	private final PipedOutputStream input = new PipedOutputStream();
	private final Thread main;
	private int mark = output().length();

	/**
	 * Starts the server with this jar of the build (e.g. "Warn.jar") as its plug-in.
	 */
	public TestServer(String jar) throws IOException {
		Path plugins = Files.createDirectories(Paths.get("plugins"));
		Files.copy(Paths.get(jar), plugins.resolve(jar), StandardCopyOption.REPLACE_EXISTING);
		PipedInputStream in = new PipedInputStream(input);
		main = new Thread(() -> {
			try {
				new Server().run(in);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "server");
		main.start();
	}

	/**
	 * Deletes a plug-in's data folder, so that the next start is its first.
	 */
	public static void fresh(String plugin) throws IOException {
		Path folder = Paths.get("plugins", plugin);
		if (Files.exists(folder))
			try (Stream<Path> paths = Files.walk(folder)) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
	}

	private static String output() {
		synchronized (OUT) {
			return new String(OUT.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public void type(String... lines) throws IOException {
		for (String line : lines)
			input.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		input.flush();
	}

	/**
	 * Waits until what the server printed since the last wait holds text, and returns it up to the
	 * end of text.
	 */
	public String await(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(20)) {
			String out = output().substring(mark);
			int at = out.indexOf(text);
			if (at >= 0) {
				mark += at + text.length();
				return out.substring(0, at + text.length());
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("\"" + text + "\" was not printed; since the last wait the server printed:\n" + out);
		}
	}

	/**
	 * Stops the server and waits for the threads that it and its plug-ins started; fails if one of
	 * them still runs.
	 */
	public void close() throws Exception {
		type("stop");
		main.join(10000);
		input.close();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(10000);
				if (thread.isAlive())
					throw new AssertionError(thread + " still runs after stop");
			}
	}
}
