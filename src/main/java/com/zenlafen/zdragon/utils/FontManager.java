/*
 * Maps a font family name to a CSS class name, taken either from the stored font setting or from a
 * given name. Three known families get their own class, and any other name falls back to
 * "monospace".
 */
package com.zenlafen.zdragon.utils;

public class FontManager {
	
	public static String getFont() {
		String val = ZProperties.getFontFamily();
		String fontClass = "";

		switch (val) {
		case "Fira Code":
			fontClass = "fira-code";
			break;
		case "Source Code Pro":
			fontClass = "source-code-pro";
			break;
		case "Consolas":
			fontClass = "consolas";
			break;
		default:
			fontClass = "monospace";
			break;
		}

		return fontClass;
	}

	public static String getFontFor(String name) {
			String fontClass = "";

			switch (name) {
			case "Fira Code":
				fontClass = "fira-code";
				break;
			case "Source Code Pro":
				fontClass = "source-code-pro";
				break;
			case "Consolas":
				fontClass = "consolas";
				break;
			default:
				fontClass = "monospace";
				break;
			}

			return fontClass;
		}
}
