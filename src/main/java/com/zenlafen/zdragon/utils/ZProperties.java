package com.zenlafen.zdragon.utils;

import com.zenlafen.zdragon.tab.Settings;

import java.util.Properties;

/**
 * this class reads the saved settings and puts settings into properties
 *
 */
public class ZProperties {
	
	/**
	 * 
	 * property key of the execution mode
	 */
	public static final String USE_NATIVE = "use_native";
	
	/**
	 * 
	 * property key of the recent projects, joined with "<>"
	 */
	public static final String RECENT_PROJECTS = "recent_projects";
	
	/**
	 * 
	 * @return the saved execution mode, null when unset
	 */
	public static String getUseNative() {
		// read from the file at each call, so a setting put into the props but not saved yet does
		// not count here
		return FileUtils.loadProperty().getProperty(USE_NATIVE);
	}
	
	/**
	 * 
	 * @return the saved font family, "monospace" when unset
	 */
	public static String getFontFamily() {
		return FileUtils.loadProperty().getProperty(Settings.FONT_FAMILY, "monospace");
	}
	
	/**
	 * 
	 * @return the saved recent project paths, null when unset
	 */
	public static String[] getRecentProjects() {
		String projects = FileUtils.loadProperty().getProperty(RECENT_PROJECTS);
		// "a<>b" gives "a" and "b"; a path holding "<>" would be split in two
		return projects == null ? null : projects.split("<>");
	}
	
	/**
	 * 
	 * @param props properties to put into
	 * @param theme name of the theme
	 */
	public static void setTheme(Properties props, String theme) {
		// the setters only put into props; nothing is on disk until FileUtils.saveProperty
		props.setProperty(Settings.THEME, theme);
	}
	
	/**
	 * 
	 * @param props properties to put into
	 * @param family font family
	 */
	public static void setFontFamily(Properties props, String family) {
		props.setProperty(Settings.FONT_FAMILY, family);
	}
	
	/**
	 * 
	 * @param props properties to put into
	 * @param style font posture
	 */
	public static void setFontStyle(Properties props, String style) {
		props.setProperty(Settings.FONT_STYLE, style);
	}
	
	/**
	 * 
	 * @param props properties to put into
	 * @param size font size
	 */
	public static void setFontSize(Properties props, String size) {
		props.setProperty(Settings.FONT_SIZE, size);
	}
	
	/**
	 * 
	 * @param props properties to put into
	 * @param useNative "true" for native execution, "false" for the JVM
	 */
	public static void setUseNative(Properties props, String useNative) {
		// any value but "false", or none at all, makes runAction run the native command
		props.setProperty(USE_NATIVE, useNative);
	}
	
	/**
	 * 
	 * @param props properties to put into
	 * @param projects project paths joined with "<>"
	 */
	public static void setRecentProjects(Properties props, String projects) {
		props.setProperty(RECENT_PROJECTS, projects);
	}
}
