/*
 * Builds a tab that shows a banner and a progress bar while an embedded WebView loads a fixed
 * page, and shows the page only once loading succeeds. The constructor is private, so tabs are
 * made through createInstance. A listener on the engine's load worker state drives the switch. On
 * success it hides the banner and the progress box and reveals the scroll pane. On failure it only
 * changes the label text, and the progress box stays in view.
 */
package com.zenlafen.zdragon.tab;

import com.zenlafen.zdragon.ZDragon;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.Reflection;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;

/**
 * this class is a tab that contains a web view
 *
 */
public class WebTab extends javafx.scene.control.Tab {
	
	/**
	 * 
	 * the link to point to
	 */
	private String link;
	
	/**
	 * 
	 * pbBox vbox containing progress bar
	 */
	private final VBox pbBox;
	
	/**
	 * 
	 * image box hbox 
	 */
	private final HBox imgBox;
	
	
	/**
	 * 
	 * main box
	 */
	private VBox box;
	
	/**
	 * 
	 * text line help
	 */
	private Label loadLabel;
	
	/**
	 * 
	 * if started loading of the pgae
	 */
	private boolean started = false;
	
	private WebTab(String name) {
		super(name);
		link = "https://www.google.com";
		
		Text text = new Text("Dragon Lang");
		text.setFont(new Font("Times New Roman",90));
		text.setFill(Color.RED);
		text.setStroke(Color.BLACK);
		Reflection ref = new Reflection();
		// A bottom opacity of zero makes the reflection fade out completely toward its lower edge.
		ref.setBottomOpacity(0);
		text.setEffect(ref);
		
		Image img = new Image(ZDragon.class.getResourceAsStream("logo.png"));
		ImageView imgView = new ImageView(img);
		
		WebView webview = new WebView();
		webview.getEngine().setJavaScriptEnabled(true);
		
		pbBox = new VBox(5);
		pbBox.setAlignment(Pos.CENTER);
		ProgressBar pb  = new ProgressBar();
		loadLabel = new Label("Please wait while page is loading");
		pbBox.getChildren().addAll(pb, loadLabel);
		pbBox.setStyle("-fx-background-color: #ffffff;");
		pb.setStyle("-fx-background-color: #ffffff;");
		
		imgBox = new HBox();
		Region sp = new Region();
		HBox.setHgrow(sp, Priority.ALWAYS);
		imgBox.setStyle("-fx-background-color: #ffffff;");
		imgBox.getChildren().addAll(imgView, text, sp);
		imgBox.setAlignment(Pos.CENTER);
		
		ScrollPane spane = new ScrollPane(webview);
		box = new VBox(imgBox, pbBox, spane);
		
		box.setAlignment(Pos.CENTER);
		box.setStyle("-fx-background-color: #ffffff;");
		VBox.setMargin(imgBox, new Insets(0, 0, 30, 0));
		VBox.setVgrow(spane, Priority.ALWAYS);
		// Both preferred width and height follow the scroll pane's width, minus 4. A width of 804
		// gives an 800 by 800 web view.
		spane.widthProperty().addListener((observable, oldValue, newValue) -> {
			webview.setPrefWidth(newValue.doubleValue() - 4);
			webview.setPrefHeight(newValue.doubleValue() - 4);
		});
		
		// Hidden until the load worker reports SUCCEEDED, so the banner and progress bar fill the
		// tab while the page loads.
		spane.setVisible(false);
		
		setContent(box);
		
		webview.getEngine().getLoadWorker().stateProperty().addListener((observable, oldValue, newValue)->{
			if (newValue == Worker.State.SUCCEEDED) {
				imgBox.setVisible(false);
				pbBox.setVisible(false);
				spane.setVisible(true);
			} else if (newValue == Worker.State.FAILED) {
			    // Nothing retries the load, so the progress box keeps showing this message.
			    loadLabel.setText("Failed To connect,, Reopen another tab");
			}
		});
		
		// Queued with runLater so the load starts after the constructor returns, once the state
		// listener above is already attached.
		Platform.runLater(() -> {
			webview.getEngine().load(link);
		});
	}
	
	/**
	 * 
	 * @return the web page
	 */
	public static WebTab createInstance() {
		// Each call builds a new tab with its own WebView and starts a new load.
		return new WebTab("Dragon Lang");
	}
}
