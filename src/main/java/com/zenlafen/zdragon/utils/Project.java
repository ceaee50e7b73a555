package com.zenlafen.zdragon.utils;

import java.io.File;

/**
 * this class represents one open project folder
 *
 */
public class Project {
	
	/**
	 * 
	 * root folder of the project
	 */
	private final File root;
	
	/**
	 * 
	 * @param root root folder of the project
	 */
	public Project(File root) {
		// there is no equals, so ZDragon matches tabs to a project by identity and projects by
		// getRoot
		this.root = root;
	}
	
	/**
	 * 
	 * @return the root folder
	 */
	public File getRoot() {
		return root;
	}
}
