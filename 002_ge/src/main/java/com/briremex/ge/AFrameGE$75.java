/*
 * Menu action that reads a structure file that was fixed when the action was built.
 */
package com.briremex.ge;

import java.io.File;

class AFrameGE$75 extends AMenuFrameGE.AActionGE {
    private final File file;
    private final AFrameGE frame;

    AFrameGE$75(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3, final File structFile) throws ExceptionGE {
        owner.super(name, option1, option2, option3);
        frame = owner;
        file = structFile;
    }

    public void action()
            throws Exception {
        // The reader is chosen by the file type that Platform reports: a match with the given type
        // code goes to readStructureFromFile1, and anything else goes to readStructureFromFile2.
        // Both receive true.
        if (Platform.isFileType(file, "Qdv1")) {
            frame.controllerGE.readStructureFromFile1(file, true);
        } else {
            frame.controllerGE.readStructureFromFile2(file, true);
        }
    }
}
