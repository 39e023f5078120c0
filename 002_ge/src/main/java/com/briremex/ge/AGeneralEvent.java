/*
 * Carries one mouse, key, focus or wheel event with no setters; each constructor fills the fields
 * its kind needs and clears the rest, so getters meant for another kind return 0, false or NONE
 * rather than failing. toString names only the event type.
 */
package com.briremex.ge;

public class AGeneralEvent
{
	/**
	 * Event kinds stored in type; toString maps each to its name and any other value to UNKNOWN.
	 */
	public final static int	MOUSE_CLICKED = 0, MOUSE_PRESSED = 1, 
		MOUSE_RELEASED = 2, MOUSE_ENTERED = 3, MOUSE_EXITED = 4, MOUSE_MOVED = 5,
		MOUSE_DRAGGED = 6, MOUSE_DOWN = 7, KEY_TYPED = 8, FOCUS = 9, WHEEL = 10;
	/**
	 * Negative codes for non-printing keys, so they cannot collide with non-negative character
	 * values in c; NONE marks events with no key.
	 */
	public final static int NONE = -1, TAB = -2, BACK_SPACE = -3, DELETE = -4, HOME = -5,
		END = -6, LEFT = -7, RIGHT = -8, UP = -9, DOWN = -10, PAGE_UP = -11, PAGE_DOWN = -12;
		
	/**
	 * c holds the typed character or one of the negative key codes above.
	 */
	protected int type, c, x, y;
	protected boolean shiftDown, optionDown, controlDown, metaDown, button1, button2, button3, gained;
	protected int clickCount, wheelClicks;
	
	/**
	 * Mouse form: the key code is NONE, the focus flag false and the wheel count 0.
	 */
	public AGeneralEvent(int type, int x, int y, boolean shiftDown, boolean optionDown, boolean controlDown, 
		boolean metaDown, int clickCount, boolean button1, boolean button2, boolean button3)
	{
		this.type = type;
		this.c = NONE;
		this.x = x;
		this.y = y;
		this.clickCount = clickCount;
		this.shiftDown = shiftDown;
		this.optionDown = optionDown;
		this.controlDown = controlDown;
		this.metaDown = metaDown;
		this.button1 = button1;
		this.button2 = button2;
		this.button3 = button3;
		gained = false;
		wheelClicks = 0;
	}
	/**
	 * Key form: position, click count and all buttons are cleared.
	 */
	public AGeneralEvent(int type, int c, boolean shiftDown, boolean optionDown, boolean controlDown, boolean metaDown)
	{
		this.type = type;
		this.c = c;
		this.x = 0;
		this.y = 0;
		this.clickCount = 0;
		this.shiftDown = shiftDown;
		this.optionDown = optionDown;
		this.controlDown = controlDown;
		this.metaDown = metaDown;
		button1 = false;
		button2 = false;
		button3 = false;
		gained = false;
		wheelClicks = 0;
	}
	/**
	 * Focus form: type is FOCUS and gained tells whether focus arrived or left; all modifiers are
	 * false.
	 */
	public AGeneralEvent(boolean gained)
	{
		type = FOCUS;
		c = NONE;
		x = 0;
		y = 0;
		clickCount = 0;
		shiftDown = false;
		optionDown = false;
		controlDown = false;
		metaDown = false;
		button1 = false;
		button2 = false;
		button3 = false;
		this.gained = gained;
		wheelClicks = 0;
	}
	/**
	 * Wheel form: type WHEEL, with the click count kept as given and everything else cleared.
	 */
	public AGeneralEvent(int wheelClicks)
	{
		type = WHEEL;
		c = NONE;
		x = 0;
		y = 0;
		clickCount = 0;
		shiftDown = false;
		optionDown = false;
		controlDown = false;
		metaDown = false;
		button1 = false;
		button2 = false;
		button3 = false;
		gained = false;
		this.wheelClicks = wheelClicks;
	}
	public int getType()
	{ return type; }
	public int getX()
	{ return x; }
	public int getY()
	{ return y; }
	public int getChar()
	{ return c; }
	public int getClickCount()
	{ return clickCount; }
	public boolean isShiftDown()
	{ return shiftDown; }
	public boolean isControlDown()
	{ return controlDown; }
	public boolean isOptionDown()
	{ return optionDown; }
	public boolean isMetaDown()
	{ return metaDown; }
	/**
	 * True only when shift, control, option and meta are all up; mouse buttons are not considered.
	 */
	public boolean areNoneDown()
	{ return !shiftDown && !controlDown && !optionDown && !metaDown; }
	public boolean getFocusGained()
	{ return gained; }
	public int getWheelClicks()
	{ return wheelClicks; }
	
	public String toString()
	{
		String result;
		
		switch (type) {
			case MOUSE_CLICKED:
				result = "MOUSE_CLICKED";
				break;
			case MOUSE_PRESSED:
				result = "MOUSE_PRESSED";
				break;
			case MOUSE_RELEASED:
				result = "MOUSE_RELEASED";
				break;
			case MOUSE_ENTERED:
				result = "MOUSE_ENTERED";
				break;
			case MOUSE_EXITED:
				result = "MOUSE_EXITED";
				break;
			case MOUSE_MOVED:
				result = "MOUSE_MOVED";
				break;
			case MOUSE_DRAGGED:
				result = "MOUSE_DRAGGED";
				break;
			case MOUSE_DOWN:
				result = "MOUSE_DOWN";
				break;
			case KEY_TYPED:
				result = "KEY_TYPED";
				break;
			case FOCUS:
				result = "FOCUS";
				break;
			case WHEEL:
				result = "WHEEL";
				break;
			default:
				result = "UNKNOWN";
				break;
		}
		return result;
	}
}
