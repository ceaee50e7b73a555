package com.zenlafen.zdragon;

import com.zenlafen.zdragon.tab.Tab;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.util.WaitForAsyncUtils;

/**
 * starts the editor's window for each test, with user.home in a temporary folder
 */
@ExtendWith(ApplicationExtension.class)
abstract class EditorTest {
	
	/**
	 * 
	 * the temporary user.home
	 */
	@TempDir
	Path home;
	
	/**
	 * 
	 * the window's stage
	 */
	Stage stage;
	
	/**
	 * 
	 * the window
	 */
	ZDragon zdragon;
	
	/**
	 * starts the window on the primary stage as ZDragonMain does
	 */
	@BeforeEach
	void start() throws Exception {
		// set before init, since the settings file is found from user.home at each call; each test
		// gets a fresh folder
		System.setProperty("user.home", home.toString());
		// runs on the FX thread with the primary stage, which is reused across tests
		FxToolkit.setupStage(primaryStage -> {
			stage = primaryStage;
			zdragon = new ZDragon();
			zdragon.init(stage);
		});
		// waits until init's work on the FX thread is done
		WaitForAsyncUtils.waitForFxEvents();
	}
	
	/**
	 * 
	 * @param robot the robot
	 * @return the window's tab pane
	 */
	TabPane tabPane(FxRobot robot) {
		return robot.lookup(".tab-pane").queryAs(TabPane.class);
	}
	
	/**
	 * 
	 * @param robot the robot
	 * @return the selected code tab
	 */
	Tab selectedTab(FxRobot robot) {
		// assumes the selected tab is a code tab
		return (Tab) tabPane(robot).getSelectionModel().getSelectedItem();
	}
	
	/**
	 * asks the window to close, as its title bar does, without waiting for its dialogs
	 */
	void requestClose() {
		// fired without waiting, since the close handler's save prompt would block until answered
		WaitForAsyncUtils.asyncFx(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		WaitForAsyncUtils.waitForFxEvents();
	}
	
	/**
	 * selects a node of the project tree and chooses the items of its context menu in turn
	 * @param robot the robot
	 * @param node the node's text
	 * @param items the texts of the items, the last one chosen without waiting for its dialogs
	 */
	void chooseFromTree(FxRobot robot, String node, String... items) {
		TreeView<?> tree = robot.lookup(".tree-view").queryAs(TreeView.class);
		// the click selects the node; the context menu is never shown, its items are fired
		// directly
		robot.clickOn(robot.from(tree).lookup(node).<Node>query());
		List<MenuItem> menu = tree.getContextMenu().getItems();
		for (String text : items) {
			MenuItem item = menu.stream().filter(each -> text.equals(each.getText())).findFirst().get();
			// a submenu's items become the level the next text is looked up in
			menu = item instanceof Menu ? ((Menu) item).getItems() : menu;
			// fired without waiting, so a dialog opened by an item does not hold the test thread
			WaitForAsyncUtils.asyncFx(item::fire);
		}
		WaitForAsyncUtils.waitForFxEvents();
	}
	
	/**
	 * answers the open text input dialog
	 * @param robot the robot
	 * @param text the answer
	 */
	void answer(FxRobot robot, String text) {
		// set on the FX thread before OK is clicked
		robot.interact(() -> robot.lookup(".dialog-pane .text-field").queryAs(TextField.class).setText(text));
		robot.clickOn("OK");
	}
	
	/**
	 * waits up to ten seconds for a condition
	 * @param condition the condition
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// fails with a timeout after ten seconds
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, condition);
	}
}
