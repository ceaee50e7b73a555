/*
 * Tests the project tree by driving the window as a user would. Each test gets a fresh window from
 * EditorTest with user.home in a temporary folder. Before each test, a folder named proj is built
 * holding main.dragon and sub/lib.dragon, and then opened. Tests pick context-menu items with
 * chooseFromTree and answer the dialogs that follow. They then check files on disk, tree node
 * names (depth first, via treeNames and addNames) and the open tabs. chooseFromTree fires its last
 * item without waiting, so each dialog is answered only after that call returns.
 */
package com.zenlafen.zdragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlafen.zdragon.tab.Tab;
import com.zenlafen.zdragon.utils.ZProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/**
 * the project tree: opening projects, recent projects and the context menu's actions
 */
class ProjectTreeTest extends EditorTest {
	
	/**
	 * 
	 * the project's folder, holding main.dragon and sub/lib.dragon
	 */
	File folder;
	
	/**
	 * makes the project's folder and opens it
	 * @param robot the robot
	 */
	@BeforeEach
	void openProject(FxRobot robot) throws Exception {
		folder = home.resolve("proj").toFile();
		Files.createDirectories(folder.toPath().resolve("sub"));
		Files.writeString(folder.toPath().resolve("main.dragon"), "show \"main\"\n");
		Files.writeString(folder.toPath().resolve("sub/lib.dragon"), "show \"lib\"\n");
		// openProject changes tree nodes, so it runs on the FX thread through interact.
		robot.interact(() -> zdragon.openProject(folder));
	}
	
	/**
	 * 
	 * @param robot the robot
	 * @return the names of the tree's nodes, depth first
	 */
	List<String> treeNames(FxRobot robot) {
		List<String> names = new ArrayList<>();
		// The tree's root is hidden and holds no file, so addNames begins with its children rather
		// than the root itself.
		addNames(robot.lookup(".tree-view").<TreeView<File>>query().getRoot(), names);
		return names;
	}
	
	/**
	 * adds the names of a node's children and of all nodes below them
	 * @param node the node
	 * @param names the list to add to
	 */
	void addNames(TreeItem<File> node, List<String> names) {
		for (TreeItem<File> child : node.getChildren()) {
			names.add(child.getValue().getName());
			addNames(child, names);
		}
	}
	
	@Test
	void opensProjectOnceAndItsFilesInTabs(FxRobot robot) {
		robot.interact(() -> zdragon.openProject(folder));
		// The second openProject finds proj already in the list and adds nothing. Children are
		// sorted by path, so main.dragon comes before sub.
		assertEquals(List.of("proj", "main.dragon", "sub", "lib.dragon"), treeNames(robot));
		chooseFromTree(robot, "lib.dragon", "Open");
		Tab tab = selectedTab(robot);
		assertEquals(new File(folder, "sub/lib.dragon"), tab.getFile());
		assertTrue(tab.isProjectFile());
		assertEquals(folder, tab.getProject().getRoot());
		chooseFromTree(robot, "main.dragon", "Open");
		chooseFromTree(robot, "lib.dragon", "Open");
		assertSame(tab, selectedTab(robot));
		// The three tabs are Untitled from init, lib.dragon and main.dragon. Opening lib.dragon
		// again selects the tab that findTab finds.
		assertEquals(3, tabPane(robot).getTabs().size());
	}
	
	@Test
	void makesNewFileAndFolder(FxRobot robot) {
		// sub is a folder, so the new file is made inside it.
		chooseFromTree(robot, "sub", "New", "File");
		answer(robot, "new.dragon");
		assertTrue(new File(folder, "sub/new.dragon").isFile());
		assertEquals("new.dragon", selectedTab(robot).getName());
		// main.dragon is a file, so the new folder is made beside it in proj.
		chooseFromTree(robot, "main.dragon", "New", "Folder");
		answer(robot, "lib");
		assertTrue(new File(folder, "lib").isDirectory());
		// Sorting puts lib before main.dragon, and lib.dragon before new.dragon.
		assertEquals(List.of("proj", "lib", "main.dragon", "sub", "lib.dragon", "new.dragon"), treeNames(robot));
	}
	
	@Test
	void renamesFileAndItsTab(FxRobot robot) {
		chooseFromTree(robot, "main.dragon", "Open");
		Tab tab = selectedTab(robot);
		chooseFromTree(robot, "main.dragon", "Refactor", "Rename");
		answer(robot, "start.dragon");
		File renamed = new File(folder, "start.dragon");
		assertTrue(renamed.isFile());
		assertFalse(new File(folder, "main.dragon").exists());
		assertEquals(renamed, tab.getFile());
		assertEquals("start.dragon", tab.getText());
		assertTrue(treeNames(robot).contains("start.dragon"));
	}
	
	@Test
	void deletesOnlyWhenAskedYes(FxRobot robot) {
		chooseFromTree(robot, "lib.dragon", "Open");
		chooseFromTree(robot, "sub", "Delete");
		// No leaves the folder and its file on disk.
		robot.clickOn("No");
		assertTrue(new File(folder, "sub/lib.dragon").exists());
		chooseFromTree(robot, "sub", "Delete");
		robot.clickOn("Yes");
		assertFalse(new File(folder, "sub").exists());
		assertEquals(List.of("proj", "main.dragon"), treeNames(robot));
		// The lib.dragon tab's path starts with the deleted sub, so that tab is closed, leaving
		// only Untitled.
		assertEquals(List.of("Untitled"), Arrays.asList(tabPane(robot).getTabs().stream().map(tab -> tab.getText()).toArray()));
	}
	
	@Test
	void closesProjectAndAsksAboutItsUnsavedTabs(FxRobot robot) throws Exception {
		chooseFromTree(robot, "main.dragon", "Open");
		robot.interact(() -> selectedTab(robot).getCodeArea().appendText("show \"more\"\n"));
		chooseFromTree(robot, "main.dragon", "Close");
		// Yes saves the unsaved main.dragon tab before the project and its tab close.
		robot.clickOn("Yes");
		assertEquals("show \"main\"\nshow \"more\"\n", Files.readString(folder.toPath().resolve("main.dragon")));
		assertEquals(List.of(), treeNames(robot));
		assertEquals(1, tabPane(robot).getTabs().size());
	}
	
	@Test
	void recentProjectsSurviveRestart(FxRobot robot) throws Exception {
		requestClose();
		// Closing saves the recent projects first, then asks about the unsaved Untitled tab; No
		// skips saving it.
		robot.clickOn("No");
		assertTrue(Arrays.asList(ZProperties.getRecentProjects()).contains(folder.getPath()));
		// The new window uses the same home, so the recent list is read back from the settings
		// file.
		start();
		robot.clickOn("File").clickOn("Recent Projects").clickOn(folder.getPath());
		assertEquals(List.of("proj", "main.dragon", "sub", "lib.dragon"), treeNames(robot));
	}
	
	@Test
	void refusesEmptyOrTakenNamesAndMissingFolders(FxRobot robot) {
		chooseFromTree(robot, "main.dragon", "New", "File");
		// The answer is trimmed to empty, so a message is shown and nothing is made.
		answer(robot, " ");
		robot.clickOn("Ok");
		chooseFromTree(robot, "main.dragon", "Refactor", "Rename");
		answer(robot, "sub");
		robot.lookup("sub exists already").query();
		robot.clickOn("Ok");
		assertTrue(new File(folder, "main.dragon").isFile());
		// asyncFx keeps the test thread free to dismiss the "does not exist" message.
		WaitForAsyncUtils.asyncFx(() -> zdragon.openProject(new File(folder, "gone")));
		WaitForAsyncUtils.waitForFxEvents();
		robot.clickOn("Ok");
		assertEquals(List.of("proj", "main.dragon", "sub", "lib.dragon"), treeNames(robot));
	}
}
