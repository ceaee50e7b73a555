/*
 * JavaFX entry point: main launches the application, and start creates a ZDragon and hands it the
 * primary stage to build the window.
 */
package com.zenlafen.zdragon;

import javafx.application.Application;
import javafx.stage.Stage;

public class ZDragonMain extends Application {

	private ZDragon zdragon;

	@Override
	public void start(Stage primaryStage) throws Exception {
		zdragon = new ZDragon();
		zdragon.init(primaryStage);
	}

	public static void main(String[] args) {
		launch(args);
	}

}
