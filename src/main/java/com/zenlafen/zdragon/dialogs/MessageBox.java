/*
 * Builds and shows a modal message window with one Ok button, and returns only after that window
 * has been closed.
 */
package com.zenlafen.zdragon.dialogs;

import com.zenlafen.zdragon.ZDragon;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * this class allows displaying small message box
 *
 */
public class MessageBox {
	/**
	 * 
	 * @param title title of window
	 * @param message message into window
	 */
	public static void show(String title, String message) {
		Button btnOk = new Button("Ok");
		Label lbl = new Label(message);
		lbl.setPadding(new Insets(4, 4, 4, 4));
		VBox pane = new VBox(20);
		pane.getChildren().addAll(lbl, btnOk);
		pane.setAlignment(Pos.CENTER);
		Scene scene = new Scene(pane);
		Stage stage = new Stage();
		// Modality has to be set before the stage is shown; APPLICATION_MODAL blocks input to the
		// application's other windows while this one is open.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle(title);
		Image ico = new Image(ZDragon.class.getResourceAsStream("logo.png"));
		stage.getIcons().add(ico);
		stage.setResizable(false);
		stage.setMinWidth(250);
		stage.setScene(scene);
		// Closing the stage is what lets showAndWait below return.
		btnOk.setOnAction(event->stage.close());
		btnOk.setDefaultButton(true);
		// Blocks the caller until the stage closes, so this must run on the JavaFX application
		// thread.
		stage.showAndWait();
	}
}
