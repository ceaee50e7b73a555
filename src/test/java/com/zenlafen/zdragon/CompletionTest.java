package com.zenlafen.zdragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

/**
 * completion, auto-closing and indentation while typing in a code tab
 */
class CompletionTest extends EditorTest {
	
	/**
	 * sets the selected code tab's text, puts the caret at an offset and types there
	 * @param robot the robot
	 * @param text the text at first
	 * @param caret the caret's offset, or -1 for the end
	 * @param typed what is typed
	 * @return the code area
	 */
	CodeArea type(FxRobot robot, String text, int caret, String typed) {
		CodeArea area = selectedTab(robot).getCodeArea();
		// runs on the FX thread and waits for it; replaceText fires no key handlers
		robot.interact(() -> {
			area.replaceText(text);
			area.moveTo(caret < 0 ? text.length() : caret);
			area.requestFocus();
		});
		// typed as key strokes, so completion and auto-closing react as for a user
		robot.write(typed);
		return area;
	}
	
	/**
	 * 
	 * @param robot the robot
	 * @return the completion popup's list, once it shows after the pause
	 */
	ListView<String> popup(FxRobot robot) throws Exception {
		// the popup only shows after a pause, hence the wait before the query
		waitFor(() -> robot.lookup(".list-view").tryQuery().isPresent());
		return robot.lookup(".list-view").query();
	}
	
	/**
	 * lets the completion that the last edit set going run while the window still shows
	 * @param robot the robot
	 */
	@AfterEach
	void waitForCompletion(FxRobot robot) {
		// lets the completion set going by the last key stroke fire before the window is torn down
		robot.sleep(500);
	}
	
	@Test
	void offersMatchesAndInsertsTheChosenOne(FxRobot robot) throws Exception {
		CodeArea area = type(robot, "def whirl(x) {\n}\nwhale = 1\n", -1, "wh");
		ListView<String> list = popup(robot);
		// the test fixes the order: the keyword, then the variable, then the defined function
		assertEquals(List.of("while", "whale", "whirl"), list.getItems());
		// a list only makes cells for visible rows, so the row is scrolled in before it is clicked
		robot.interact(() -> list.scrollTo("whale"));
		robot.clickOn(robot.from(list).lookup("whale").<Node>query());
		assertEquals("def whirl(x) {\n}\nwhale = 1\nwhale", area.getText());
	}
	
	@Test
	void forgetsClosedMatchesAndInsertsWholeScopedNames(FxRobot robot) throws Exception {
		String scoped = "def f() {\n    inner = 1\n    \n}\n";
		// the caret sits on the blank line inside f's braces; only "while" starts with "wh" there
		CodeArea area = type(robot, scoped, scoped.indexOf("\n}"), "wh");
		assertEquals(List.of("while"), popup(robot).getItems());
		// clicking the area closes the popup before the next typing
		robot.clickOn(area);
		waitFor(() -> robot.lookup(".list-view").tryQuery().isEmpty());
		// "nne" lies inside "inner", not at its start, yet the whole name replaces what was typed
		type(robot, scoped, scoped.indexOf("\n}"), "nne");
		ListView<String> list = popup(robot);
		assertEquals(List.of("inner"), list.getItems());
		robot.clickOn(robot.from(list).lookup("inner").<Node>query());
		assertEquals("def f() {\n    inner = 1\n    inner\n}\n", area.getText());
	}
	
	@Test
	void offersModulesFunctionsAndScopedVariables(FxRobot robot) throws Exception {
		type(robot, "", 0, "select \"m");
		assertEquals(List.of("math"), popup(robot).getItems());
		type(robot, "def whirl(x) {\n}\n", -1, "::");
		assertEquals(List.of("whirl"), popup(robot).getItems());
		String scoped = "def f() {\n    inner = 1\n    \n}\n";
		type(robot, scoped, scoped.indexOf("\n}"), "inn");
		assertEquals(List.of("inner"), popup(robot).getItems());
		// at the end of the text inner is out of its scope; the sleep outlasts the pause so no
		// popup means none will come
		type(robot, scoped, -1, "inn");
		robot.sleep(1000);
		assertFalse(robot.lookup(".list-view").tryQuery().isPresent());
	}
	
	@Test
	void closesBracesAndIndentsAfterThem(FxRobot robot) {
		CodeArea area = type(robot, "x = 1\n", -1, "if x {");
		// "{" gets its "}" at once, caret between them
		assertEquals("x = 1\nif x {}", area.getText());
		robot.type(KeyCode.ENTER);
		assertEquals("x = 1\nif x {\n    \n}", area.getText());
		// paragraphs count from 0, so 2 is the indented blank line
		assertEquals(2, area.getCurrentParagraph());
	}
}
