/*
 * Runnable that parses, for an auto-parse thread, each structure in its list that has autoparse
 * on, is parsable, and has edits since its last parse.
 */
package com.briremex.ge;

class AFrameGE$AutoParseThread$1 implements Runnable {
    private final AFrameGE.AutoParseThread thread;

    AFrameGE$AutoParseThread$1(final AFrameGE.AutoParseThread parseThread) {
        thread = parseThread;
    }

    public void run() {
        try {
            for (int i = 0; i < thread.structList.size(); i++) {
                Struct struct = (Struct) thread.structList.elementAt(i);
                if ((struct.isAutoparsing()) && (struct.isParsable())) {
                    StructData structData = struct.getStructData();
                    long changeCount = structData.getChangeCountSinceParse();
                    if (changeCount != 0L) {
                        // Data selections are cleared before each parse that actually happens;
                        // structures that are skipped leave them alone.
                        thread.frame.clearDataSelections();
                        struct.parseText();
                    }
                }
            }
        } catch (OutOfMemoryError error) {
            AAction.handleError(error, "Could not parse a structure because", AAction.MEM_FULL_EXCEPTION, false);
            thread.frame.turnOffAutoFunctions();
        } catch (Throwable throwable) {
            AAction.handleError(throwable, AAction.PROGRAM_ERROR, null, true);
        }
    }
}
