/*
 * Holds application settings fixed once when the class loads: a default font, the data directory
 * path, and the Config.enabled flag, which is set from the mode key of config.properties on the
 * classpath. A static check also classifies the running operating system.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.licman.lib.Constants;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/*
 * Paramètres de l'application.
 */

public class Environment extends Config {

	public static boolean isLegacyWindows() {
		if (OS.isLinux() || OS.isMac()) {
			return true;
		} else if (OS.isWin()) {
			String version = OS.version;
			// Versions compare as strings, so "6.0" passes while "10.0" fails because '1' sorts
			// before '5'.
			if (version != null && version.compareTo("5") >= 0 && version.compareTo("6.1") <= 0) {
				return true;
			}
		}
		return false;
	}
	
	public static final Font defaultFont;
	
	public static final String DATA_DIR;
	
	static {
		defaultFont = (OS.isWin()) ? null : new Font("Dialog", Font.PLAIN, 12);
		DATA_DIR = File.separatorChar + "Data";
		Constants.USB_LIC_KEY_LEVEL level = Constants.USB_LIC_KEY_LEVEL.ALL;
		try (InputStream inputStream = Environment.class.getResourceAsStream("/config.properties")) {
			PropertyResourceBundle props = new PropertyResourceBundle(inputStream);
			String mode = props.getString("mode");
			if ("GENERATE_DEMO".equals(mode)) {
				Config.enabled = true;
			} else {
				Config.enabled = false;
			}
		}
		catch (IOException ex) {
		}
	}
}
