/*
 * Pairs a start and an end position; their order is not checked.
 */
package com.briremex.ge;

public class RowColRange {

    public RowCol start;
    public RowCol end;

    public RowColRange(RowCol start, RowCol end) {
        this.start = start;
        this.end = end;
    }

}
