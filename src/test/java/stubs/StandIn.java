package stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts a stand-in of stubs/StandIns.java once per JVM, waits until it listens and returns it (null if it runs already). */
public final class StandIn {

	public static synchronized Process start(String... args) throws Exception {
		String key = "standin " + String.join(" ", args);
		if (System.getProperty(key) != null) {
			return null;
		}
		File log = new File("target", key.replace(' ', '-') + ".log");
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/StandIns.java"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (!Files.readString(log.toPath()).contains("ready")) {
			if (!process.isAlive() || System.currentTimeMillis() > end) {
				// Fails with the log's text if the process exits or 30 seconds pass without ready.
				throw new IllegalStateException(key + " did not start: " + Files.readString(log.toPath()));
			}
			Thread.sleep(100);
		}
		System.setProperty(key, "started");
		return process;
	}
}
