/*
 * Holds text together with an optional list of style runs, each a type code and a length, laid end
 * to end from offset 0. Drawing switches color and underline per run. A null run list means the
 * whole text is drawn in DEFAULT style; runs are created on demand when a non-default type first
 * appears. Control characters and the byte-order mark become spaces without changing the length,
 * so run offsets keep lining up with characters. Style colors and underline flags are static,
 * shared by every instance, and replaced from preferences by setUpFromPrefs.
 */
package com.briremex.ge;

import java.util.Vector;

public class DataStringBase {
	// a string where a char at a time, the drawing color can change
	private static final AColor COLOR_GREEN = new AColor(0, 0x80, 0);
	
	/**
	 * Defaults in effect until setUpFromPrefs runs; one set serves the whole program.
	 */
	protected static AColor labelColor = AColor.blue;
	protected static AColor invalidColor = AColor.red;
	protected static AColor dimColor = AColor.gray;
	protected static AColor markedColor = COLOR_GREEN;
	protected static boolean labelUnderline = false;
	protected static boolean invalidUnderline = false;
	protected static boolean dimUnderline = false;
	protected static boolean markedUnderline = false;
	

	/**
	 * Run type codes. INVALID and RED draw alike. Each colored *_UNDERLINE code flips its plain
	 * counterpart's preference underline flag, so the two differ whichever way the preference is
	 * set.
	 */
	public static final int DEFAULT = 0;
	public static final int INVALID = 1;
	public static final int BLACK = 2;
	public static final int RED = 3;
	public static final int BLUE = 4;
	public static final int GREEN = 5;
	public static final int GRAY = 6;
	public static final int BLACK_UNDERLINE = 7;
	public static final int RED_UNDERLINE = 8;
	public static final int BLUE_UNDERLINE = 9;
	public static final int GREEN_UNDERLINE = 10;
	public static final int GRAY_UNDERLINE = 11;
	
	
	public static void setUpFromPrefs() {
		Prefs prefs = AppGE.getPrefs();
		labelColor = prefs.getColorProperty("labelColor");
		invalidColor = prefs.getColorProperty("invalidColor");
		dimColor = prefs.getColorProperty("dimColor");
		markedColor = prefs.getColorProperty("markedColor");
		labelUnderline = prefs.getBooleanProperty("labelUnderline");
		invalidUnderline = prefs.getBooleanProperty("invalidUnderline");
		dimUnderline = prefs.getBooleanProperty("dimUnderline");
		markedUnderline = prefs.getBooleanProperty("markedUnderline");
	}
	
	
	/**
	 * One styled stretch: its type code and how many characters it covers.
	 */
	private class Run {
		int type;
		int length;
		
		public Run(int type, int length) {
			super();
			this.type = type;
			this.length = length;
		}
	}	
	
	private StringBuffer string;
	private Vector runs = null;
	/**
	 * Per-column widths; an index with no stored entry reads back as -1.
	 */
	private IntArray columnTextWidths = null;
	private boolean editable = true;
	/**
	 * Opaque payload for callers; reference and param are only stored and returned here.
	 */
	private Object reference = null;
	private long param = 0;


	public DataStringBase(String string) {
		this.string = new StringBuffer(string);
		// Sanitizes the whole initial text in place; its length does not change.
		charFix(0);
	}
	
	
	public DataStringBase(String string, int type) {
		this.string = new StringBuffer(string);
		addRun(type, string.length());
		charFix(0);
	}
	
	
	public DataStringBase(String string, int type, boolean editable) {
		this.string = new StringBuffer(string);
		this.editable = editable;
		addRun(type, string.length());
		charFix(0);
	}
	
	
	public DataStringBase truncate(int visibleWidth) {
		// create a subject string which is no more than visibleWidth characters long
		int strLen = string.length();
		DataStringBase truncated;
		if (strLen == 0 || strLen <= visibleWidth || visibleWidth < 1)
			truncated = this;
		else {
			truncated = new DataStringBase(getString().substring(0, visibleWidth - 1));
			if (runs != null) {
				int k = 0;
				int nextOffset = 0;
				while (k < runs.size() && nextOffset < visibleWidth - 1) {
					Run nextRun = (Run) runs.elementAt(k);
					int nextLength = nextRun.length;
					// The run straddling the cut is shortened to end exactly at visibleWidth - 1.
					if (nextOffset + nextLength > visibleWidth - 1)
						nextLength = visibleWidth - 1 - nextOffset;
					truncated.addRun(nextRun.type, nextLength);
					nextOffset += nextLength;
					k++;
				}
			}
			// Goes through append, so a run list is created even when the source had none.
			truncated.append("\u2026", GREEN);						
		}
		return truncated;
	}
	
	
	/**
	 * Replaces the byte-order mark and every character below space with a space, from fromOffset
	 * to the end. The length never changes, so run offsets stay aligned.
	 */
	private void charFix(int fromOffset) {
		for (int k = fromOffset; k < string.length(); k++) {
			char c = string.charAt(k);
			if (c == '\uFEFF')						// BOM
				string.setCharAt(k, ' ');
			else if (c < ' ')
				string.setCharAt(k, ' ');
		}
	}

	
	public int getColumnTextWidth(int index) {
		// Returns -1 when no widths are stored or index is past the end.
		return (columnTextWidths != null && columnTextWidths.size() > index) ? columnTextWidths.get(index) : -1;
	}
	
	
	public void setColumnTextWidth(int index, int columnTextWidth) {
		if (columnTextWidths == null)
			columnTextWidths = new IntArray();
		columnTextWidths.set(index, columnTextWidth);
	}
	
	
	public void addRun(int runType, int runLength) {
		if (runs == null)
			runs = new Vector();
		runs.addElement(new Run(runType, runLength));
	}
	
	
	/**
	 * Works in two passes. The first splits runs so typeOffset and typeEnd fall on run boundaries;
	 * the second retypes every run lying wholly inside [typeOffset, typeEnd). Adjacent runs of
	 * equal type are not merged. Example: one DEFAULT run of 10 with setRun(3, 4, BLUE) splits
	 * into 3, 4, 3 and gives DEFAULT 3, BLUE 4, DEFAULT 3.
	 */
	public void setRun(int typeOffset, int typeLength, int runType) {
		int offset, k, typeEnd;
		Run run, oldRun;
		if (runs == null)
			runs = new Vector();
		// Without runs, it starts from one DEFAULT run covering the whole text, so there is
		// something to split.
		if (runs.size() == 0)
			addRun(DEFAULT, string.length());
		offset = 0;
		typeEnd = typeOffset + typeLength;
		for (k=0; k<runs.size(); k++) {
			run = (Run) runs.elementAt(k);
			// The range starts inside this run. The head stays here, the tail is inserted after
			// it, and checking continues on the tail so an end inside the same run is split too.
			if (typeOffset > offset && typeOffset < offset + run.length) {
				oldRun = run;
				run = new Run(run.type, offset + run.length - typeOffset);
				oldRun.length = typeOffset - offset;
				runs.insertElementAt(run, k+1);
				offset = typeOffset;
				// Steps past the inserted tail so the loop does not visit it again.
				k++;
			}
			if (typeEnd > offset && typeEnd < offset + run.length) {
				oldRun = run;
				run = new Run(run.type, offset + run.length - typeEnd);
				oldRun.length = typeEnd - offset;
				runs.insertElementAt(run, k+1);
				offset = typeEnd;
				k++;
			}
			offset += run.length;
		}
		// Second pass: a run is retyped only if it begins at or after typeOffset and ends at or
		// before typeEnd.
		offset = 0;
		for (k=0; k<runs.size(); k++) {
			run = (Run) runs.elementAt(k);
			if (offset >= typeOffset && offset + run.length <= typeEnd)
				run.type = runType;
			offset += run.length;
		}
	}

	
	public Object getReference() {
		return reference;
	}


	public void setReference(Object reference) {
		this.reference = reference;
	}


	public long getParam() {
		return param;
	}
	
	
	public void setParam(long param) {
		this.param = param;
	}
		
	
	public String getString() {
		return toString();
	}
	
	
	public String toString() {
		return string.toString();
	}
	
	
	public boolean getEditable() {
		return editable;
	}
	
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	
	public int getNumRuns() {
		return runs == null ? 0 : runs.size();
	}
	
	
	public int getRunType(int index) {
		Run run;
		// index must lie in 0..getNumRuns()-1, otherwise a ProgramError is thrown.
		if (index < 0 || index >= getNumRuns())
			throw new ProgramError("DataStringBase.getRunType()");
		run = (Run) runs.elementAt(index);
		return run.type;
	}


	public int getRunLength(int index) {
		Run run;
		if (index < 0 || index >= getNumRuns())
			throw new ProgramError("DataStringBase.getRunType()");
		run = (Run) runs.elementAt(index);
		return run.length;
	}

	
	private void setRunLength(int index, int runLength) {
		Run run;
		if (index < 0 || index >= getNumRuns())
			throw new ProgramError("DataStringBase.getRunType()");
		run = (Run) runs.elementAt(index);
		run.length = runLength;
	}

	
	public void fitToWidth(int fitWidth) {
		// pads with blanks or truncates so the string is exactly fitWidth chars
		int k;
		char[] blanks;
		int strLen = string.length();
		int fromRunOffset, toRunOffset;
		int lastRunIndex;
		// A zero or negative width empties the text and drops all runs.
		if (fitWidth <= 0) {
			string.setLength(0);
			runs = null;
		} else if (strLen < fitWidth) {
			blanks = new char[fitWidth - strLen];
			for (k=0; k<fitWidth-strLen; k++)
				blanks[k] = ' ';
			// The padding gets its own DEFAULT run through concat whenever this string has runs.
			concat(new DataStringBase(new String(blanks), DEFAULT, false));
		} else if (strLen > fitWidth) {
			// Keeps fitWidth - 1 characters and puts an ellipsis in the last column.
			string.setLength(fitWidth - 1);
			string.append('\u2026');
			lastRunIndex = -1;
			toRunOffset = 0;
			// Finds the run covering column fitWidth (from < fitWidth <= to), cuts it to end
			// there, then removes every later run, so the ellipsis takes that run's style.
			// Example: runs BLUE 6, DEFAULT 4 with fitWidth 5 leave one BLUE run of 5. Without
			// runs, lastRunIndex stays -1 and nothing is removed.
			for (k=0; k<getNumRuns() && lastRunIndex<0; k++) {
				fromRunOffset = toRunOffset;
				toRunOffset += getRunLength(k);
				if (fitWidth > fromRunOffset && fitWidth <= toRunOffset) {
					lastRunIndex = k;
					setRunLength(k, fitWidth - fromRunOffset);
				}
			}
			for (k=getNumRuns()-1; k>lastRunIndex; k--)
				runs.removeElementAt(k);
		}
	}
	
	
	/**
	 * If either side has runs, this string first gets a DEFAULT run over its own text when it had
	 * none. Then next's runs are copied, or one DEFAULT run covers next's text when next has none.
	 * If neither has runs, only the text is joined. Only the appended part is sanitized, and
	 * next's column widths are added after this string's.
	 */
	public void concat(DataStringBase next) {
		int k;
		if (runs != null || next.getNumRuns() > 0) {
			if (runs == null)
				addRun(DEFAULT, string.length());
			int nextLen = next.getString().length();
			if (next.getNumRuns() == 0 && nextLen > 0)
				addRun(DEFAULT, nextLen);
			else for (k=0; k<next.getNumRuns(); k++)
				addRun(next.getRunType(k), next.getRunLength(k));
		}
		int fixFrom = string.length();
		string.append(next.getString());
		charFix(fixFrom);
		if (next.columnTextWidths != null) {
			if (columnTextWidths == null)
				columnTextWidths = new IntArray();
			columnTextWidths.add(next.columnTextWidths);
		}
		// TODO concat editable
	}
	
	
	public void append(char c, int type, boolean fixChar) {
		// 'fixChar' says whether to convert control chars (less than space), reserving this only
		// for user-generated entry
		Run lastRun;
		int fromOffset;
		// The character extends the last run when the type matches, otherwise it starts a run of
		// 1. A DEFAULT character added to a string without runs leaves it without runs.
		if (runs != null || type != DEFAULT) {
			if (runs == null)
				addRun(DEFAULT, string.length());
			lastRun = (Run) runs.elementAt(runs.size()-1);
			if (lastRun.type == type)
				lastRun.length++;
			else
				runs.addElement(new Run(type, 1));
		}
		fromOffset = string.length();
		string.append(c);
		if (fixChar)
			charFix(fromOffset);
	}
	
	
	public void append(String s, int type) {
		Run lastRun;
		// Same run handling as the character form, but the appended text is always sanitized.
		if (runs != null || type != DEFAULT) {
			if (runs == null)
				addRun(DEFAULT, string.length());
			lastRun = (Run) runs.elementAt(runs.size()-1);
			if (lastRun.type == type)
				lastRun.length += s.length();
			else
				runs.addElement(new Run(type, s.length()));
		}
		int fixFrom = string.length();
		string.append(s);
		charFix(fixFrom);
	}
	
	
	public boolean setDrawType(AGraphics ag, int type) {
		return setDrawType(ag, type, true);
	}
	
	
	public boolean setDrawType(AGraphics ag, int type, boolean useColor) {
		// returns true if requested drawing method is underline along with it's color
		boolean underline = false;
		switch (type) {
			case DEFAULT :
				if (useColor)
					ag.setColor(AColor.black);
				break;
			case INVALID :
				if (useColor)
					ag.setColor(invalidColor);
				underline = invalidUnderline;
				break;
			case BLACK :
				if (useColor)
					ag.setColor(AColor.black);
				break;
			case RED :
				if (useColor)
					ag.setColor(invalidColor);
				underline = invalidUnderline;
				break;
			case BLUE :
				if (useColor)
					ag.setColor(labelColor);
				underline = labelUnderline;
				break;
			case GREEN :
				if (useColor)
					ag.setColor(markedColor);
				underline = markedUnderline;
				break;
			case GRAY :
				if (useColor)
					ag.setColor(dimColor);
				underline = dimUnderline;
				break;
			case BLACK_UNDERLINE :
				if (useColor)
					ag.setColor(AColor.black);
				underline = true;
				break;
			case RED_UNDERLINE :
				if (useColor)
					ag.setColor(invalidColor);
				underline = !invalidUnderline;
				break;
			case BLUE_UNDERLINE :
				if (useColor)
					ag.setColor(labelColor);
				underline = !labelUnderline;
				break;
			case GREEN_UNDERLINE :
				if (useColor)
					ag.setColor(markedColor);
				underline = !markedUnderline;
				break;
			case GRAY_UNDERLINE :
				if (useColor)
					ag.setColor(dimColor);
				underline = !dimUnderline;
				break;
		}
		return underline;
	}
	
	
	public void draw(AGraphics ag, int x, int y, int charWidth, int startCol, int startSelCol, 
			int endSelCol, int ascent, int descent, AColor background, boolean monospaced) {
		draw(ag, x, y, charWidth, startCol, startSelCol, endSelCol, ascent, descent, background, monospaced, true);
	}
	
	
	public void draw(AGraphics ag, int x, int y, int charWidth, int startCol, int startSelCol, 
			int endSelCol, int ascent, int descent, AColor background, boolean monospaced,
			boolean useColor) {
		int k;
		Run run;
		boolean underline;
		int from, to;
		// The selection fill covers columns startSelCol up to endSelCol, shifted by startCol and
		// clipped at 0; it is skipped when drawing without color. Example: startCol 2 and
		// selection 4 to 7 fill from x + 2*charWidth for 3*charWidth.
		if (useColor && startSelCol >= 0 && endSelCol > startSelCol && endSelCol - startCol > 0) {
			from = Math.max(0, startSelCol - startCol);
			to = endSelCol - startCol;
			ag.setColor(background);
			ag.fillRect(x + charWidth * from,  y - ascent, (to - from) * charWidth, ascent + descent);
		}
		// Without runs the whole text is drawn in DEFAULT style; a negative startCol shifts it
		// right by that many columns.
		if (runs == null) {
			setDrawType(ag, DEFAULT, useColor);
			if (startCol < string.length()) {
				if (startCol >= 0)
					drawMonoString(ag, string.toString().substring(startCol), x, y, charWidth, monospaced, false);
				else
					drawMonoString(ag, string.toString(), x - startCol * charWidth, y, charWidth, monospaced, false);
			}
		} else {
			k = 0;
			if (startCol < 0)
				x -= startCol * charWidth;
			// k is the text offset where each run starts. Runs ending before startCol are skipped,
			// the run containing startCol is drawn from startCol, and later runs are drawn in
			// full. x advances by the number of characters drawn.
			for (int i=0; i<runs.size(); i++) {
				run = (Run) runs.elementAt(i);
				underline = setDrawType(ag, run.type, useColor);
				int end = k + run.length - 1;
				if (end >= startCol) {
					if (k < startCol) {
						drawMonoString(ag, string.toString().substring(startCol, k+run.length), x, y, charWidth, monospaced, underline);
						x += (k + run.length - startCol) * charWidth;
					} else {
						drawMonoString(ag, string.toString().substring(k, k+run.length), x, y, charWidth, monospaced, underline);
						x += run.length * charWidth;
					}
				}
				k += run.length;
			}
		}
	}
	
	
	public void draw(AGraphics ag, int x, int y, int charWidth, int startCol, boolean monospaced) {
		// Passing -1 for both selection columns disables the fill, so ascent, descent and
		// background go unused.
		draw(ag, x, y, charWidth, startCol, -1, -1, 0, 0, null, monospaced);
	}
	
	
	public void draw(AGraphics ag, int x, int y, int charWidth, int startCol, boolean monospaced, boolean useColor) {
		draw(ag, x, y, charWidth, startCol, -1, -1, 0, 0, null, monospaced, useColor);
	}
	
	
	public void drawMonoString(AGraphics ag, String str, int x, int y, int charWidth, 
			boolean monospaced, boolean underline) {
		// When monospaced is set, the string is drawn in one call and the underline spans its
		// measured width. Otherwise each character is placed at a fixed charWidth pitch so columns
		// line up, and the underline runs to the end of the last slot.
		if (monospaced) {
			ag.drawString(str, x, y);
			if (underline) {
				int width = ag.stringWidth(str);
				ag.drawLine(x, y+1, x+width-1, y+1);
			}
		} else {
			int x2 = x;
			char[] cc = str.toCharArray();
			for (int i=0; i<cc.length; i++) {
				ag.drawChars(cc, i, 1, x2, y);
				x2 += charWidth;
			}
			if (underline)
				ag.drawLine(x, y+1, x2, y+1);
		}
	}
	
	
}
