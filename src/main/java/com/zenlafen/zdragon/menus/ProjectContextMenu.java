package com.zenlafen.zdragon.menus;

import com.zenlafen.zdragon.ZDragon;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * this is a special class that creates menu for clicking on the project tree view 
 *
 */
public class ProjectContextMenu extends ContextMenu {
	
	/**
	 * 
	 * dragon instance
	 */
	private ZDragon zdragon;
	
	/**
	 * 
	 * new menu item
	 */
	private Menu newMenu;
	
	/**
	 * 
	 * refactory menu item
	 */
	private Menu refactorMenu;
	
	/**
	 * 
	 * open menu item
	 */
	private MenuItem open;
	
	/**
	 * 
	 * run menu item
	 */
	private MenuItem run;
	
	/**
	 * 
	 * delete menu item
	 */
	private MenuItem delete;
	
	/**
	 * 
	 * close menu item
	 */
	private MenuItem close;
	
	/**
	 * 
	 * refactor rename menu item
	 */
	private MenuItem refactorRename;
	
	/**
	 * 
	 * new folder menu item
	 */
	private MenuItem newFolder;
	
	/**
	 * 
	 * new file menu item
	 */
	private MenuItem newFile;
	
	/**
	 * 
	 * refresh menu item
	 */
	private MenuItem refresh;
	
	/**
	 * 
	 * @param zdragon dragon instance
	 */
	public ProjectContextMenu(ZDragon zdragon) {
		// Every item only passes the click on to this instance, so it must not be null. A null
		// value would only fail on the first click, not here.
		this.zdragon = zdragon;
		newMenu = new Menu("New");
		refactorMenu = new Menu("Refactor");
		open = new MenuItem("Open");
		run = new MenuItem("Run File");
		delete = new MenuItem("Delete");
		close = new MenuItem("Close");
		refactorRename = new MenuItem("Rename");
		newFolder = new MenuItem("Folder");
		newFile = new MenuItem("File");
		refresh = new MenuItem("Refresh");
		newMenu.getItems().addAll(newFile, newFolder);
		refactorMenu.getItems().addAll(refactorRename);
		// The order here is the display order: New, Refactor, Open, Run File, Close, Delete, Refresh.
		getItems().addAll(newMenu, refactorMenu, open, run, close, delete, refresh);
		
		// The menu keeps no state about the clicked tree node. Each action decides what to act on
		// inside ZDragon.
		open.setOnAction(event->openAction());
		newFile.setOnAction(event->newFileAction());
		newFolder.setOnAction(event->newFolderAction());
		refactorRename.setOnAction(event->renameAction());
		run.setOnAction(event->runAction());
		close.setOnAction(event->closeAction());
		delete.setOnAction(event->deleteAction());
		refresh.setOnAction(event->refreshTree());
	}
	
	/**
	 * this is a method executed when delete menu is clicked
	 */
	private void deleteAction() {
		zdragon.deleteAction();
	}
	
	/**
	 * this is a method that is executed when close menu is clicked
	 */
	private void closeAction() {
		zdragon.closeAction();
	}
	
	/**
	 * this is a method that is execute when a run menu is clicked
	 */
	private void runAction() {
		zdragon.runAction();
	}
	
	/**
	 * this is a method that is execute when refactor rename is clicked menu is clicked
	 */
	private void renameAction() {
		zdragon.renameAction();
	}
	
	/**
	 * this is a method that is execute when new folder menu is clicked
	 */
	private void newFolderAction() {
		zdragon.newFolderAction();
	}
	
	/**
	 * this is a method that is execute when new file menu is clicked
	 */
	private void newFileAction() {
		zdragon.newFileAction();
	}
	
	/**
	 * this is a method that is execute when a open menu is clicked
	 */
	private void openAction() {
		zdragon.openAction();
	}
	
	/**
	 * this is a method that is executed when refresh menu is clicked
	 */
	private void refreshTree() {
		zdragon.refreshProjectTree();
	}
}
