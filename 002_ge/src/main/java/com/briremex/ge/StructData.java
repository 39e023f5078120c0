package com.briremex.ge;

/**
 * StructData is a Data that counts changes since it was last parsed
 * and since it was last saved.
 */

public class StructData extends Data {

	protected long changeCountSinceParse = 0;
	protected long changeCountSinceSave = 0;

	public StructData() {
		super();
	}
	public StructData(final String text) {
		super(text);
	}

	/**
	 * Get the change count since this data was last parsed.
	 */

	public long getChangeCountSinceParse() {
		return changeCountSinceParse;
	}

	/**
	 * Clear the change count since this data was last parsed.
	 */

	public void clearChangeCountSinceParse() {
		changeCountSinceParse = 0;
	}

	/**
	 * Get the change count since this data was last saved.
	 */

	public long getChangeCountSinceSave() {
		return changeCountSinceSave;
	}

	/**
	 * Clear the change count since this data was last saved.
	 */

	public void clearChangeCountSinceSave() {
		changeCountSinceSave = 0;
	}



	/**
	 * Every change counts toward both the parse and the save counters, which are cleared
	 * independently.
	 */
	protected void incrementChangeCount() {
		super.incrementChangeCount();
		changeCountSinceParse++;
		changeCountSinceSave++;
	}

}
