/*
 * Runs LimboStarterSpring.main in-process with System.out captured, then checks the startup
 * messages and the lm. system properties it leaves behind. The tests cover which configuration
 * source wins: command-line arguments over a custom lm.cfg file, that file over alleza.cfg in the
 * data directory, and that over defaults. Missing files must be reported without stopping startup,
 * and argument splitting is tested directly.
 */
package net.alleza.app.jar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LimboStarterSpringTest {

	private static final String WELCOME = "Welcome. Startup is complete.";

	/**
	 * Taken when the test instance is created, before any test swaps the stream, so it can always
	 * be restored.
	 */
	private final PrintStream originalOut = System.out;

	@TempDir
	Path dir;

	@AfterEach
	public void clearProperties() {
		System.setOut(originalOut);
		// System properties are JVM-wide, so every lm. key set by main or by an argument is
		// removed to keep tests independent.
		for(String key: System.getProperties().stringPropertyNames()) {
			if(key.startsWith("lm.")) {
				System.clearProperty(key);
			}
		}
	}

	/**
	 * Redirects System.out into a buffer while main runs and returns everything printed; the
	 * finally block restores the stream even if main throws.
	 */
	private String start(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			LimboStarterSpring.main(args);
		} finally {
			System.setOut(originalOut);
		}
		return out.toString();
	}

	private File write(String name, String content) throws IOException {
		return Files.writeString(dir.resolve(name), content).toFile();
	}

	@Test
	public void startLogsLocationsAndWelcomeAndDataDirFileBeatsDefaults() throws IOException {
		File cfg = write("alleza.cfg", "lm.gui=off\n");
		String out = start("lm.dir.data="+dir);
		assertTrue(out.contains("No custom configuration defined. Using defaults."), out);
		assertTrue(out.contains("Execution location: "+System.getProperty("lm.dir.exec")), out);
		assertTrue(System.getProperty("lm.dir.exec").endsWith("target"));
		assertTrue(out.contains("Datastore location: "+dir), out);
		assertTrue(out.contains("Server config file: "+cfg.getCanonicalPath()), out);
		assertTrue(out.contains(WELCOME), out);
		assertEquals("off", System.getProperty("lm.gui"));

		// Cleared so the second run's value is seen fresh; alleza.cfg still says off, so reading
		// no shows that the argument wins over the file.
		System.clearProperty("lm.gui");
		start("lm.dir.data="+dir, "lm.gui=no");
		assertEquals("no", System.getProperty("lm.gui"));
	}

	@Test
	public void customFileBeatsDataDirFileAndDefaultsAndMaySetDataDir() throws IOException {
		write("alleza.cfg", "lm.gui=off\n");
		File custom = write("custom.cfg", "lm.gui=no\nlm.dir.data="+dir+"\n");
		String out = start("lm.cfg="+custom);
		assertTrue(out.contains("Using external config: "+custom), out);
		assertTrue(out.contains("Datastore location: "+dir), out);
		assertEquals("no", System.getProperty("lm.gui"));

		System.clearProperty("lm.gui");
		start("lm.cfg="+custom, "lm.gui=false");
		assertEquals("false", System.getProperty("lm.gui"));
	}

	@Test
	public void missingFilesAreReportedAndStartGoesOn() {
		File missing = dir.resolve("missing.cfg").toFile();
		String out = start("lm.gui=false", "lm.cfg="+missing, "lm.dir.data="+dir);
		assertTrue(out.contains("Custom configuration file not found or not readable: "+missing), out);
		assertTrue(out.contains("Server config file: Not found or specified. Using defaults."), out);
		assertTrue(out.contains(WELCOME), out);
	}

	@Test
	public void argumentsSplitAtFirstEqualsAndIllegalOnesSetNothing() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		// An argument is split at its first equals sign, so lm.a gets b=c; one with no equals sign
		// sets nothing and is reported as illegal.
		ConfigurationUtils.argsToSystemProps(new String[]{"lm.a=b=c", "lm.novalue"});
		assertEquals("b=c", System.getProperty("lm.a"));
		assertNull(System.getProperty("lm.novalue"));
		assertTrue(out.toString().contains("Illegal argument: lm.novalue"));
	}

}
