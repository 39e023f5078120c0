/*
 * Menu action that reads a data file that was chosen when the action was built, then rebuilds the
 * selected column's parsed view.
 */
package com.briremex.ge;

import java.io.File;

class AFrameGE$74 extends AMenuFrameGE.AActionGE {
    private final File file;
    private final AFrameGE frame;

    AFrameGE$74(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3, final File dataFile) throws Exception {
        owner.super(name, option1, option2, option3);
        frame = owner;
        file = dataFile;
    }

    public void action()
            throws Exception {
        // Every raster is shown as pending before the read, which may take a while and can be
        // cancelled.
        frame.setAllRastersPending("<pending...>");

        frame.modelGE.readDataCancelable(file);

        Thread current = Thread.currentThread();
        // The progress display is changed only when the action is running on a CancelableThread;
        // on any other thread this step is skipped.
        if ((current instanceof CancelableThread)) {
            CancelableThread cancelableThread = (CancelableThread) current;
            cancelableThread.setProgressIndeterminate(true);
            String label = "Parsing…";
            cancelableThread.setProgressLabel(label);
        }

        int fork = frame.modelGE.getForkIndex();
        int column = frame.modelGE.getSelectedColumn();
        // Selections in the current fork are cleared before the raster tree is rebuilt from the
        // new data.
        frame.clearDataSelections(fork);

        Raster raster = frame.modelGE.getDataRaster(column, fork);
        raster.updateEntryTree(true, true);

        // Observers are notified on the UI thread because this may run on a worker thread.
        frame.modelGE.notifyObserversOnUIThread();
    }
}
