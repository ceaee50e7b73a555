package com.zenlafen.zdragon.tab;

import com.jfoenix.controls.JFXCheckBox;
import com.zenlafen.zdragon.ZDragon;
import com.zenlafen.zdragon.utils.FileUtils;
import com.zenlafen.zdragon.utils.ZProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TreeView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * The settings tab content
 *
 */
public class Settings extends Tab {
	
	/**
	 * 
	 * root content
	 */
	private VBox root;
	
	/**
	 * 
	 * font panel
	 */
	private VBox fontPane;
	
	/**
	 * 
	 * theme pane
	 */
	private VBox themePane;
	
	/**
	 * 
	 * a tree view representation
	 */
	private TreeView<String> tree;
	
	/**
	 * 
	 * code area
	 */
	private CodeArea sampleArea;
	
	/**
	 * 
	 * slider for font
	 */
	private Slider slider;
	
	/**
	 * 
	 * for native execution if selected
	 */
	private JFXCheckBox useNative;
	
	/**
	 * 
	 * text for use native
	 */
	private Label nativeText;
	
	/**
	 * 
	 * theme combo box
	 */
	private ComboBox<String> themesCBox;
	
	/**
	 * 
	 * font families combo box
	 */
	private ComboBox<String> fontFamiliesCBox;
	
	/**
	 * 
	 * font postures combo box
	 */
	private ComboBox<String> fontPosturesCBox;
	
	/**
	 * 
	 * font families label
	 */
	private final Label fontFamiliesLabel;
	
	/**
	 * 
	 * font postures label
	 */
	private final Label fontPosturesLabel;
	
	/**
	 * 
	 * theme label
	 */
	private final Label themeLabel;
	
	/**
	 * 
	 * commitment button
	 */
	private Button commitBtn;
	
	/**
	 * 
	 * stack pane
	 */
	private StackPane spane;
	
	/**
	 * 
	 * properties containing saved configuarions
	 */
	private Properties props;
	
	/**
	 * 
	 * dragon instance
	 */
	private ZDragon zd;
	
	/**
	 * 
	 * font style
	 */
	private String fontStyle;
	
	/**
	 * 
	 * font size
	 */
	private String fontSize;
	
	/**
	 * 
	 * font family
	 */
	private String fontFamily;
	
	/**
	 * 
	 * property key of the theme
	 */
	public static final String THEME = "theme";
	
	/**
	 * 
	 * property key of the font size
	 */
	public static final String FONT_SIZE = "font_size";
	
	/**
	 * 
	 * property key of the font family
	 */
	public static final String FONT_FAMILY = "font_family";
	
	/**
	 * 
	 * property key of the font posture
	 */
	public static final String FONT_STYLE = "font_style";
	
	/**
	 * 
	 * font families
	 */
	private String[] fontFamilies = new String[] {"Fira Code", "Source Code Pro", "Consolas"};
	
	/**
	 * 
	 * different font postures
	 */
	private String[] fontPostures = new String[] {"normal", "italic"};
	
	/**
	 * 
	 * themes
	 */
	private String[] themes = new String[] {"Monokai", "ZDark"};
	
	/**
	 * 
	 * setting instance
	 */
	private static Settings setting = null;
	
	
	/**
	 * Private, so the only way to get an instance is through get().
	 */
	private Settings(Properties props, ZDragon zd) {
		super("Settings");
		this.zd = zd;
		this.props = props;
		// These defaults are the same ones Tab.applySettings uses, so the preview and the editors
		// agree when a key is missing.
		fontFamily    = props.getProperty(FONT_FAMILY, "monospace");
		fontSize      = props.getProperty(FONT_SIZE, "12");
		fontStyle     = props.getProperty(FONT_STYLE, "normal");
		// Only the exact string "false" shows JVM. Any other value, including null, shows Native.
		nativeText    = new Label("false".equals(ZProperties.getUseNative()) ? "Current: JVM" : "Current: Native");
		themeLabel    = new Label("Themes");
		themesCBox    = new ComboBox<>();
		themesCBox.getItems().addAll(Arrays.asList(themes));
		themesCBox.getSelectionModel().select(props.getProperty(THEME, "ZDark"));
		fontFamiliesLabel = new Label("Font Style");
		fontFamiliesCBox  = new ComboBox<>();
		fontFamiliesCBox.getItems().addAll(Arrays.asList(fontFamilies));
		fontFamiliesCBox.getSelectionModel().select(fontFamily);
		fontPosturesLabel = new Label("Posture");
		fontPosturesCBox  = new ComboBox<>();
		fontPosturesCBox.getItems().addAll(Arrays.asList(fontPostures));
		fontPosturesCBox.getSelectionModel().select(fontStyle);
		// The stored size must be an integer string, for example "12". A value like "12.0" makes
		// parseInt throw. The slider listener only ever stores whole numbers.
		slider        = new Slider(8, 42, Integer.parseInt(fontSize));
		slider.setMaxWidth(200);
		spane         = new StackPane(); 
		root          = new VBox(10);
		root.setPadding(new Insets(5, 15, 5, 15));
		sampleArea    = new CodeArea("showln \"Hello Dragon\"");
		sampleArea.setPrefHeight(50);
		sampleArea.setEditable(false);
		useNative     = new JFXCheckBox(" Native Dragon");
		System.out.println(ZProperties.getUseNative());
		if ("true".equals(ZProperties.getUseNative())) {
			System.out.println(ZProperties.getUseNative().getClass().getName());
			useNative.setSelected(true);
		}
		// The spans must add up to the sample text length: 6 for showln plus 15 for the space and
		// the quoted text gives 21.
		StyleSpansBuilder<Collection<String>> styleSpans = new StyleSpansBuilder<>();
		styleSpans.add(Collections.singleton("keyword"), 6);
		styleSpans.add(Collections.singleton("string"), 15);
		sampleArea.setStyleSpans(0, styleSpans.create());
		fontPane = new VBox(5);
		fontPane.getChildren().addAll(themeLabel, themesCBox, fontFamiliesLabel, fontFamiliesCBox, fontPosturesLabel, fontPosturesCBox, new Label("Font size"), slider, sampleArea);
		themePane = new VBox(5);
		// A node can have only one parent. Adding the theme label and box here removes them from
		// fontPane, so they appear only in themePane.
		themePane.getChildren().addAll(themeLabel, themesCBox);
		commitBtn = new Button("Commit Changes");
		commitBtn.setStyle("-fx-border: solid white 4px;\n"
				+ "-fx-font-family: monospace"
				);
		root.getChildren().addAll(themePane, fontPane, new Label("Execution Mode"), useNative, nativeText, commitBtn);
		setContent(root);
		// The listeners are attached after the initial selections, so the constructor's selections
		// do not write back into props.
		setListeners();
		// Applies the loaded values to the preview once, since no listener has fired yet.
		resetSampleArea();
	}
	
	/**Sets all the event listeners for buttons and controls */
	private void setListeners() {
		// Every change is written into the shared props object at once. It is only saved through
		// FileUtils.saveProperty when Commit is pressed.
		fontFamiliesCBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			fontFamily = newValue;
			ZProperties.setFontFamily(props, fontFamily);
			resetSampleArea();
		});
		
		fontPosturesCBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			fontStyle = newValue;
			ZProperties.setFontStyle(props, fontStyle);
			resetSampleArea();
		});
		
		slider.valueProperty().addListener((observable, oldValue, newValue) -> {
			// The preview uses the raw slider value while props gets the truncated whole number.
			// For example, 12.7 previews as "12.7" but is stored as "12".
			fontSize = newValue.toString();
			ZProperties.setFontSize(props, String.valueOf(newValue.intValue()));
			resetSampleArea();
		});
		
		themesCBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)-> {
			ZProperties.setTheme(props, newValue);
		});
		
		useNative.setOnAction(event->{
			if (useNative.isSelected()) {
				nativeText.setText("Current: Native");
			} else {
				nativeText.setText("Current: JVM");
			}
			// Stored as the string "true" or "false", matching the checks on
			// ZProperties.getUseNative in the constructor.
			ZProperties.setUseNative(props, !useNative.isSelected() ? "false":"true");
		});
		
		commitBtn.setOnAction(event->{
			// The UI is updated from props before props is saved.
			zd.updateUI();
			FileUtils.saveProperty(props);
		});
		
	}
	
	/** resets sample area with settings from property */
	private void resetSampleArea() {
		// The family is quoted because names such as Fira Code contain spaces.
		String s = new StringBuilder()
				.append("-fx-font-style: ")
				.append(fontStyle)
				.append(";\n")
				.append("-fx-font-size: ")
				.append(fontSize)
				.append(";\n")
				.append("-fx-font-family: \"")
				.append(fontFamily)
				.append("\";\n")
				.toString();
		sampleArea.setStyle(s);
	}
	
	/**
	 * Returns an only settings instance allowed
	 * @param props the properties that has all the settings values
	 * @param zd dragon instance
	 * @return the settings for application
	 */
	public static Settings get(Properties props, ZDragon zd) {
		// The arguments are only used on the first call. Later calls return the first instance and
		// ignore whatever they pass.
		if (setting == null) setting = new Settings(props, zd);
		return setting;
	}
}
