package com.zenlafen.zdragon.dialogs;

import com.zenlafen.zdragon.ZDragon;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * This class is used show popup window
 * that asks for confirmation
 */
public class ConfirmationBox {
	/**
	 * 
	 * The stage of message window
	 */
	static Stage stage;
	
	/**
	 * 
	 * contains information regarding whether the yes button was clicked on.
	 */
	static boolean btnYesClicked;
	
	/**
	 * 
	 * @param title title of window
	 * @param message message into window
	 * @param yesString text of the yes button
	 * @param noString text of the no button
	 * @return boolean if yes button clicked
	 */
	public static boolean show(String title, String message, String yesString, String noString) {
		// The flag is static and shared by every call, so it is reset first. Closing the window
		// from its title bar runs neither handler and so counts as "no".
		btnYesClicked = false;
		stage = new Stage();
		
		stage.setTitle(title);
		// Blocks input to all other application windows until this one closes.
		stage.initModality(Modality.APPLICATION_MODAL);
		
		Image ico = new Image(ZDragon.class.getResourceAsStream("logo.png"));
		
		stage.getIcons().add(ico);
		stage.setMinWidth(250);
		
		stage.setResizable(false);
		
		Button btnOk = new Button(yesString);
		Button btnCancel = new Button(noString);
		btnOk.setMaxWidth(Double.MAX_VALUE);
		btnCancel.setMaxWidth(Double.MAX_VALUE);
		
		Label lbl = new Label(message);
		lbl.setPadding(new Insets(4, 4, 4, 4));
		
		btnOk.setOnAction(event-> {
			stage.close();
			// This still reaches the caller even though it runs after close(), because showAndWait
			// cannot return until this handler finishes on the FX thread.
			btnYesClicked = true;
		});
		// Enter fires the yes button.
		btnOk.setDefaultButton(true);
		
		btnCancel.setOnAction(event-> {
			stage.close();
			btnYesClicked = false;
		});
		Region spacer = new Region();
		VBox pane1 = new VBox(20);
		pane1.setAlignment(Pos.CENTER);
		HBox pane2 = new HBox(20);
		pane2.getChildren().addAll(btnOk, spacer, btnCancel);
		pane2.setAlignment(Pos.CENTER);
		pane1.getChildren().addAll(lbl, pane2);
		pane1.setPadding(new Insets(4, 4, 4, 4));
		Scene scene = new Scene(pane1);
		stage.setScene(scene);
		// Blocks until the window closes, so it must run on the FX application thread.
		stage.showAndWait();
		return btnYesClicked;
	}
}
