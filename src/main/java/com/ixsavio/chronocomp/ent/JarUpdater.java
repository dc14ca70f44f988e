package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.AppVersion;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.EntException.ERROR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.lang.module.ModuleDescriptor.Version;
import java.net.URI;
import java.net.URL;
import java.util.Date;

/**
 * Installs an update file: it checks the header, decodes the jar bytes and swaps them in place of
 * the jar this class runs from.
 */
public class JarUpdater {
	private final static char[] keyString = new char[10];
	static {
		"ChronoComp".getChars(0, 10, keyString, 0);
	}
	
	private JarUpdater() {
	}
	
	/*
	 * Décode les données par un XOR avec la clé fixe.
	 */
	private static void xorWithKey(byte[] data) {
		int i = 0;
		for (int l = 0, length = data.length; l < length; l++, i++) {
			// The 10-char key repeats along the data, and each byte is XORed with the low byte of
			// its char. Applying the method twice restores the input.
			data[l] ^= keyString[i % keyString.length];
		}
	}
	
	/*
	 * Déchiffre le jar et le met à jour. 
	 */
	@SuppressWarnings("resource")
	public static boolean installUpdate(File file) throws EntException {
		boolean result = false;
		final String appName = "ChronoComp";
		String appVersion = AppVersion.getVersion();
		String patchPath = null;
		Date date = AppVersion.getReleaseDate();
		ERROR error = null;
		
		/*
		 * On récupère le chemin de l'exécutable.
		 */
		URL url = JarUpdater.class.getResource("resource.png");
		if (url != null) {
			String path = url.getPath();
			String urlFile = url.getFile();
			// For a resource inside a jar, getPath looks like
			// "file:/dir/app.jar!/pkg/resource.png". Skipping 5 chars drops "file:", and the text
			// up to '!' is the jar path.
			final int k = 5;
			final char c = '!';
			int i = urlFile.indexOf(c);
			if (i > k) {
				// URI.create(...).getPath() decodes escapes such as %20 in the path.
				patchPath = URI.create(path.substring(k, i)).getPath();
			}
		}
		
		// Outside a jar there is no '!', so patchPath stays null and the update is refused.
		if (patchPath == null) {
			throw new EntException(ERROR.UPDATE_JAR_NOT_FOUND, "Run in a console.");
		}
		
		try {
			
			if (patchPath != null) {
				
				/* Lecture du fichier de mise à jour : seuls une date et un byte[] sont admis. */
				String line, version;
				Date dateV;
				byte[] data;
				// The file must hold, in this order: app name, version string, Date, byte[].
				try (FileInputStream fis = new FileInputStream(file); ObjectInputStream inputStream = new ObjectInputStream(fis)) {
					inputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Date;!*"));
					line = inputStream.readUTF();
					version = inputStream.readUTF();
					dateV = (Date) inputStream.readObject();
					data = (byte[]) inputStream.readObject();
				}
				
				if (appName.equals(line)) {
					// The update counts as old when the running version is greater, when the file
					// has no date, or when the running release date is after the file's date.
					// Equal version and date pass.
					if (Version.parse(appVersion).compareTo(Version.parse(version)) > 0 || dateV == null ||
						(!date.before(dateV) && !date.equals(dateV))) {
						error = ERROR.UPDATE_OLD_VERSION;
					}
				} else {
					error = ERROR.UPDATE_INVALID;
				}
				
				if (error == null) {
					xorWithKey(data);
					// The decoded jar is first written beside the current one as "<jar>.new".
					File newFile = new File(patchPath + ".new");
					
					/* Ecriture du nouveau jar. */
					try (FileOutputStream fos = new FileOutputStream(newFile)) {
						fos.write(data);
					}
					
					try {
						/* Préparation des noms. */
						File currentFile = new File(patchPath);
						File oldFile = new File(patchPath + ".old");
						
						// Swap: current becomes ".old", then ".new" becomes current. renameTo
						// returns false instead of throwing, and result carries that.
						result = currentFile.renameTo(oldFile);
						
						/* Si l'ancienne version a pu être renommée. */
						if (result) {
							
							/*
							 * Renomme le nouveau jar avec le nom de l'ancien ;
							 * en cas d'échec, l'ancien reprend son nom.
							 */
							result = newFile.renameTo(currentFile);
							
							if (!result) {
								oldFile.renameTo(currentFile);
							}
						}
					}
					/* En cas d'erreur. */
					catch (Exception e) {
						System.out.println(e);
						throw e;
					}
				}
			}
		}
		/* En cas d'erreur. */
		catch (StreamCorruptedException e) {
			System.out.println(e);
			throw new EntException(ERROR.UPDATE_INVALID);
		} catch (Exception e) {
			System.out.println(e);
			throw new EntException(ERROR.UPDATE_IO_ERROR);
		}
		
		/* Déclenche l'exception si besoin. */
		if (error != null) {
			throw new EntException(error);
		}
		
		return result;
	}
}
