/*
 * Runnable that syntax-checks a single structure for a syntax-check thread. It parses a copy of
 * the text, marks invalid ranges in the thread's text pane, sets the structure's parsable flag and
 * repaints.
 */
package com.briremex.ge;

import java.util.Vector;

class AFrameGE$SyntaxCheckThread$1 implements Runnable {
    private final AFrameGE.SyntaxCheckThread thread;

    AFrameGE$SyntaxCheckThread$1(final AFrameGE.SyntaxCheckThread checkThread) {
        thread = checkThread;
    }

    public void run() {
        // Parsing into a new Struct leaves the real structure untouched by the check.
        Struct testStruct = new Struct();

        String text = thread.theStruct.getStructData().getText();

        System.out.print("SCT.run");
        Vector invalidList = testStruct.parseText(new StructData(text));

        // The cancelled flag is read after the parse, so a run cancelled during it discards its
        // result; a structure that is not fully expanded is also left unstyled.
        if ((!thread.cancelled) && (thread.theStruct.isAllExpanded())) {
            thread.theStructTextPane.clearTextStyles();

            boolean parsable;
            if (invalidList != null) {
                int bitsPerStructChar = 16;
                parsable = false;
                // highlight each invalid range; character offsets become bit offsets
                for (int k = 0; k < invalidList.size(); k++) {
                    Range range = (Range) invalidList.elementAt(k);
                    // For example, offset 5 and length 1 in characters become a range starting at
                    // bit 80 that is 16 bits long.
                    LongRange longRange = new LongRange(range.offset * 16, range.length * 16);

                    thread.theStructTextPane.addTextStyle(longRange, 1);
                }
            } else {
                parsable = true;
            }
            thread.theStruct.setParsable(parsable);

            // The raster buffer is cleared so that the repaint shows the new styles.
            thread.theStructTextPane.getRaster().clearBuffer();

            thread.theStructTextPane.repaint();

            // Menus and controls are refreshed only when the text parsed cleanly.
            if (parsable) thread.frame.updateMenusAndControls();
        }
    }
}
