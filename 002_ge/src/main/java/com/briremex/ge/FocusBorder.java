package com.briremex.ge;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.AbstractBorder;

/**
 * A ring around a text area that is drawn only while the area has the focus; the space is kept
 * either way, so the layout does not move.
 */
public class FocusBorder extends AbstractBorder
{
	protected static final int WIDTH = 2;

	protected boolean showBorder;

	public FocusBorder(boolean showBorder)
	{
		this.showBorder = showBorder;
	}

	public void setShowBorder(boolean showBorder)
	{
		this.showBorder = showBorder;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if (showBorder) {
			g.setColor(SystemColor.textHighlight);
			for (int k = 0; k < WIDTH; k++)
				g.drawRect(x + k, y + k, width - 1 - 2 * k, height - 1 - 2 * k);
		}
	}

	public Insets getBorderInsets(Component c)
	{
		return new Insets(WIDTH, WIDTH, WIDTH, WIDTH);
	}
}
