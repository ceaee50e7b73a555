/*
 * Drives the Settings tab through the UI with a TestFX robot, then checks that committing saves
 * the theme, font family and font size to the properties that FileUtils.loadProperty reads back,
 * and that it restyles the code tab that was already open and the scene. A second commit after
 * toggling the check box must store use_native as true. After the Settings tab is removed,
 * reopening it from the File menu must bring back the same instance.
 */
package com.zenlafen.zdragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenlafen.zdragon.tab.Settings;
import com.zenlafen.zdragon.tab.Tab;
import com.zenlafen.zdragon.tab.WebTab;
import com.zenlafen.zdragon.utils.FileUtils;

import java.util.List;
import java.util.Properties;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

/**
 * the Settings tab applied on Commit, and the Dragon Lang web tab
 */
class SettingsTest extends EditorTest {
	
	@Test
	void commitsSettingsAndAppliesThem(FxRobot robot) {
		// Taken before Settings opens, because afterwards the selected tab is Settings.
		Tab code = selectedTab(robot);
		robot.clickOn("File").clickOn("Settings");
		Settings settings = (Settings) tabPane(robot).getSelectionModel().getSelectedItem();
		// The lookup yields a set, so it is copied to a list to pick boxes by position: the first
		// is the theme, the second the font family.
		List<ComboBox> boxes = List.copyOf(robot.from(settings.getContent()).lookup(".combo-box").queryAllAs(ComboBox.class));
		// Runs on the FX thread, as changes to controls must.
		robot.interact(() -> {
			boxes.get(0).getSelectionModel().select("Monokai");
			boxes.get(1).getSelectionModel().select("Source Code Pro");
			robot.from(settings.getContent()).lookup(".slider").queryAs(Slider.class).setValue(20);
		});
		robot.clickOn("Commit Changes");
		Properties saved = FileUtils.loadProperty();
		assertEquals("Monokai", saved.getProperty(Settings.THEME));
		assertEquals("Source Code Pro", saved.getProperty(Settings.FONT_FAMILY));
		assertEquals("20", saved.getProperty(Settings.FONT_SIZE));
		assertTrue(code.getCodeArea().getStyle().contains("-fx-font-size: 20;"));
		assertTrue(code.getCodeArea().getStyle().contains("-fx-font-family: \"Source Code Pro\";"));
		assertTrue(stage.getScene().getStylesheets().get(0).endsWith("monokai.css"));
		
		robot.interact(() -> robot.from(settings.getContent()).lookup(".check-box").queryAs(CheckBox.class).fire());
		robot.clickOn("Commit Changes");
		assertEquals("true", FileUtils.loadProperty().getProperty("use_native"));
		
		robot.interact(() -> tabPane(robot).getTabs().remove(settings));
		robot.clickOn("File").clickOn("Settings");
		assertSame(settings, tabPane(robot).getSelectionModel().getSelectedItem());
	}
	
	@Test
	void opensDragonLangTab(FxRobot robot) {
		robot.clickOn("Help").clickOn("Dragon Lang");
		assertTrue(tabPane(robot).getSelectionModel().getSelectedItem() instanceof WebTab);
	}
}
