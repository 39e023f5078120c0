package com.briremex.ge;

/**
 * Default preferences for the editor: flags, font from the platform's monospaced font, folder,
 * colors and underline flags. They run from the Prefs constructor before any file is loaded, so
 * each key here has a value even when the file lacks it.
 */
public class PrefsGE extends Prefs {

	public void setDefaultValues() {
		setBooleanProperty("showOpenAtStartup",false);
		setBooleanProperty("printInColor",false);
		
		setBooleanProperty("useKRBrackets",true);
		setBooleanProperty("leftJustNumbers",false);
		setBooleanProperty("heapCanExceedRAM",false);
		
		AFont monoFont = Platform.getUnicodeMonospacedAFont();
		setStringProperty("fontName",monoFont.getFamily());
		setIntProperty("fontSize",monoFont.getSize());
		setBooleanProperty("antiAliased",false);
		// Letterspacing defaults on only when Platform.isTiger() is true.
		setBooleanProperty("letterspaced",Platform.isTiger());
		
		setStringProperty("defaultStructFolder",Platform.getDefaultDefaultStructsFolder());
		
		setColorProperty("labelColor",AColor.blue);
		setColorProperty("invalidColor",AColor.red);
		setColorProperty("dimColor",AColor.gray);
		setColorProperty("markedColor",new AColor(0,128,0));
		
		setBooleanProperty("labelUnderline",false);
		setBooleanProperty("invalidUnderline",false);
		setBooleanProperty("dimUnderline",false);
		setBooleanProperty("markedUnderline",false);
	}
}
