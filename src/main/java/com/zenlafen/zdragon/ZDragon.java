package com.zenlafen.zdragon;

import com.zenlafen.zdragon.dialogs.ConfirmationBox;
import com.zenlafen.zdragon.dialogs.MessageBox;
import com.zenlafen.zdragon.menus.ProjectContextMenu;
import com.zenlafen.zdragon.tab.Settings;
import com.zenlafen.zdragon.tab.Tab;
import com.zenlafen.zdragon.tab.WebTab;
import com.zenlafen.zdragon.utils.Autocomplete;
import com.zenlafen.zdragon.utils.FileUtils;
import com.zenlafen.zdragon.utils.Project;
import com.zenlafen.zdragon.utils.RecentProjectsManager;
import com.zenlafen.zdragon.utils.Variable;
import com.zenlafen.zdragon.utils.ZProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.fxmisc.richtext.CodeArea;

/**
 * this is the main window: the menu bar, the project tree, the code tabs and the console
 *
 */
public class ZDragon {
	
	/**
	 * 
	 * keywords of the language
	 */
	private static final String[] KEYWORDS = {"select", "show", "showln", "if", "else", "while", "for", "in", "def", "return", "true", "false"};
	
	/**
	 * 
	 * modules offered inside select "..."
	 */
	private static final String[] MODULES = {"graphics", "io", "math", "string"};
	
	/**
	 * 
	 * built-in functions of the language
	 */
	private static final List<String> PREDEFINED_FUNCTIONS = List.of("input", "len", "range", "str");
	
	/**
	 * 
	 * a function definition, "def name("
	 */
	private static final Pattern FUNCTION = Pattern.compile("\\bdef\\s+([A-Za-z_]\\w*)\\s*\\(");
	
	/**
	 * 
	 * an assignment, "name =" but not "name =="
	 */
	private static final Pattern ASSIGNMENT = Pattern.compile("\\b([A-Za-z_]\\w*)\\s*=(?!=)");
	
	/**
	 * 
	 * the window
	 */
	private Stage stage;
	
	/**
	 * 
	 * the settings, loaded once and handed on
	 */
	private Properties props;
	
	/**
	 * 
	 * hidden root of the project tree, one child a project
	 */
	private final TreeItem<File> projectRoot = new TreeItem<>();
	
	/**
	 * 
	 * the project tree
	 */
	private TreeView<File> tree;
	
	/**
	 * 
	 * the open projects, in the order of their nodes
	 */
	private final List<Project> projects = new ArrayList<>();
	
	/**
	 * 
	 * the tab pane
	 */
	private TabPane tabPane;
	
	/**
	 * 
	 * the console that shows what a run prints
	 */
	private TextArea console;
	
	/**
	 * 
	 * variables of the code last edited, refilled on each change
	 */
	private final Set<Variable> variables = new HashSet<>();
	
	/**
	 * builds the window and shows it
	 * @param stage the window's stage
	 */
	public void init(Stage stage) {
		this.stage = stage;
		// the settings are read once here and handed to Tab before the first tab is made at the
		// end of init; later edits go into this same object
		props = FileUtils.loadProperty();
		Tab.setProperties(props);
		RecentProjectsManager.loadRecents();
		
		tree = new TreeView<>(projectRoot);
		// the root stays hidden so each project shows as a top-level node; getSelectedProject
		// relies on top-level nodes being direct children of projectRoot
		tree.setShowRoot(false);
		tree.setContextMenu(new ProjectContextMenu(this));
		tree.setCellFactory(view -> new TreeCell<File>() {
			@Override
			protected void updateItem(File item, boolean empty) {
				super.updateItem(item, empty);
				// cells are reused, so an empty cell must clear its text or it keeps a stale name;
				// only the name shows, not the path
				setText(empty || item == null ? null : item.getName());
			}
		});
		tabPane = new TabPane();
		console = new TextArea();
		console.setEditable(false);
		SplitPane centre = new SplitPane(tabPane, console);
		centre.setOrientation(Orientation.VERTICAL);
		centre.setDividerPositions(0.75);
		
		Menu recentMenu = new Menu("Recent Projects");
		Menu fileMenu = new Menu("File");
		fileMenu.getItems().addAll(
				createMenuItem("New", () -> addTab(new Tab("Untitled"))),
				createMenuItem("Open File...", () -> Optional.ofNullable(new FileChooser().showOpenDialog(stage)).ifPresent(this::openFile)),
				createMenuItem("Open Project...", () -> Optional.ofNullable(new DirectoryChooser().showDialog(stage)).ifPresent(this::openProject)),
				recentMenu,
				createMenuItem("Save", () -> Optional.ofNullable(getSelectedTab()).ifPresent(this::save)),
				createMenuItem("Settings", () -> showTab(Settings.get(props, this))));
		// the recent menu is rebuilt each time File opens, so projects opened in this session show
		// up without a restart
		fileMenu.setOnShowing(event -> recentMenu.getItems().setAll(RecentProjectsManager.getRecents().stream()
				.map(path -> createMenuItem(path, () -> openProject(new File(path)))).collect(Collectors.toList())));
		Menu helpMenu = new Menu("Help");
		helpMenu.getItems().add(createMenuItem("Dragon Lang", () -> showTab(WebTab.createInstance())));
		
		// tree on the left, menu bar on top, nothing right or bottom
		BorderPane root = new BorderPane(centre, new MenuBar(fileMenu, helpMenu), null, null, tree);
		stage.setScene(new Scene(root, 1000, 700));
		stage.setTitle("ZDragon");
		stage.getIcons().add(new Image(ZDragon.class.getResourceAsStream("logo.png")));
		// recents are saved before the tabs' prompts; the event is not consumed, so the window
		// closes whatever is answered
		stage.setOnCloseRequest(event -> {
			RecentProjectsManager.saveRecentProject(props);
			closeTabs(getCodeTabs());
		});
		// one Untitled tab is there from the start, and the tests count it among the tabs
		addTab(new Tab("Untitled"));
		// this needs the scene set above, since it puts the theme on the scene
		updateUI();
		stage.show();
	}
	
	/**
	 * 
	 * @param text text of the item
	 * @param action what the item does
	 * @return a menu item that runs the action
	 */
	private MenuItem createMenuItem(String text, Runnable action) {
		MenuItem item = new MenuItem(text);
		item.setOnAction(event -> action.run());
		return item;
	}
	
	/**
	 * adds a tab to the tab pane when it is not there yet, and selects it
	 * @param tab the tab to show
	 */
	private void showTab(javafx.scene.control.Tab tab) {
		// a tab shown a second time is only selected, not added again
		if (!tabPane.getTabs().contains(tab)) {
			tabPane.getTabs().add(tab);
		}
		tabPane.getSelectionModel().select(tab);
	}
	
	/**
	 * adds a new code tab with its settings, completion and text listener
	 * @param tab the code tab
	 */
	private void addTab(Tab tab) {
		tab.applySettings();
		showTab(tab);
		Autocomplete autocomplete = new Autocomplete(this);
		autocomplete.activate(tab.getCodeArea());
		// removing a tab in code does not fire CLOSED_EVENT by itself, so closeTab fires it to
		// reach this handler
		tab.setOnClosed(event -> autocomplete.deactivate(tab.getCodeArea()));
		// added after the tab holds its text, so opening a file does not mark it unsaved;
		// variables are shared, so the tab edited last fills them
		tab.getCodeArea().textProperty().addListener((observable, oldText, newText) -> {
			tab.setSaved(false);
			findVariables(newText);
		});
	}
	
	/**
	 * closes a tab as its close button does
	 * @param tab the tab to close
	 */
	private void closeTab(Tab tab) {
		tabPane.getTabs().remove(tab);
		Event.fireEvent(tab, new Event(javafx.scene.control.Tab.CLOSED_EVENT));
	}
	
	/**
	 * closes code tabs, asking for each unsaved one whether to save it
	 * @param tabs the tabs to close
	 */
	private void closeTabs(List<Tab> tabs) {
		for (Tab tab : tabs) {
			// saved tabs are never asked about; the tab is closed whatever the answer, also when
			// the save dialog is cancelled
			if (!tab.isSaved() && ConfirmationBox.show("Save", tab.getName() + " is not saved. Save it?", "Yes", "No")) {
				save(tab);
			}
			closeTab(tab);
		}
	}
	
	/**
	 * 
	 * @return the code tabs, the settings tab left out
	 */
	private List<Tab> getCodeTabs() {
		// Settings instances are left out, so they are never saved, prompted for or restyled as
		// code
		return tabPane.getTabs().stream().filter(tab -> tab instanceof Tab && !(tab instanceof Settings))
				.map(tab -> (Tab) tab).collect(Collectors.toList());
	}
	
	/**
	 * 
	 * @return the selected code tab, null when the selected tab is not a code tab
	 */
	private Tab getSelectedTab() {
		javafx.scene.control.Tab tab = tabPane.getSelectionModel().getSelectedItem();
		// checked against getCodeTabs rather than by type, so a selected Settings tab gives null
		return getCodeTabs().contains(tab) ? (Tab) tab : null;
	}
	
	/**
	 * 
	 * @param file a file
	 * @return the code tab open on the file, null when there is none
	 */
	private Tab findTab(File file) {
		// File.equals compares the paths as given, so one file reached by two path forms gets two
		// tabs
		return getCodeTabs().stream().filter(tab -> file.equals(tab.getFile())).findFirst().orElse(null);
	}
	
	/**
	 * opens a file in a code tab
	 * @param file the file to open
	 */
	public void openFile(File file) {
		openFile(file, null);
	}
	
	/**
	 * opens a file in a code tab, or selects the tab open on it already
	 * @param file the file to open
	 * @param project the project the file belongs to, null for none
	 */
	private void openFile(File file, Project project) {
		Tab tab = findTab(file);
		if (tab == null) {
			tab = new Tab(read(file), file.getName());
			tab.setFile(file);
			// a project file only when opened with a project; openFile(File) gives none
			tab.setProjectFile(project != null);
			tab.setProject(project);
			tab.setSaved(true);
			addTab(tab);
		}
		// addTab already selects a new tab; this also selects a tab that was open already
		tabPane.getSelectionModel().select(tab);
	}
	
	/**
	 * saves a code tab to its file, asking for a file when it has none
	 * @param tab the tab to save
	 */
	private void save(Tab tab) {
		// with no file, a cancelled save dialog writes nothing and the tab stays unsaved
		File file = tab.getFile() != null ? tab.getFile() : new FileChooser().showSaveDialog(stage);
		if (file != null) {
			save(tab, file);
		}
	}
	
	/**
	 * saves a code tab to a file, which becomes the tab's file
	 * @param tab the tab to save
	 * @param file the file to write
	 */
	private void save(Tab tab, File file) {
		write(file, tab.getCodeArea().getText());
		// the tab follows the file it was saved to, so a later save goes there without asking
		tab.setFile(file);
		tab.setName(file.getName());
		tab.setSaved(true);
	}
	
	/**
	 * 
	 * @param file the file to read
	 * @return the file's text
	 */
	private static String read(File file) {
		try {
			// UTF-8; bytes that are not valid UTF-8 raise an IOException, thrown on unchecked
			return Files.readString(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * 
	 * @param file the file to write
	 * @param text the file's new text
	 */
	private static void write(File file, String text) {
		try {
			// creates the file or overwrites it whole
			Files.writeString(file.toPath(), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * sets the theme's stylesheet and applies the settings to every code tab
	 */
	public void updateUI() {
		// "ZDark" gives "zdark.css", looked up beside this class; a theme with no such stylesheet
		// makes getResource return null and this throws
		String theme = props.getProperty(Settings.THEME, "ZDark").toLowerCase() + ".css";
		stage.getScene().getStylesheets().setAll(ZDragon.class.getResource(theme).toExternalForm());
		getCodeTabs().forEach(Tab::applySettings);
	}
	
	/**
	 * opens a project folder in the project tree, once, and adds it to the recent projects
	 * @param folder the project's folder
	 */
	public void openProject(File folder) {
		if (!folder.isDirectory()) {
			MessageBox.show("Open Project", folder.getPath() + " does not exist");
			return;
		}
		// folders are compared by path as given; only a new project is added to the recents
		if (projects.stream().noneMatch(project -> project.getRoot().equals(folder))) {
			projects.add(new Project(folder));
			// the list and the root's children are kept in the same order; getSelectedProject and
			// closeAction index one by the other
			projectRoot.getChildren().add(createNode(folder));
			RecentProjectsManager.addProject(folder.getPath());
		}
	}
	
	/**
	 * 
	 * @param file a file or folder
	 * @return an expanded tree node for it, with a node for each file below a folder
	 */
	private TreeItem<File> createNode(File file) {
		TreeItem<File> node = new TreeItem<>(file);
		node.setExpanded(true);
		// null for a plain file or when the folder cannot be read, so the node stays a leaf
		File[] children = file.listFiles();
		if (children != null) {
			// File order compares paths, so in proj "lib" comes before "main.dragon" and "sub",
			// files and folders mixed
			Arrays.sort(children);
			for (File child : children) {
				node.getChildren().add(createNode(child));
			}
		}
		return node;
	}
	
	/**
	 * reads every open project from disk again
	 */
	public void refreshProjectTree() {
		// nodes are all made anew, expanded, in the order of projects, which keeps the index match
		projectRoot.getChildren().setAll(projects.stream().map(project -> createNode(project.getRoot())).collect(Collectors.toList()));
	}
	
	/**
	 * 
	 * @return the selected tree node's file, null when nothing is selected
	 */
	private File getSelectedFile() {
		TreeItem<File> node = tree.getSelectionModel().getSelectedItem();
		return node == null ? null : node.getValue();
	}
	
	/**
	 * 
	 * @return the project of the selected tree node, null when nothing is selected
	 */
	private Project getSelectedProject() {
		TreeItem<File> node = tree.getSelectionModel().getSelectedItem();
		// climbs to the top-level node; its index among the root's children is the project's index
		// in projects
		while (node != null && node.getParent() != projectRoot) {
			node = node.getParent();
		}
		return node == null ? null : projects.get(projectRoot.getChildren().indexOf(node));
	}
	
	/**
	 * asks for the name of a new file or folder, or a new name, and says why when it cannot be used
	 * @param folder the folder the name is made in
	 * @param title title of the dialog
	 * @param name the name shown at first
	 * @return the file of that name in the folder, null when the name is empty, taken or not given
	 */
	private File askName(File folder, String title, String name) {
		TextInputDialog dialog = new TextInputDialog(name);
		dialog.setTitle(title);
		dialog.setHeaderText("Name");
		// the answer is trimmed, so " " counts as empty; cancel gives null and no message
		String answer = dialog.showAndWait().map(String::trim).orElse(null);
		if (answer == null) {
			return null;
		}
		File file = new File(folder, answer);
		if (answer.isEmpty()) {
			MessageBox.show(title, "The name is empty");
		} else if (file.exists()) {
			MessageBox.show(title, file.getName() + " exists already");
		} else {
			return file;
		}
		return null;
	}
	
	/**
	 * 
	 * @return the selected folder, or the folder of the selected file, null when nothing is selected
	 */
	private File getSelectedFolder() {
		File file = getSelectedFile();
		// a selected file stands for its folder, so new items go beside it
		return file == null || file.isDirectory() ? file : file.getParentFile();
	}
	
	/**
	 * opens the selected file in a code tab as a project file
	 */
	public void openAction() {
		File file = getSelectedFile();
		if (file != null && file.isFile()) {
			openFile(file, getSelectedProject());
		}
	}
	
	/**
	 * makes a new file in the selected folder, or beside the selected file, and opens it
	 */
	public void newFileAction() {
		File folder = getSelectedFolder();
		File file = folder == null ? null : askName(folder, "New File", "");
		if (file != null) {
			// read before the tree is rebuilt, since the rebuild drops the selected node and the
			// project could no longer be found from it
			Project project = getSelectedProject();
			// written empty first, so the file exists for the tree and for openFile to read
			write(file, "");
			refreshProjectTree();
			openFile(file, project);
		}
	}
	
	/**
	 * makes a new folder in the selected folder, or beside the selected file
	 */
	public void newFolderAction() {
		File folder = getSelectedFolder();
		File newFolder = folder == null ? null : askName(folder, "New Folder", "");
		if (newFolder != null) {
			newFolder.mkdir();
			refreshProjectTree();
		}
	}
	
	/**
	 * renames the selected file or folder, and the tab open on it
	 */
	public void renameAction() {
		File file = getSelectedFile();
		File renamed = file == null ? null : askName(file.getParentFile(), "Rename", file.getName());
		if (renamed != null && file.renameTo(renamed)) {
			Tab tab = findTab(file);
			if (tab != null) {
				tab.setFile(renamed);
				tab.setName(renamed.getName());
			}
			refreshProjectTree();
		}
	}
	
	/**
	 * deletes the selected file, or folder with all it holds, when the user agrees, and closes their tabs
	 */
	public void deleteAction() {
		File file = getSelectedFile();
		if (file != null && ConfirmationBox.show("Delete", "Delete " + file.getName() + "?", "Yes", "No")) {
			try (Stream<Path> paths = Files.walk(file.toPath())) {
				// deepest paths first, so each folder is empty when deleted; proj/sub/lib.dragon
				// goes before proj/sub
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Path.startsWith matches whole name elements, so a tab on sub2 is not taken for one
			// under sub; these tabs close without a prompt
			getCodeTabs().stream().filter(tab -> tab.getFile() != null && tab.getFile().toPath().startsWith(file.toPath()))
					.forEach(this::closeTab);
			refreshProjectTree();
		}
	}
	
	/**
	 * closes the project of the selected node and its code tabs
	 */
	public void closeAction() {
		Project project = getSelectedProject();
		if (project != null) {
			// matched by identity; tabs opened without a project are never closed here
			closeTabs(getCodeTabs().stream().filter(tab -> tab.getProject() == project).collect(Collectors.toList()));
			// the node's index comes from projects, so it is removed before the project leaves the
			// list
			projectRoot.getChildren().remove(projects.indexOf(project));
			projects.remove(project);
		}
	}
	
	/**
	 * runs the selected file
	 */
	public void runAction() {
		File file = getSelectedFile();
		if (file == null || !file.isFile()) {
			return;
		}
		Tab tab = findTab(file);
		if (tab != null && !tab.isSaved()) {
			// only a tab open on that file is saved first, so the process reads the latest text
			save(tab);
		}
		// Only the saved string "false" means the JVM, as Settings shows it.
		List<String> command = "false".equals(ZProperties.getUseNative())
				? List.of("java", "-jar", "dragon.jar", file.getPath())
				: List.of("dragon", file.getPath());
		// cleared on the FX thread before the runner thread starts printing
		console.clear();
		Thread thread = new Thread(() -> run(command));
		// a daemon thread, so a program still running does not keep the JVM alive after the window
		// closes
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * runs a process and prints its output and errors, then its exit code, in the console
	 * @param command the process's command
	 */
	private void run(List<String> command) {
		try {
			// errors are merged into the output, so the console shows both in the order written
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				// the output is read to its end before waitFor, so the process never stalls on a
				// full pipe
				reader.lines().forEach(this::print);
			}
			print("Process finished with exit code " + process.waitFor());
		} catch (IOException | InterruptedException e) {
			print(e.getMessage());
		}
	}
	
	/**
	 * appends a line to the console on the FX thread
	 * @param line the line
	 */
	private void print(String line) {
		// run() calls this from its own thread; the console is only touched on the FX thread
		Platform.runLater(() -> console.appendText(line + "\n"));
	}
	
	/**
	 * 
	 * @return the selected code tab's code area, null when the selected tab is not a code tab
	 */
	public CodeArea getCodeArea() {
		Tab tab = getSelectedTab();
		return tab == null ? null : tab.getCodeArea();
	}
	
	/**
	 * 
	 * @return the keywords of the language
	 */
	public String[] getKeywords() {
		return KEYWORDS;
	}
	
	/**
	 * 
	 * @return the modules of the language
	 */
	public String[] getModules() {
		return MODULES;
	}
	
	/**
	 * 
	 * @return the built-in functions
	 */
	public List<String> getPredefinedFunctions() {
		return PREDEFINED_FUNCTIONS;
	}
	
	/**
	 * 
	 * @return the names of the functions defined in the selected code tab
	 */
	public List<String> getDefinedFunctions() {
		// needs a code tab selected, since getCodeArea gives null otherwise
		Matcher matcher = FUNCTION.matcher(getCodeArea().getText());
		List<String> functions = new ArrayList<>();
		while (matcher.find()) {
			functions.add(matcher.group(1));
		}
		return functions;
	}
	
	/**
	 * 
	 * @return the variables of the code last edited
	 */
	public Set<Variable> getVariableList() {
		// the live set, cleared and refilled in place on each edit
		return variables;
	}
	
	/**
	 * refills the variables from a code's text
	 * @param text the code
	 */
	private void findVariables(String text) {
		variables.clear();
		Set<String> names = new HashSet<>();
		Matcher matcher = ASSIGNMENT.matcher(text);
		while (matcher.find()) {
			String name = matcher.group(1);
			// keywords are skipped and only the first assignment of a name is kept: "x = 1\nx = 2"
			// gives one x at offset 0
			if (!Arrays.asList(KEYWORDS).contains(name) && names.add(name)) {
				// searched backwards from just before the name; -1 means global, and then both
				// scope offsets are -1
				int scopeBegin = findBrace(text, matcher.start(1) - 1, -1);
				int scopeEnd = scopeBegin < 0 ? -1 : findBrace(text, scopeBegin + 1, 1);
				variables.add(new Variable(name, matcher.start(1), scopeBegin, scopeEnd));
			}
		}
	}
	
	/**
	 * finds the brace that closes the braces around an offset, going backwards to the innermost "{"
	 * or forwards to its matching "}"
	 * @param text the code
	 * @param from the offset to start at
	 * @param step -1 to go backwards, 1 to go forwards
	 * @return the offset of the brace; going backwards -1 when there is none, going forwards the
	 * text's length when the "{" is not closed
	 */
	private static int findBrace(String text, int from, int step) {
		int depth = 0;
		for (int i = from; i >= 0 && i < text.length(); i += step) {
			char c = text.charAt(i);
			// going backwards a "}" raises depth and a "{" lowers it, so the first unmatched "{"
			// returns; in "def f() {\n    inner = 1\n    \n}\n" inner at 14 gets 8 and then 29
			depth += c == '{' ? step : c == '}' ? -step : 0;
			if (depth < 0) {
				return i;
			}
		}
		// an unclosed "{" scopes its variables to the end of the text
		return step < 0 ? -1 : text.length();
	}
}
