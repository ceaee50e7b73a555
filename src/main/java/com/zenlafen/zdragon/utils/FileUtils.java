package com.zenlafen.zdragon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * this class saves and loads the settings file
 *
 */
public class FileUtils {
	
	/**
	 * 
	 * @return settings.properties in the folder .zdragon under user.home, read at each call
	 */
	private static File getSettingsFile() {
		// user.home is read at each call, so changing it, as the tests do, moves the settings file
		return new File(new File(System.getProperty("user.home"), ".zdragon"), "settings.properties");
	}
	
	/**
	 * writes the settings to the settings file, making its folder when missing
	 * @param props the settings to save
	 */
	public static void saveProperty(Properties props) {
		File file = getSettingsFile();
		// the folder is made on first save; if that fails, opening the stream throws
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// the whole set is written and replaces the file; store still adds a date comment line
			props.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * 
	 * @return the saved settings, empty when there is no settings file yet
	 */
	public static Properties loadProperty() {
		Properties props = new Properties();
		File file = getSettingsFile();
		// no file yet is not an error; the settings are just empty
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return props;
	}
}
