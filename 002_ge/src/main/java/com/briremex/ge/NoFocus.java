package com.briremex.ge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** NoFocus contains a bunch of classes which extend standard
	Swing components and simply try to disable the ability to
	have focus. This can generally be accomplished with a simple call
	to setRequestFocusEnabled(false) in the constructor.
*/

class NoFocus {

	// Control the appearance shared by the entire class
	// Use setGraphiteAppearance and getGraphiteAppearance() to access these
	protected static boolean graphiteAppearance = false;
	protected static final AFont smallDialogAFont = Platform.getSmallDialogAFont();
	protected static final AFont dialogAFont = Platform.getDialogAFont();
	protected static final Dimension ICON_BUTTON_SIZE = new Dimension(18, 18);
	public static void setGraphiteAppearance(boolean graphiteAppearance) {
		NoFocus.graphiteAppearance = graphiteAppearance;
	}
	
	public static boolean getGraphiteAppearance() {
		return graphiteAppearance;
	}

	/**
	 * Walks the whole tree depth first. Only JComponents are changed, while plain AWT containers
	 * are still descended into.
	 */
	public static void recursiveDisableRequestFocus(Component component){
		if(component instanceof JComponent) {
			JComponent jComponent = (JComponent)component;
			jComponent.setRequestFocusEnabled(false);
		}
		if(component instanceof Container) {
			Container container = (Container)component;
			for(int i = 0 ; i < container.getComponentCount() ; i++) {
				recursiveDisableRequestFocus(container.getComponent(i));
			}
		}
	}

	// Button classes follow
	
	public static class Button extends JButton {
		public Button() {
			super();
			setRequestFocusEnabled(false);
			// setRequestFocusEnabled only stops mouse clicks from taking focus, so focusability is
			// turned off as well.
			Java14.setFocusable(this, false);
		}
		
		public Button(String name) {
			super(name);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
		}
		
		public Button(Icon icon) {
			super(icon);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
		}
		
		// This will set the given JRootPane to clear its default button when this button
		// is pressed and set the default button to the given button when released
		public void clearDefaultWhenPressed(final JRootPane rootPane, final JButton defaultButton) {
			final ButtonModel buttonModel = getModel();
			// The listener stays on the model for the button's lifetime, and each call adds
			// another one.
			buttonModel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// While pressed, the default button is cleared so Enter cannot fire it. It is
					// cleared only if it is still the given button, so a default that someone else
					// set is left alone.
					if(buttonModel.isPressed()) {
						if(rootPane.getDefaultButton() == defaultButton) {
							rootPane.setDefaultButton(null);
						}
					}
					else {
						// On any other model change, such as release or rollover, the given button
						// is restored as the default.
						if(rootPane.getDefaultButton() != defaultButton) {
							rootPane.setDefaultButton(defaultButton);
						}
					}
				}
			});
		}
		
		// Never focus traversable under JDK 1.3
		public boolean isFocusTraversable() {
			// The JDK 1.3 check runs on every call, not just once at construction.
			return Platform.isJDK13() ? false : super.isFocusTraversable();
		}
			
		// Places tooltips at the lower right corner of the button
		public Point getToolTipLocation(MouseEvent event) {
			// The tooltip is placed at the bottom-right corner, relative to the button.
			return new Point(getWidth(), getHeight());
		}

	}
	
	public static class SmallButtonIcon implements Icon {
		public final static int DISABLED = 1;
		public final static int OFF = 2;
		public final static int ON = 3;

		private String name;
		private int mode;
		private int textWidth, textHeight, ascent;
		private ImageIcon leftIcon, rightIcon, centerIcon; 

		public SmallButtonIcon(String name, int mode) {
			this.name = name;
			this.mode = mode;
			// Width is measured with the small dialog font, so the label must be drawn in a font
			// of the same metrics or it will not fit the computed width.
			textWidth = smallDialogAFont.stringWidth(name);
			ascent = smallDialogAFont.getAscent();
			textHeight = ascent + smallDialogAFont.getDescent();
			
			// A mode other than DISABLED, OFF or ON leaves the three images null, and paintIcon
			// would then throw.
			switch(mode) {
			case DISABLED:
				leftIcon = new ImageIcon(AppGE.getImageURL("smButtonDisLeft.gif"));
				rightIcon = new ImageIcon(AppGE.getImageURL("smButtonDisRight.gif"));
				centerIcon = new ImageIcon(AppGE.getImageURL("smButtonDisCenter.gif"));
				break;
			
			case OFF:
				leftIcon = new ImageIcon(AppGE.getImageURL("smButtonOffLeft.gif"));
				rightIcon = new ImageIcon(AppGE.getImageURL("smButtonOffRight.gif"));
				centerIcon = new ImageIcon(AppGE.getImageURL("smButtonOffCenter.gif"));
				break;
			
			case ON:
				// graphiteAppearance is read only here, at construction, so changing it later does
				// not restyle existing ON icons.
				if(graphiteAppearance) {
					leftIcon = new ImageIcon(AppGE.getImageURL("smBtnGrOnLeft.gif"));
					rightIcon = new ImageIcon(AppGE.getImageURL("smBtnGrOnRight.gif"));
					centerIcon = new ImageIcon(AppGE.getImageURL("smBtnGrOnCenter.gif"));
				}
				else {
					leftIcon = new ImageIcon(AppGE.getImageURL("smButtonOnLeft.gif"));
					rightIcon = new ImageIcon(AppGE.getImageURL("smButtonOnRight.gif"));
					centerIcon = new ImageIcon(AppGE.getImageURL("smButtonOnCenter.gif"));
				}
				break;
			}
		}
					
		public int getIconHeight() {
			return 19;
		}
						
		public int getIconWidth() {
			// The extra 20 pixels leave room for the 10-pixel caps on each side.
			return textWidth + 20;
		}
							
		public void paintIcon(Component c, Graphics g, int x, int y) {			
			g.setColor(Color.white);
			// The rounded white fill spans the full icon, and its arc equals the height so the
			// ends are fully rounded behind the end-cap images.
			g.fillRoundRect(x, y, getIconWidth(), getIconHeight(), getIconHeight(), getIconHeight());

			// The last center tile is placed flush against the right cap first, so the right edge
			// is covered even when the width is not a multiple of 10.
			centerIcon.paintIcon(c, g, x + getIconWidth() - 10*2, y);
			// The loop then fills 10-pixel tiles from 10 up to the final tile. For a 40-pixel text
			// width the icon is 60 wide and tiles land at 10, 20 and 30 when x is 0, plus the
			// final tile at 40.
			for(int h = 10 ; h < (x + getIconWidth() - 10*2) ; h += 10) {
				centerIcon.paintIcon(c, g, h, y);
			}
			
			leftIcon.paintIcon(c, g, x, y);
			// The right cap starts 11 pixels from the right edge, so it overlaps the last center
			// tile by one pixel.
			rightIcon.paintIcon(c, g, x + getIconWidth() - 10 - 1 , y);

			g.setColor(Color.black);
			// Text starts after the 10-pixel left cap and is centered vertically in a 17-pixel
			// band rather than the full 19-pixel height.
			g.drawString(name, x + 10, y + (17 - textHeight) / 2 + ascent);
		}
	}
	
	// Stylized small button
	public static class SmallButton extends Button {
		public SmallButton(String name) {
			super(new SmallButtonIcon(name, SmallButtonIcon.OFF));
			// The empty border keeps the button's bounds equal to the icon's painted size.
			setBorder(new EmptyBorder(0,0,0,0));
			// Each state gets its own icon built from the same name, so all three share one width.
			setPressedIcon(new SmallButtonIcon(name, SmallButtonIcon.ON));
			setDisabledIcon(new SmallButtonIcon(name, SmallButtonIcon.DISABLED));
		}
	}
	
	// Stylized Mac button
	public static class PackedButton extends Button {
		public PackedButton(String name) {
			super(name);
			putClientProperty("JButton.buttonType", "icon");
		}
	}
	
	// For use with the ColorButton class
	public static class ColorIcon implements Icon {
		protected Color color;
		public ColorIcon(Color color) {
			this.color = color;
		}
		public void setColor(Color color) {
			this.color = color;
		}
		// Return dimensions of colored rectangle + border
		public int getIconHeight() {
			return 14;
		}
		public int getIconWidth() {
			return 28;
		}
		// Draw a rectangle of the current color
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			// The fill is inset one pixel at the top and left, leaving room for a border drawn by
			// the button.
			g.fillRect(x+1,y+1,getIconWidth()-1,getIconHeight()-1);
		}
	}
	
	// A button that represents a color and brings up a color selection dialog when clicked
	public static class ColorButton extends Button {
		protected Component parent;
		protected Color color;
		protected ColorIcon colorIcon;
		protected boolean dialogOpen = false;
		public ColorButton(Component parent, Color color) {
			this.parent = parent;
			this.color = color;
			this.colorIcon = new ColorIcon(color);
			setIcon(colorIcon);

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens on the current color. The OK listener is the only path
					// that calls setColor, so cancelling leaves the color unchanged.
					final JColorChooser colorChooser = new JColorChooser(ColorButton.this.color);
		
					ActionListener okListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							setColor(colorChooser.getColor());
						}
					};
		
					JDialog colorDialog = JColorChooser.createDialog(
						ColorButton.this.parent,
						"Choose color",
						true,
						colorChooser,
						okListener,
						null
						);

					// Modal dialog: show() blocks until it is closed
					dialogOpen = true;
					// Because the dialog is modal, show() blocks, so dialogOpen is true for
					// exactly as long as the dialog is visible.
					colorDialog.show();
					dialogOpen = false;
				}
			});
		}
		// Return true if dialog is open, false otherwise
		public boolean isDialogOpen() {
			return dialogOpen;
		}
		public void setColor(Color color) {
			this.color = color;
			colorIcon.setColor(color);
			// Repainting is needed because the icon object is mutated in place rather than
			// replaced.
			repaint();
		}
		public Color getColor() {
			return color;
		}
	}
	
	public static class ToggleButton extends JToggleButton {
		public ToggleButton(String name) {
			super(name);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
		}
		
		public ToggleButton(Icon icon) {
			super(icon);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
			// The size and toolbar style are applied only to icon toggles, and only when not on
			// JDK 1.3.
			if(!Platform.isJDK13()) {
				putClientProperty("JButton.buttonType", "toolbar");
				setPreferredSize(ICON_BUTTON_SIZE);
				setMinimumSize(ICON_BUTTON_SIZE);
				setMaximumSize(ICON_BUTTON_SIZE);
			}
		}

		// Never focus traversable under JDK 1.3
		public boolean isFocusTraversable() {
			return Platform.isJDK13() ? false : super.isFocusTraversable();
		}
	
		// Places tooltips at the lower right corner of the button
		public Point getToolTipLocation(MouseEvent event) {
			return new Point(getWidth(), getHeight());
		}
	}
	
	public static class CheckBox extends JCheckBox {
		public CheckBox(String name) {
			super(name);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
		}
		
		public CheckBox(String name, boolean selected) {
			super(name, selected);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
		}
			
		// Never focus traversable under JDK 1.3
		public boolean isFocusTraversable() {
			return Platform.isJDK13() ? false : super.isFocusTraversable();
		}
	
		// Places tooltips at the lower right corner of the button
		public Point getToolTipLocation(MouseEvent event) {
			return new Point(getWidth(), getHeight());
		}
	}

	public static class RadioButton extends JRadioButton {
		public RadioButton(String name) {
			super(name);
			setRequestFocusEnabled(false);
			Java14.setFocusable(this, false);
		}
		
		// Never focus traversable under JDK 1.3
		public boolean isFocusTraversable() {
			return Platform.isJDK13() ? false : super.isFocusTraversable();
		}
	
		// Places tooltips at the lower right corner of the button
		public Point getToolTipLocation(MouseEvent event) {
			return new Point(getWidth(), getHeight());
		}
	}
}
