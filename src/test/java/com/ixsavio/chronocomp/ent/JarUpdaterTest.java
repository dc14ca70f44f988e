package com.ixsavio.chronocomp.ent;

import static org.junit.Assert.*;

import com.ixsavio.chronocomp.common.ent.EntException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Import update: installUpdate replaces the jar it runs from, found through resource.png, so it runs here
 * from target/classes packed into a temporary jar inside target/.
 */
public class JarUpdaterTest {

	File dir, jar;
	byte[] jarBytes;

	@Before
	public void packClasses() throws Exception {
		Path classes = Path.of(JarUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		dir = Files.createTempDirectory(classes.getParent(), "update folder").toFile();
		jar = new File(dir, "chronocomp.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
				Files.copy(f, out);
			}
		}
		jarBytes = Files.readAllBytes(jar.toPath());
	}

	/** installUpdate as loaded from the jar (not delegated to the test's classes); an EntException gives its error key. */
	Object install(File update) throws Exception {
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
			try {
				return loader.loadClass(JarUpdater.class.getName()).getMethod("installUpdate", File.class).invoke(null, update);
			} catch (InvocationTargetException e) {
				return e.getCause().getClass().getMethod("getError").invoke(e.getCause()).toString();
			}
		}
	}

	/** An update file as installUpdate reads it: name, version, date and the jar XOR "ChronoComp". */
	File update(String app, String version, Date date, byte[] newJar) throws Exception {
		byte[] data = newJar.clone();
		for (int i = 0; i < data.length; i++) {
			data[i] ^= "ChronoComp".charAt(i % 10);
		}
		File file = new File(dir, "update.dat");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeUTF(app);
			out.writeUTF(version);
			out.writeObject(date);
			out.writeObject(data);
		}
		return file;
	}

	@Test
	public void newerUpdateReplacesTheJarKeepingTheOldOne() throws Exception {
		byte[] newJar = "the new jar".getBytes();
		// 10.0 is newer than 3.0 (and the jar is in a folder whose name has a space)
		assertEquals(true, install(update("ChronoComp", "10.0", new Date(), newJar)));
		assertArrayEquals(newJar, Files.readAllBytes(jar.toPath()));
		assertArrayEquals(jarBytes, Files.readAllBytes(new File(jar.getPath() + ".old").toPath()));
	}

	@Test
	public void olderUpdateOrOtherFileIsRefusedAndTheJarKept() throws Exception {
		assertEquals(EntException.ERROR.UPDATE_OLD_VERSION.toString(),
				install(update("ChronoComp", "2.0", new Date(0), "an old jar".getBytes())));
		File text = new File(dir, "notes.txt");
		Files.writeString(text.toPath(), "This is not an update.");
		assertEquals(EntException.ERROR.UPDATE_INVALID.toString(), install(text));
		assertEquals(EntException.ERROR.UPDATE_INVALID.toString(),
				install(update("OtherApp", "9.0", new Date(), "another jar".getBytes())));
		assertArrayEquals(jarBytes, Files.readAllBytes(jar.toPath()));
		assertFalse(new File(jar.getPath() + ".old").exists());
	}
}
