/*
 * Stand-in for the phone's Nokia UI DirectGraphics, which no package registry serves:
 * the members the game calls, over a MIDP Graphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

    void setARGBColor(int argbColor);
}
