/*
 * Runnable that syntax-checks, for an auto-structure thread, each structure in its list and, where
 * allowed, parses it into its raster. The thread's structure, text-pane and raster lists are read
 * in parallel by index, so all three must have the same length and order. For each structure,
 * invalid text ranges are highlighted and the parsable flag is set; then it is parsed, or the
 * menus are refreshed, and it may be reformatted before the pane is repainted.
 */
package com.briremex.ge;

import java.util.Vector;

class AFrameGE$AutoStructThread$1 implements Runnable {
    private final AFrameGE.AutoStructThread thread;

    AFrameGE$AutoStructThread$1(final AFrameGE.AutoStructThread structThread) {
        thread = structThread;
    }

    public void run() {
        try {
            for (int i = 0; i < thread.structList.size(); i++) {
                Struct struct = (Struct) thread.structList.elementAt(i);
                ABigScrollTextPane structTextPane = (ABigScrollTextPane) thread.structTextPaneList.elementAt(i);
                long changeCount = struct.getStructData().getChangeCountSinceParse();

                Raster raster = (Raster) thread.dataRasterList.elementAt(i);

                boolean pending = raster.isPending();
                // Work is done only for a fully expanded structure that has edits since its last
                // parse or whose raster is pending; any other entry is skipped untouched.
                if (((changeCount != 0L) || (pending)) && (struct.isAllExpanded())) {
                    // The text is checked on a throwaway Struct so the real structure changes only
                    // through setParsable and the later parseText.
                    Struct testStruct = new Struct();

                    String text = struct.getStructData().getText();

                    // A null result means no invalid ranges, so the text is parsable.
                    Vector invalidList = testStruct.parseText(new StructData(text));

                    // Old highlights are cleared first so that ranges fixed since the last check
                    // lose their style.
                    structTextPane.clearTextStyles();

                    boolean parsable;
                    if (invalidList != null) {
                        int bitsPerStructChar = 16;
                        parsable = false;

                        // highlight each invalid range; character offsets become bit offsets
                        for (int k = 0; k < invalidList.size(); k++) {
                            Range range = (Range) invalidList.elementAt(k);
                            // For example, a range at character offset 3 with length 2 becomes
                            // LongRange(48, 32).
                            LongRange longRange = new LongRange(range.offset * 16, range.length * 16);

                            structTextPane.addTextStyle(longRange, 1);
                        }
                    } else {
                        parsable = true;
                    }

                    struct.setParsable(parsable);

                    // A real parse needs both a parsable text and autoparse on, and it clears the
                    // pending state and the data selections first. Otherwise only menus and
                    // controls are refreshed.
                    if ((parsable) && (struct.isAutoparsing())) {
                        thread.frame.clearDataSelections();

                        raster.clearNotParsed();

                        struct.parseText();
                    } else {
                        thread.frame.updateMenusAndControls();
                    }

                    // Reformatting happens once per requested pass, because the finally block
                    // resets the flag.
                    if (thread.reformat) {
                        thread.frame.doReformatStructure(struct, structTextPane);
                    }

                    // The pane's raster buffer is cleared before repainting so the new styles are
                    // drawn.
                    structTextPane.getRaster().clearBuffer();

                    structTextPane.repaint();
                }
            }
        } catch (OutOfMemoryError error) {
            AAction.handleError(error, "Could not parse a structure because", AAction.MEM_FULL_EXCEPTION, false);
            thread.frame.turnOffAutoFunctions();
        } catch (Throwable throwable) {
            AAction.handleError(throwable, AAction.PROGRAM_ERROR, null, true);
        } finally {
            // The reformat flag is reset even when an error ends the loop early.
            thread.reformat = false;
        }
    }
}
