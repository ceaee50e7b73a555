/*
 * Keeps a process-wide set of recent project strings in memory. loadRecents merges the stored
 * ones, addProject adds one, and getRecents returns a fresh list copy. saveRecentProject writes
 * them joined by "<>" and saves the properties. As a HashSet, duplicates collapse and order is not
 * kept.
 */
package com.zenlafen.zdragon.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RecentProjectsManager {

	private static Set<String> recentProjects = new HashSet<>();
	
	public static void loadRecents() {
		String[] arr = ZProperties.getRecentProjects();
		if(arr == null)
			return;
		recentProjects.addAll(Arrays.asList(arr));
	}
	public static List<String> getRecents() {
		if(recentProjects == null)
			return null;
		return new ArrayList<>(recentProjects);
	}
	
	public static void addProject(String project) {
		recentProjects.add(project);
	}
	
	public static void saveRecentProject(Properties props) {
		// An empty set writes and saves nothing, leaving any earlier stored value in place.
		if(recentProjects.size() > 0) {
			String projects = String.join("<>", recentProjects.toArray(new String[0]));
			ZProperties.setRecentProjects(props, projects);
			FileUtils.saveProperty(props);
		}
		
	}
}
