/*
 * Stand-in for the phone's Nokia tone player, which no package registry serves.
 * There is no such device here, so play does nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }
}
