package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Parsed structure; contains a tree of units.
 */

public class Struct extends ChangedObservable implements Observer, IColleague {
	/**
	 * Indicates all units expanded.
	 */
	public static final int EXPAND_ALL_ACTION = 200;
	/**
	 * Indicates all units collapsed.
	 */
	public static final int COLLAPSE_ALL_ACTION = 201;

	/**
	 * Set this flag when the root unit changes (e.g. at end of parse).
	 */
	public static final int ROOT_UNIT = 1;
	/**
	 * Set this flag when any unit has expanded or collapsed.
	 */
	public static final int COLLAPSE_EXPAND = 2;
	/**
	 * Set this flag when autoparsing has changed.
	 */
	public static final int AUTO_PARSING = 4;

	protected Unit rootUnit;

	protected SymbolRefList symbolRefList;

	protected boolean valid;
	protected boolean allExpanded;
	protected boolean parsable;
	protected boolean autoparsing;

	protected boolean krBracketsUsed;

	protected String formattedText;

	protected RangeReferenceList unitMap;

	protected StructData structData;

	protected String parsedText;

	protected String name;

	protected IMediator mediator;
	protected int colleagueType;
	protected int colleagueIndex;

	/**
	 * Make a new empty struct.
	 */

	public Struct() {
		rootUnit = null;
		symbolRefList = null;

		valid = false;
		allExpanded = true;
		parsable = false;
		autoparsing = true;
		formattedText = null;
		unitMap = null;
		structData = new StructData("");
		parsedText = "";
	}

	/**
	 * Returns true if this struct has been successfully parsed.
	 */

	public boolean isValid() {
		return valid;
	}

	/**
	 * Returns true if struct data underlying this struct is in a parsable state.
	 */

	public boolean isParsable() {
		return parsable;
	}

	/**
	 * Returns true if "auto parsing" is set.
	 */

	public boolean isAutoparsing() {
		return autoparsing;
	}

	/**
	 * Set the struct's parsable flag.
	 */

	public void setParsable(final boolean parsable) {
		this.parsable = parsable;
	}

	/**
	 * Set the struct's autoparsing flag.
	 */

	public void setAutoparsing(final boolean autoparsing) {
		setAutoparsing(autoparsing, false);
	}
	public void setAutoparsing(final boolean autoparsing, final boolean notify) {
		this.autoparsing = autoparsing;
		if (notify) {
			setChanged(AUTO_PARSING);
			notifyObservers();
		}
	}


	/**
	 * Get the struct data underlying this struct.
	 */

	public StructData getStructData() {
		return structData;
	}

	/**
	 * Requires a non-null root unit; the initial buffer capacity is the data size.
	 */
	private void makeFormattedText() {
		StringBuffer sb = new StringBuffer((int)(structData.byteSize()));
		unitMap = new RangeReferenceList();
		rootUnit.appendStructureInfo(sb, unitMap, 0, /*StructData sdata*/ null, /*boolean graphically*/ true);
		// Records the bracket style used, so callers can tell whether the cached text is stale.
		krBracketsUsed = Unit.getUseKRBrackets();
		formattedText = sb.toString();
	}

	/**
	 * Clear the formatted text of this struct.
	 */
	public void clearFormattedText() {
		formattedText = null;
	}

	/**
	 * Get the formatted text of this struct.
	 */

	public String getFormattedText() {
		// Formatted text and unit map are built lazily together and only for a valid parse; when
		// invalid, null may be returned.
		if (valid && formattedText == null) {
			makeFormattedText();
		}
		return formattedText;
	}

	/**
	 * Get whether the formatted text of this struct used KRBrackets.
	 */

	public boolean getFormattedTextUsedKRBrackets() {
		return krBracketsUsed;
	}

	/**
	 * Get the unit map of this struct.
	 */

	public RangeReferenceList getUnitMap() {
		if (valid && formattedText == null) {
			makeFormattedText();
		}
		return unitMap;
	}

	/**
	 * Get the parsed text of this struct.
	 */

	public String getParsedText() {
		return parsedText;
	}

	/**
	 * Parse this struct; return the list of invalid ranges, or null if none.
	 */

	public Vector parseText() {
		return parseText(structData);
	}
	/**
	 * Replaces the underlying data even when the parse fails, but keeps the previous root unit,
	 * parsed text and symbols.
	 */
	public Vector parseText(final StructData structData) {
		this.structData = structData;
		String newText = structData.getText();

		final boolean debug = AppGE.DEBUG_PARSE;
		Vector invalidList = null;
		formattedText = null;
		unitMap = null;

		// Parse the structure.
		Parser parser = new Parser(newText + "\n", debug);	// always append new line
		try {
			parser.yyparse();
			valid = parser.isValid();
			if (!valid) {
				invalidList = parser.getInvalidList();
			}
		} catch (Yylex.ScanError e) {
			valid = false;
			invalidList = new Vector();
			// A scan error marks the whole text as one invalid range.
			invalidList.addElement(new Range(0, newText.length()));
		}

		// Clean up.
		if (valid) {
			rootUnit = parser.getRootUnit();
			if (rootUnit == null) {
				// An empty but valid parse still gets a root unit, so later code can rely on a
				// non-null root.
				rootUnit = new UnitSkip(1);
			}
			parsedText = newText;
			allExpanded = true;
			symbolRefList = parser.getSymbolRefList();
			structData.clearChangeCountSinceParse();

			// Observers are notified before this struct observes the new root.
			setChanged(ROOT_UNIT);
			notifyObservers();
			Unit.addObserverIfCompound(rootUnit, this);
		}
		return invalidList;
	}

	/**
	 * Get the symbol list computed from the last parse of this struct.
	 */

	public SymbolRefList getSymbolRefList() {
		return symbolRefList;
	}

	/**
	 * Get the root unit in this tree.
	 */

	public Unit getRootUnit() {
		return rootUnit;
	}

	/**
	 * Return true if this struct and all its children are expanded.
	 */

	public boolean isAllExpanded() {
		return allExpanded;
	}

	/**
	 * Set the "expanded" flag on this struct and all its children.
	 */

	public void setAllExpanded(final boolean expand) {
		Unit.setAllExpanded(rootUnit, expand);
		sendAction(expand ? EXPAND_ALL_ACTION : COLLAPSE_ALL_ACTION, null);
	}

	// observer methods

	/*
	 * An observed unit has been changed; on a structural change the cached
	 * formatted text and unit map are dropped and observers are notified.
	 */

	public void update(final Observable o, final Object arg) {
		if (o instanceof Unit) {
			Unit u = (Unit) o;
			// Only flag 1 on a unit drops the caches and recomputes the all-expanded flag; other
			// changes are ignored.
			if (u.isChanged(1)) {
				formattedText = null;
				unitMap = null;
				allExpanded = (rootUnit != null) ? Unit.isAllExpanded(rootUnit) : true;
				setChanged(COLLAPSE_EXPAND);
				notifyObservers(arg);
			}
		}
	}

	// colleague methods

	@Override
	public void setMediator(final IMediator mediator, final int colleagueType, final int colleagueIndex) {
		this.mediator = mediator;
		this.colleagueType = colleagueType;
		this.colleagueIndex = colleagueIndex;
	}

	@Override
	public void sendAction(final int actionType, final Object eventObject) {
		if (mediator != null) {
			mediator.handleAction(this, actionType, eventObject);
		}
	}

	@Override
	public String getName() {
		return "Struct";
	}
	@Override
	public int getType() {
		return colleagueType;
	}
	@Override
	public int getIndex() {
		return colleagueIndex;
	}

}
