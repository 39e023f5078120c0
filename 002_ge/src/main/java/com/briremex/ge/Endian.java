/*
 * A boolean flag where true means big-endian, read with big() and set with setBig().
 */
package com.briremex.ge;

class Endian extends MutableFlag {
    public Endian(boolean value) {
        super(value, true);
    }
    public boolean big() {
        return getBooleanValue();
    }
    public boolean setBig(boolean big) {
        return setValue(big);
    }

}
