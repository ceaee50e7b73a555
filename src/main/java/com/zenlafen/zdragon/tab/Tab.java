package com.zenlafen.zdragon.tab;

import com.zenlafen.zdragon.utils.Project;

import java.io.File;
import java.util.Properties;
import java.util.function.IntFunction;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;

/**
 * this class represents a tab 
 *
 */
public class Tab extends javafx.scene.control.Tab {
	
	/**
	 * 
	 * code area
	 */
	private final CodeArea codeArea;
	
	/**
	 * 
	 * virtualized scroll pane
	 */
	private final VirtualizedScrollPane<CodeArea> virt;
	
	/**
	 * 
	 * tab name
	 */
	private String tabName;
	
	/**
	 * 
	 * saved status
	 */
	private boolean saved = false;
	
	/**
	 * 
	 * file containing information
	 */
	private File file;
	
	/**
	 * 
	 * marks whether a tab is a project file
	 */
	private boolean isProjectFile = false;
	
	/**
	 * 
	 * project instance
	 */
	private Project project;
	
	/**
	 * 
	 * font size
	 */
	private static int font = 12;
	
	/**
	 * 
	 * properties instance
	 */
	private static Properties properties;
	
	/**
	 * 
	 * @param tabName name of tab
	 */
	public Tab(String tabName) {
		// This shares its simple name with javafx.scene.control.Tab, which it extends. Subclasses
		// that call setContent replace the scroll pane set below.
		super(tabName);
		// A null file means the tab is not yet tied to a file on disk.
		file = null;
		this.tabName = tabName;
		this.codeArea = new CodeArea("showln \"Hello World\"");
		codeArea.setStyle("-fx-text-inner-color: white"); 
		// The argument is the number of digits in the line count. With 120 lines it is 3, giving "
		// %3d   ", so line 7 shows as "   7   ".
		IntFunction<String> format = (digit)-> " %" + digit + "d   ";
		this.codeArea.setParagraphGraphicFactory(LineNumberFactory.get(codeArea, format));
		virt = new VirtualizedScrollPane<CodeArea> (codeArea);
		setContent(virt);
	}
	
	/**
	 * 
	 * @param content content to be added into code area
	 * @param name name of tab
	 */
	public Tab(String content, String name) {
		this(name);
		// Removes the default sample text so that only the given content remains.
		codeArea.clear();
		codeArea.insertText(0, content);
	}
	
	/**
	 * 
	 * @param name new name of tab
	 */
	public void setName(String name) {
		tabName = name;
		setText(name);
	}
	
	/**
	 * 
	 * @return the name of the tab
	 */
	public String getName() {
		return tabName;
	}
	
	/**
	 * 
	 * @return the codearea
	 */
	public CodeArea getCodeArea() {
		return codeArea;
	}
	
	/**
	 * sets the saved status
	 * @param isSaved saved status
	 */
	public void setSaved(boolean isSaved) {
		this.saved = isSaved;
	}
	
	/**
	 * 
	 * @return the saved status
	 */
	public boolean isSaved() {
		return this.saved;
	}
	
	/**
	 * 
	 * @param f file to set
	 */
	public void setFile(File f) {
		this.file = f;
	}
	
	/**
	 * 
	 * @return the set file
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * 
	 * @param props sets the properties
	 */
	public static void setProperties(Properties props) {
		// Shared by all tabs. It must be set before any tab calls applySettings, or
		// properties.getProperty throws NullPointerException.
		properties = props;
	}
	
	/** applies settings configuration to the tab */
	public void applySettings() {
		// Builds a new inline style that replaces the code area's whole current inline style.
		String s = new StringBuilder()
				.append("-fx-font-style: ")
				.append(properties.getProperty(Settings.FONT_STYLE, "normal"))
				.append(";\n")
				.append("-fx-font-size: ")
				.append(properties.getProperty(Settings.FONT_SIZE, "12"))
				.append(";\n")
				.append("-fx-font-family: \"")
				.append(properties.getProperty(Settings.FONT_FAMILY, "monospace"))
				.append("\";")
				.toString();
		codeArea.setStyle(s);
	}
	
	/**
	 * 
	 * @return true if is a project file
	 */
	public boolean isProjectFile() {
		return isProjectFile;
	}
	
	/**
	 * 
	 * @param value sets whether this file as a project file
	 */
	public void setProjectFile(boolean value) {
		isProjectFile = value;
	}
	
	/**
	 * 
	 * @return the project instance this file belongs to
	 */
	public Project getProject() {
		return project;
	}
	
	/**
	 * 
	 * @param project the project of interest
	 */
	public void setProject(Project project) {
		this.project = project;
	}
}
