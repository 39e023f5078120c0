package com.briremex.ge;

/**
 * Options about how text should be displayed; font settings default to the preferences.
 */

public class TextOptions {

boolean forWindow = true;
boolean forDataPane = false;
boolean forDataColumn = false;
String fontName;
int fontSize;
boolean antiAliased;
boolean letterspaced;
boolean bold;
boolean italic;

public TextOptions() {
	// Font settings come from preferences; bold and italic always start off.
	fontName = AppGE.getPrefs().getStringProperty("fontName");
	fontSize = AppGE.getPrefs().getIntProperty("fontSize");
	antiAliased = AppGE.getPrefs().getBooleanProperty("antiAliased");
	letterspaced = AppGE.getPrefs().getBooleanProperty("letterspaced");
	bold = false;
	italic = false;
}

}
