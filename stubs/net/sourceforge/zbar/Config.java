/*
 * Stand-in for ZBar's net.sourceforge.zbar.Config, which no registry serves: only the settings
 * CameraTestActivity passes to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public class Config {
    /** Scan rows of the image; 0 turns row scanning off. */
    public static final int X_DENSITY = 0x100;
    /** Scan columns of the image; 0 turns column scanning off. */
    public static final int Y_DENSITY = 0x101;
}
