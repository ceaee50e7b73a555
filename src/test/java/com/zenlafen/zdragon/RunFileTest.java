package com.zenlafen.zdragon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenlafen.zdragon.utils.FileUtils;
import com.zenlafen.zdragon.utils.ZProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;

/**
 * Run File: the selected file runs in the interpreter's stand-in, native or JVM
 */
class RunFileTest extends EditorTest {
	
	/**
	 * opens a project holding one file, runs that file from the tree and waits for its end
	 * @param robot the robot
	 * @param code the file's text
	 * @param edit text added to the file's tab before the run, unsaved
	 * @return what the console shows
	 */
	String run(FxRobot robot, String code, String edit) throws Exception {
		File folder = home.resolve("proj").toFile();
		folder.mkdir();
		File file = new File(folder, "main.dragon");
		Files.writeString(file.toPath(), code);
		robot.interact(() -> zdragon.openProject(folder));
		chooseFromTree(robot, "main.dragon", "Open");
		// runsSavedFileNatively expects this unsaved text in the output, so Run File has to pick
		// up the tab's edits, not only the file as written above.
		robot.interact(() -> selectedTab(robot).getCodeArea().appendText(edit));
		chooseFromTree(robot, "main.dragon", "Run File");
		TextArea console = robot.lookup(".text-area").queryAs(TextArea.class);
		// The console is read only after "exit code" appears, which is the last line of every
		// expected output.
		waitFor(() -> console.getText().contains("exit code"));
		return console.getText();
	}
	
	@Test
	void runsSavedFileNatively(FxRobot robot) throws Exception {
		assertEquals("one\ntwo\nProcess finished with exit code 0\n", run(robot, "showln \"one\"\n", "showln \"two\"\n"));
	}
	
	@Test
	void runsFileOnJvm(FxRobot robot) throws Exception {
		Properties props = new Properties();
		ZProperties.setUseNative(props, "false");
		// This is saved before run() opens the project, so the run reads use_native as false.
		FileUtils.saveProperty(props);
		assertEquals("one\ntwo\nProcess finished with exit code 0\n", run(robot, "showln \"one\"\nshowln \"two\"\n", ""));
	}
	
	@Test
	void showsRefusedLineAndExitCode(FxRobot robot) throws Exception {
		// The refused line goes to the error stream but is expected after "one", so both streams
		// must reach the console in order.
		assertEquals("one\nline 2: not supported by this stand-in\nProcess finished with exit code 1\n",
				run(robot, "showln \"one\"\nx = 1\n", ""));
	}
}
