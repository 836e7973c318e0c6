/*
 * Tests AppSettings on a temporary home created under target. settings() prepares that home once
 * per JVM and is also called by the other log tests, so they share one home. It sets user.home and
 * the preferences root before the first getDefault and registers a hook that deletes the folder at
 * exit. The tests cover the folders and options file created in the home, reloading options,
 * preferences and statement history. They also cover refusing an unusable home, finding the stored
 * home again, and launching the velocity jar with a clamped heap.
 */
package com.SoldeBex.log;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.ParameterTree;

class AppSettingsTest {

	/**
	 * The settings singleton on a throw-away home under the build folder. If another test class made it first, that one
	 * is used as it is; its home is read, never assumed.
	 */
	static synchronized AppSettings settings() throws Exception {
		// The properties are changed only while no instance exists, so getDefault below builds the
		// singleton on the temporary home.
		if (AppSettings.instance == null) {
			Path target = Files.createDirectories(Paths.get("target"));
			// A fresh temporary name keeps repeated runs from sharing or clobbering a home.
			Path home = Files.createTempDirectory(target, "soldebex-home").toAbsolutePath();
			System.setProperty("user.home", home.toString());
			System.setProperty("java.util.prefs.userRoot", home.resolve(".prefs").toString());
			// the preferences store syncs in its own shutdown hook, so try a few times
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				// Up to 20 passes 50 ms apart, stopping once the folder is gone; reverse order
				// deletes children before their folders, and errors only lead to another pass.
				for (int i = 0; i < 20 && Files.exists(home); i++) {
					try (Stream<Path> walk = Files.walk(home)) {
						walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
					} catch (Exception e) {
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}));
		}
		AppSettings s = AppSettings.getDefault();
		String realHome = System.getenv("HOME");
		// If the real HOME is known and is not just "/", the settings home must not lie inside it,
		// which catches a singleton built on the real home.
		if (realHome != null && realHome.length() > 1)
			assertFalse(s.getHomeDirectory().startsWith(realHome + File.separator), "settings home must not be the real home");
		return s;
	}

	@Test
	void settingsHomeOptionsPreferencesPathsAndHistory() throws Exception {
		AppSettings s = settings();
		String home = s.getHomeDirectory();
		assertTrue(new File(home, "RefractionProjects").isDirectory());
		assertEquals(new File(home, "GuiOptions").getPath(), new File(s.getGuiOptions()).getPath());
		assertTrue(new File(home, "Options.xml").isFile());

		// options file edited and read back
		ParameterTree edited = new ParameterTree();
		edited.setString("LastProject", "Alpha");
		edited.getTree("Display").setInt("Zoom", 3);
		// The file is written directly in the home, and reloadOptions must read the new values
		// back.
		edited.saveToFile(home + "/Options.xml");
		s.reloadOptions();
		assertEquals("Alpha", s.getOptions().getString("LastProject"));
		assertEquals(3, s.getOptions().getTree("Display").getInt("Zoom"));

		s.putPreference("SoldeBexTestKey", "42");
		// putPreference writes into the user root node redirected above.
		assertEquals("42", Preferences.userRoot().get("SoldeBexTestKey", ""));

		assertEquals(new File(home, "VolumeProjects").getPath(), new File(AppSettings.getVolumePath()).getPath());
		assertTrue(new File(home, "VolumeProjects").isDirectory());
		assertTrue(new File(AppSettings.getResidualScratchPath()).isDirectory());

		// statement history: upper-cased, SHOT/RECEIVER become TABLENAME, file mirrors the list
		int before = s.getStatements("Select").size();
		// Only "Select" history is kept: the statement is upper-cased and shot becomes TABLENAME,
		// while "Other" gets no list (null).
		s.saveStatement("Select", "select * from shot where x > 1");
		s.saveStatement("Other", "ignored");
		List<String> lines = Files.readAllLines(Paths.get(home, "SelectSQL.txt"));
		assertEquals("SELECT * FROM TABLENAME WHERE X > 1", lines.get(lines.size() - 1));
		assertEquals(before + 1, s.getStatements("Select").size());
		// The in-memory list matches the history file line for line.
		assertEquals(lines, s.getStatements("Select"));
		assertNull(s.getStatements("Other"));
	}

	@Test
	void settingTheSameHomeAgainDoesNotDuplicateHistory() throws Exception {
		AppSettings s = settings();
		s.saveStatement("Math", "a = b + 1");
		int size = s.getStatements("Math").size();
		// Setting the current home again must not load the history a second time.
		s.setHomeDirectory(s.getHomeDirectory());
		assertEquals(size, s.getStatements("Math").size());
	}

	@Test
	void unusableHomeIsIgnoredAndStoredHomeIsFoundAgain(@TempDir Path tmp) throws Exception {
		AppSettings s = settings();
		String home = s.getHomeDirectory();
		// A folder that does not exist is refused and the home stays unchanged.
		s.setHomeDirectory(tmp.resolve("missing").toString());
		assertEquals(home, s.getHomeDirectory());
		// a second instance finds the home through the stored preference
		assertEquals(home, new AppSettings(null).getHomeDirectory());
	}

	@Test
	void launchVelocityStartsTheJarInBatchMode(@TempDir Path tmp) throws Exception {
		AppSettings s = settings();
		Path jar = Paths.get(System.getProperty("user.dir"), "FlatironsVelocity.jar");
		// The test is skipped if such a jar already exists, because the finally block deletes it.
		assumeFalse(Files.exists(jar), "a FlatironsVelocity.jar already lies in the working folder");
		Path out = tmp.resolve("args.txt");
		Path src = tmp.resolve("VelocityStandIn.java");
		// The generated program writes its arguments and JVM options to a .part file and then
		// moves it, so the polling loop never reads a half-written file.
		Files.writeString(src, "import java.nio.file.*;\n"
				+ "public class VelocityStandIn { public static void main(String[] a) throws Exception {\n"
				+ " Path t = Paths.get(\"" + out + ".part\");\n"
				+ " Files.writeString(t, String.join(\" \", a) + \"\\n\" + java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());\n"
				+ " Files.move(t, Paths.get(\"" + out + "\"));\n"
				+ "} }\n");
		// Compiling needs a JDK compiler; 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.toString(), src.toString()));
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "VelocityStandIn");
		Path built = tmp.resolve("stand-in.jar");
		try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(built), mf)) {
			jos.putNextEntry(new JarEntry("VelocityStandIn.class"));
			jos.write(Files.readAllBytes(tmp.resolve("VelocityStandIn.class")));
			jos.closeEntry();
		}
		try {
			// The jar is placed in the working folder under the name launchVelocity starts.
			Files.copy(built, jar, StandardCopyOption.COPY_ATTRIBUTES);
			s.launchVelocity(10);
			// Polls up to 300 times every 100 ms, about 30 seconds.
			for (int i = 0; i < 300 && !Files.exists(out); i++)
				Thread.sleep(100);
			List<String> lines = Files.readAllLines(out);
			assertEquals("-batch", lines.get(0));
			// heap clamped to 64 MB, used for both -Xmx and -Xms
			assertTrue(lines.get(1).contains("-Xmx64m") && lines.get(1).contains("-Xms64m"), lines.get(1));
		} finally {
			Files.deleteIfExists(jar);
		}
	}
}
