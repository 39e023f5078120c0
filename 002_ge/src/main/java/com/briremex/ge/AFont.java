/*
 * Describes a font by family name, style bits, size and rendering flags; the metric methods
 * delegate to the installed AGraphics implementation, so AGraphics.setImplementation must have run
 * before any of them is called.
 */
package com.briremex.ge;

public class AFont
{
	/**
	 * Style values are bit flags, so BOLD | ITALIC gives 3, as AUtilityWindow builds them.
	 */
	public static final int PLAIN = 0, BOLD = 1, ITALIC = 2;

	public String name;
	public int style, size;
	public boolean antiAliased, letterspaced;
	
	/**
	 * Defaults to anti-aliased and not letterspaced.
	 */
	public AFont(String nName, int nStyle, int nSize)
	{
		name = nName;
		style = nStyle;
		size = nSize;
		antiAliased = true;
		letterspaced = false;
	}
	public AFont(String nName, int nStyle, int nSize, boolean nAntiAliased, boolean nLetterspaced)
	{
		name = nName;
		style = nStyle;
		size = nSize;
		antiAliased = nAntiAliased;
		letterspaced = nLetterspaced;
	}
	public String getFamily()
	{ return name; }
	public int getSize()
	{ return size; }
	public boolean isAntiAliased()
	{ return antiAliased; }
	public boolean isLetterspaced()
	{ return letterspaced; }
	public int getAscent()
	{ return AGraphics.getImplementation().getFontAscent(this); }
	public int getDescent()
	{ return AGraphics.getImplementation().getFontDescent(this); }
	public int getLeading()
	{ return AGraphics.getImplementation().getFontLeading(this); }
	public int stringWidth(String str)
	{ return AGraphics.getImplementation().getStringWidth(this, str); }
}
