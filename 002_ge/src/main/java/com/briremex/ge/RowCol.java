/*
 * Holds a position as a row and a column, ordered by row and then by column. Both comparisons are
 * strict, so equal positions are neither greater nor less.
 */
package com.briremex.ge;

public class RowCol {
    
    public long row;
    public int col;
    
    public RowCol() {
        row = 0;
        col = 0;
    }

    public RowCol(long row, int col) {
        this.row = row;
        this.col = col;
    }

    public boolean isGreaterThan(RowCol other) {
        return (row > other.row || (row == other.row && col > other.col));
    }

    public boolean isLessThan(RowCol other) {
        return (row < other.row || (row == other.row && col < other.col));
    }
    
}
