/*
 * Saves and checks the fields inherited from ReadRegOptions. write joins name, org, code and tag
 * with NUL separators, passes the text through ByteArray.shift and writes it to getRegPath(). Any
 * failure shows a warning instead of being thrown.
 */
package com.briremex.ge;

import java.io.File;

public class RegOptions extends ReadRegOptions {

    public RegOptions() {
    }

    public RegOptions(ReadRegOptions regOptions) {
        super(regOptions);
    }

    public void write() {
        try {
            String text = name + "\0" + org + "\0" + code + "\0" + tag;
            ByteArray data = new ByteArray();
            data.setText(text);
            data.shift();
            File file = new File(getRegPath());
            data.write(file);
        } catch (Exception e) {
            AppGE.getApp().warnAlert("Unable to save registration data.");
        }
    }

    /**
     * Stores MallocJNI.calcV(code, 3) in sn; only -1 counts as invalid.
     */
    public boolean valid() {
        int SHIP1 = 1;
        int BETA2 = 2;
        int SHIP2 = 3;
        sn = MallocJNI.calcV(code, 3);
        return (sn != -1);
    }

}
