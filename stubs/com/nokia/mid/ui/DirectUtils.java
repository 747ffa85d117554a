/*
 * Stand-in for the phone's Nokia UI DirectUtils, which no package registry serves.
 * Its DirectGraphics draws 4444 pixels (4 bits each of alpha, red, green, blue) as an RGB
 * image, which the host blends, and gives translucent colours to the emulator's AWT graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col];
                        int argb = 0;
                        for (int shift = 0; shift < 16; shift += 4) {
                            argb |= ((p >> shift) & 0xf) * 0x11 << (shift * 2);
                        }
                        rgb[row * width + col] = argb;
                    }
                }
                g.drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT);
            }

            public void setARGBColor(int argbColor) {
                g.setColor(argbColor & 0xffffff);
                if (g instanceof J2SEDisplayGraphics) {
                    ((J2SEDisplayGraphics) g).getGraphics().setColor(new java.awt.Color(argbColor, true));
                }
            }
        };
    }
}
