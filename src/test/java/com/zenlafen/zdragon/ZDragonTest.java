package com.zenlafen.zdragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlafen.zdragon.tab.Tab;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.TextArea;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

/**
 * the window: its parts, the File menu's open and save, and its close
 */
class ZDragonTest extends EditorTest {
	
	/**
	 * the window opens with the tree, one untitled tab and a read-only console
	 */
	@Test
	void startsWithTreeTabAndConsole(FxRobot robot) {
		// No project is open at start, so the tree root has no children.
		assertTrue(robot.lookup(".tree-view").queryAs(TreeView.class).getRoot().getChildren().isEmpty());
		assertEquals(1, tabPane(robot).getTabs().size());
		assertEquals("Untitled", selectedTab(robot).getName());
		assertFalse(robot.lookup(".text-area").queryAs(TextArea.class).isEditable());
	}
	
	/**
	 * a file opened from the File menu, edited and saved is on disk
	 */
	@Test
	void opensEditsAndSavesFile(FxRobot robot) throws Exception {
		File file = home.resolve("hello.dragon").toFile();
		Files.writeString(file.toPath(), "show \"a\"\n");
		robot.interact(() -> zdragon.openFile(file));
		Tab tab = selectedTab(robot);
		assertEquals("hello.dragon", tab.getText());
		// A file that was just opened counts as saved until its text changes.
		assertTrue(tab.isSaved());
		robot.interact(() -> tab.getCodeArea().appendText("showln \"b\"\n"));
		assertFalse(tab.isSaved());
		robot.clickOn("File").clickOn("Save");
		assertTrue(tab.isSaved());
		assertEquals("show \"a\"\nshowln \"b\"\n", Files.readString(file.toPath()));
	}
	
	/**
	 * closing the window asks about an unsaved tab, and yes saves it
	 */
	@Test
	void closeAsksToSaveUnsavedTab(FxRobot robot) throws Exception {
		File file = home.resolve("hello.dragon").toFile();
		Files.writeString(file.toPath(), "");
		robot.interact(() -> {
			// This leaves the opened file as the only tab, so the prompt answered below can only
			// concern it.
			tabPane(robot).getTabs().clear();
			zdragon.openFile(file);
			// replaceText swaps the whole text, so the expected file holds exactly this line.
			selectedTab(robot).getCodeArea().replaceText("show \"c\"\n");
		});
		requestClose();
		robot.clickOn("Yes");
		assertEquals("show \"c\"\n", Files.readString(file.toPath()));
	}
}
