/*
 * Adds editing help to a CodeArea: a popup list of completions, auto-closing brackets and quotes,
 * and indentation on Enter. The constructor builds the popup and two hidden buttons whose actions
 * do the END-key jump and the Enter indentation. activate then wires key, text and mouse handlers
 * and a debounced change stream onto the editor. These handlers share three fields: tmpHolder
 * holds the candidates, autoCompleteList holds what the list shows, and autoCompleteWord holds the
 * prefix to replace. Because of this, picking an entry replaces exactly the prefix the popup was
 * filled for.
 */
package com.zenlafen.zdragon.utils;

import com.zenlafen.zdragon.ZDragon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import org.fxmisc.richtext.CodeArea;
import org.reactfx.Subscription;

public class Autocomplete {

	private ZDragon zdragon;
	private CodeArea codeArea;
	private Subscription autoComplete;
	private Popup popup;
	/**
	 * A LinkedHashSet, so a name found among keywords, variables and functions appears once, in
	 * the order first added.
	 */
	private Set<String> tmpHolder;
	private List<String> keyWords;
	private VBox autoCompletePane;
	private ListView<String> autoLV;
	private List<String> moduleList;
	private ObservableList<String> autoCompleteList;
	/**
	 * Stays null until some popup has been filled with candidates, and then a selection only
	 * closes the popup; after "::" it is the empty string, so the choice is inserted at the caret
	 * without removing anything.
	 */
	private String autoCompleteWord;
	private Set<Variable> variables;
	private Button btnEnd;
	private Button btnEnter;

	public Autocomplete(ZDragon zdragon) {
		this.zdragon = zdragon;
		codeArea = zdragon.getCodeArea();
		keyWords = new ArrayList<>(Arrays.asList(zdragon.getKeywords()));
		moduleList = new ArrayList<>(Arrays.asList(zdragon.getModules()));
		autoCompleteList = FXCollections.observableArrayList();
		autoCompleteWord = null;
		autoLV = new ListView<>(autoCompleteList);
		autoLV.setEditable(false);
		autoLV.setMinHeight(20);
		autoLV.setMaxHeight(70);
		tmpHolder = new LinkedHashSet<String>();
		popup = new Popup();
		autoCompletePane = new VBox(2);
		autoCompletePane.getChildren().add(autoLV);
		popup.getContent().add(autoCompletePane);
		popup.setHeight(50);

		btnEnd = new Button();
		btnEnter = new Button();

		// Simulates an END key stroke so the caret jumps to the end of the line
		btnEnd.setOnAction((e) -> {
			KeyEvent endPressed = new KeyEvent(e.getSource(), codeArea, KeyEvent.KEY_PRESSED, "", "",
					KeyCode.END, false, false, false, false);
			codeArea.fireEvent(endPressed);
			KeyEvent typed = new KeyEvent(e.getSource(), codeArea, KeyEvent.KEY_TYPED, "", "",
					KeyCode.UNDEFINED, false, false, false, false);
			codeArea.fireEvent(typed);
			KeyEvent endReleased = new KeyEvent(e.getSource(), codeArea, KeyEvent.KEY_RELEASED, "", "",
					KeyCode.END, false, false, false, false);
			codeArea.fireEvent(endReleased);
		});

		// Carries the previous line's indentation over and indents after an opening brace
		btnEnter.setOnAction((e) -> {
			// Reads curPar - 1 as the line whose indentation is carried over, and inserts at
			// column 0 of curPar.
			int curPar = codeArea.getCurrentParagraph();
			int paragraphDifference = 0;
			StringBuilder toAppend = new StringBuilder("");
			String tmp = "";
			if (curPar > 0) {
				String text = codeArea.getText(curPar - 1);
				// Only whitespace starting at column 0 counts, so for the line "    x = 1" the
				// prefix is four spaces, while "x  = 1" gives none.
				Matcher m = Pattern.compile("\\s{1,}").matcher(text);
				if (m.find()) {
					if (m.start() <= 0) {
						toAppend.append(m.group());
					}
				}
				String secondPar = codeArea.getText(curPar);
				String prev = toAppend.toString();
				// A line holding a '{' with no '}' after it adds one level of four spaces.
				m = Pattern.compile(".*\\{[^\\}]*").matcher(text);
				if (m.find()) {
					toAppend.append("    ");
				}
				// If the current line holds a '}', that brace goes onto its own following line at
				// the outer indentation prev.
				m = Pattern.compile("[^\\n]*\\}.*").matcher(secondPar);
				if (m.find()) {
					toAppend.append(System.lineSeparator()).append(prev);
				}
				if (toAppend.length() > 0) {
					// With no line break only prev is inserted, so the extra four spaces apply
					// only when a '}' is split off; otherwise the whole text goes in and the caret
					// returns to column 0 before the END jump.
					if (toAppend.indexOf(System.lineSeparator()) < 0) {
						codeArea.insertText(curPar, 0, prev);
					} else {
						codeArea.insertText(curPar, 0, toAppend.toString());
						codeArea.moveTo(curPar, 0);
					}
					btnEnd.fire();
				}
			}
		});
	}

	public boolean activate(CodeArea c) {
		// Re-reads the editor and variable set from zdragon instead of using the argument c.
		codeArea = zdragon.getCodeArea();
		variables = zdragon.getVariableList();
		// setOnKeyPressed replaces any earlier key-pressed handler on the editor; only Enter is
		// acted on here.
		codeArea.setOnKeyPressed((k) -> {
			if (k.getCode().equals(KeyCode.ENTER)) {
				btnEnter.fire();
			}
		});

		codeArea.textProperty().addListener((observable, oldT, newT) -> {

			// Any edit closes an open popup and empties both candidate collections; the debounced
			// stream below may open it again.
			if (popup.isShowing()) {
				popup.hide();
				autoCompleteList.clear();
				tmpHolder.clear();
			}

			boolean found = false;

			// Inside select "...", if the caret sits at the end of the quoted text, only module
			// names starting with that text are offered, and the checks below are skipped.
			Matcher m = Pattern.compile("\\s*select\\s*\"(?<mod>.*)\"")
					.matcher(codeArea.getText(codeArea.getCurrentParagraph()));

			while (m.find()) {
				if (codeArea.getCaretColumn() >= m.start("mod") && codeArea.getCaretColumn() == m.end("mod")) {
					populateWith(Arrays.asList(zdragon.getModules()).stream()
							.filter((e) -> e.startsWith(m.group("mod"))).collect(Collectors.toList()), m.group("mod"));
					found = true;
				}
			}

			if (found) {
				return;
			}

			String s = codeArea.getText();

			// Index of the character just typed; since caretPos must be above 0, a character at
			// offset 0 is never examined.
			int caretPos = codeArea.getCaretPosition() - 1;

			if (caretPos > 0) {
				// Only a growing text is handled, so deleting a bracket or quote never inserts its
				// partner.
				if (newT.length() > oldT.length()) {
					String currentLetter = "" + s.charAt(caretPos);
					if (" ".equals(currentLetter) && popup.isShowing()) {
						popup.hide();
						autoCompleteList.clear();
						tmpHolder.clear();
					}
					if ("{".equals(currentLetter)) {
						codeArea.insertText(caretPos + 1, "}");
					} else if ("(".equals(currentLetter)) {
						codeArea.insertText(caretPos + 1, ")");
					} else if ("[".equals(currentLetter)) {
						codeArea.insertText(caretPos + 1, "]");
						Optional<Bounds> b = codeArea.getCaretBounds();
						popup.show(codeArea, b.get().getMaxX(), b.get().getMaxY());
					} else if (":".equals(currentLetter)) {
						if (caretPos - 1 >= 0) {
							// A second ':' in a row lists every defined function, with an empty
							// prefix to replace.
							if (s.charAt(caretPos - 1) == ':') {
								tmpHolder.clear();
								zdragon.getDefinedFunctions().forEach((action) -> {
									tmpHolder.add(action);
								});

								if (!tmpHolder.isEmpty()) {
									Optional<Bounds> b = codeArea.getCaretBounds();
									autoCompleteWord = "";
									autoCompleteList.clear();
									autoCompleteList.addAll(tmpHolder);
									popup.show(codeArea, b.get().getMaxX(), b.get().getMaxY());
									autoLV.getSelectionModel().selectFirst();
								}
							}
						}
					} else if ("\"".equals(currentLetter)) {
						if (caretPos - 1 >= 0) {
							// A quote is paired with a closing one unless the character before it
							// is already a quote.
							if (s.charAt(caretPos - 1) != '"') {
								codeArea.insertText(caretPos + 1, "\"");
								codeArea.moveTo(caretPos);
								codeArea.insertText(caretPos, "");
							}
						}
					}
				}
			}

		});

		// Runs once edits pause for 400 ms and scans only the text before the caret for the token
		// under it.
		autoComplete = codeArea.multiPlainChanges().successionEnds(Duration.ofMillis(400)).subscribe((changes) -> {
			// String and comment groups, including unterminated ones, are matched so their
			// contents are skipped; FUNCTION needs a name of two or more characters followed by
			// '(', and ANY takes any identifier.
			String regex = "((?<STRING>(\"([^\"\\\\]|\\\\.)*\")|\"[^\"]*)|(?<COMMENT>(//[^\n]*|/\\*(.|\\R)*?\\*/)|/\\*[^*/]*)|(?<FUNCTION>(\\b[A-Za-z][A-Za-z0-9_]+)\\()|(?<ANY>[a-zA-Z][a-zA-Z0-9_]*))";
			int pos = codeArea.getCaretPosition();

			Matcher m = Pattern.compile(regex).matcher(codeArea.getText(0, pos));

			while (m.find()) {
				if (m.group("STRING") == null && m.group("COMMENT") == null) {
					// Since the scanned text ends at pos, only a token ending at the caret
					// qualifies; for "x = pri" with the caret at 7, the ANY match [4,7) gives the
					// prefix "pri".
					if (pos > m.start() && pos <= m.end()) {
						if (popup.isShowing()) {
							popup.hide();
						}
						autoCompleteList.clear();
						tmpHolder.clear();

						String text = m.group();

						keyWords.forEach((e) -> {
							if (e.startsWith(text)) {
								tmpHolder.add(e);
							}
						});

						variables.forEach((e) -> {
							// A variable with scopeBegin -1 matches by prefix once declared before
							// the caret; any other matches by substring while the caret lies after
							// its position and no later than scopeEnd.
							if (e.scopeBegin == -1 && pos > e.getPos() && e.getName().startsWith(text)) {
								tmpHolder.add(e.getName());
							} else if (e.getName().contains(text) && pos > e.getPos() && pos <= e.scopeEnd) {
								tmpHolder.add(e.getName());
							}
						});

						zdragon.getPredefinedFunctions().forEach((action) -> {
							if (action.startsWith(text)) {
								tmpHolder.add(action);
							}
						});

						zdragon.getDefinedFunctions().forEach((action) -> {
							if (action.startsWith(text)) {
								tmpHolder.add(action);
							}
						});

						// An empty candidate set leaves the popup hidden; otherwise it opens at
						// the caret with the first entry selected.
						if (!tmpHolder.isEmpty()) {
							Optional<Bounds> b = codeArea.getCaretBounds();
							autoCompleteWord = text;
							autoCompleteList.clear();
							autoCompleteList.addAll(tmpHolder);
							popup.show(codeArea, b.get().getMaxX(), b.get().getMaxY());
							autoLV.getSelectionModel().selectFirst();
						}
					}
				}
			}

		});

		autoLV.setOnMouseClicked((e) -> {
			String val = autoLV.getSelectionModel().getSelectedItem();

			// A null prefix means no candidates were ever prepared, so the click only closes the
			// popup.
			if (autoCompleteWord == null) {
				popup.hide();
			} else if (val != null) {
				// Replaces the typed word with the choice: for typed "nne" and choice "inner", the
				// "nne" becomes "inner".
				codeArea.replaceText(codeArea.getCaretPosition() - autoCompleteWord.length(), codeArea.getCaretPosition(), val);
				popup.hide();
				autoCompleteList.clear();
				tmpHolder.clear();
			}
		});

		autoLV.setOnKeyReleased((event) -> {
			if (event.getCode().equals(KeyCode.ENTER)) {
				String val = autoLV.getSelectionModel().getSelectedItem();
				if (val != null) {
					if (autoCompleteWord == null) {
						popup.hide();
						return;
					}
					// Enter in the list replaces the prefix in the same way a mouse click does.
					codeArea.replaceText(codeArea.getCaretPosition() - autoCompleteWord.length(), codeArea.getCaretPosition(), val);
					popup.hide();
					autoCompleteList.clear();
					tmpHolder.clear();
				}
			}
		});

		codeArea.setOnMouseClicked((e) -> {
			if (popup.isShowing()) {
				popup.hide();
			}

		});
		return true;
	}

	public boolean deactivate(CodeArea c) {
		// Only the debounced subscription is cancelled; the handlers and text listener set by
		// activate stay attached, and activate must run first because autoComplete is null until
		// then.
		autoComplete.unsubscribe();
		return true;
	}

	/**
	 * Shows items with text as the prefix to replace; an empty list leaves the popup and
	 * autoCompleteWord as they were.
	 */
	public void populateWith(List<String> items, String text) {
		tmpHolder.clear();
		tmpHolder.addAll(items);

		if (!tmpHolder.isEmpty()) {
			Optional<Bounds> b = codeArea.getCaretBounds();
			autoCompleteWord = text;
			autoCompleteList.clear();
			autoCompleteList.addAll(tmpHolder);
			popup.show(codeArea, b.get().getMaxX(), b.get().getMaxY());
			autoLV.getSelectionModel().selectFirst();
		}
	}
}
