/*
 * A level hazard or tile effect whose behavior is chosen by params[0]: alternating draw banks (1),
 * a 1 by 5 or 2 by 3 tile block that grows or shrinks (2), a target check that can clear
 * GameCanvas.puzzleSolved (3), a timed 2 by 2 toggle (4), a run of tiles extended right, left or
 * down by kind (5), and a cycling two-column block (6). animate advances the effect and writes
 * tiles through paintArea or GameCanvas.setTile, while drawSprite draws frame counter from a sheet
 * the caller passes in. counter serves both as the drawn frame and as a phase counter, and
 * params[1] mostly acts as a countdown or phase flag.
 */
package runaway2;

public class Hazard {

    /**
     * Chooses the variant: 101 and 103 pick block sizes in case 2, and 9, 10 and 11 pick the
     * direction in case 5.
     */
    byte kind;
    byte counter;
    /**
     * Pixel position relative to the camera offset; tile indices come from shifting right by 3.
     */
    int x;
    int y;
    byte bank;
    /**
     * params[0] selects the behavior in animate; the meaning of the other three entries depends on
     * it.
     */
    byte[] params;
    byte width;
    byte height;
    boolean visible;
    boolean active;
    boolean toggled; 
    public static final byte BANK_ON_TARGET = 6;
    public static final byte MAX_COUNTER = 2;
    public static final byte BANK_OFF_TARGET = 8;

    public Hazard() {
        params = new byte[4];
    }

    public void drawSprite(byte[] hazSpr) {
        if (!visible) {
            return;
        }
        // Frame counter starts at counter * width * height in the sheet, since each frame is width
        // by height.
        GameCanvas.drawTiles(GameCanvas.screenGraphics, hazSpr, GameCanvas.cameraX + x, GameCanvas.cameraY + y, width, height, counter * width * height, bank);
    }

    public void animate() {
        switch (params[0]) {
            case 1:
                // On every eighth frame bank is params[1], otherwise params[2].
                if (GameCanvas.frameCounter % 8 == 0) {
                    bank = params[1];
                    break;
                } else {
                    bank = params[2];
                    break;
                }
            case 2:
                // params[1] == 0 is the shrinking phase: at full size the block is set to 0, 1 by
                // 5 tiles for 101 and 2 by 3 for 103, then counter falls one step per 6 frames;
                // falling below 0 sets params[1] to 3, switching to the growing branch.
                if ((kind == 101 || kind == 103) && params[1] == 0) {
                    if (counter == MAX_COUNTER) {
                        if (kind == 101) {
                            paintArea(x, y, 1, 5, (byte) 0);
                        } else {
                            paintArea(x, y, 2, 3, (byte) 0);
                        }
                    }
                    // --counter runs only on frames divisible by 6, because && skips it otherwise.
                    if (GameCanvas.frameCounter % 6 == 0 && --counter < 0) {
                        counter = 0;
                        active = false;
                        params[1] = 3;
                        break;
                    }
                    break;
                } else if (GameCanvas.frameCounter % 6 == 0 && ++counter > MAX_COUNTER) {
                    counter = MAX_COUNTER;
                    if (kind == 101) {
                        paintArea(x, y, 1, 5, params[2]);
                    } else {
                        paintArea(x, y, 2, 3, params[2]);
                    }
                    active = false;
                    break;
                } else {
                    break;
                }
            case 3:
                int idx = 0;
                // targetPoints holds tile x, y pairs ended by -1. The hazard tile is compared using
                // its lower half, (y + 8) >> 3.
                while (GameCanvas.targetPoints[idx] != -1) {
                    if (x >> 3 == GameCanvas.targetPoints[idx] && y + 8 >> 3 == GameCanvas.targetPoints[idx + 1]) {
                        // A match returns at once and leaves puzzleSolved as it was; this case
                        // only ever clears it.
                        bank = BANK_ON_TARGET;
                        return;
                    }
                    bank = BANK_OFF_TARGET;
                    idx += 2;
                }
                // Reached only when no pair matched. An empty list leaves bank unchanged.
                GameCanvas.puzzleSolved = false;
                break;
            case 4:
                // Every 8th frame: counter rises to MAX_COUNTER and paints 2 by 2 tiles with 0x7F,
                // then falls to 0 and paints them with 1, after which params[1] holds a pause of
                // params[2] * 4 such ticks. Example: params[2] 3 waits 12 ticks, 96 frames. The
                // byte cast keeps params[2] in range up to 31.
                if (GameCanvas.frameCounter % 8 == 0) {
                    if (params[1] == 0) {
                        if (!toggled) {
                            counter++;
                            if (counter == MAX_COUNTER) {
                                toggled = true;
                                paintArea(x, y, 2, 2, (byte) 0x7F);
                            }
                        } else {
                            counter--;
                            if (counter == 0) {
                                toggled = false;
                                params[1] = (byte) (params[2] << 2);
                                paintArea(x, y, 2, 2, (byte) 1);
                            }
                        }
                    } else {
                        params[1]--;
                    }
                    break;
                }
                break;
            case 5: {
                int x = this.x;
                int y = this.y;
                // timer runs 0 to 15; from 6 up the run is extended, below 6 count stays 0 so the
                // whole previous run is restored.
                byte timer = (byte) (GameCanvas.frameCounter & 0xf);
                byte count = 0;
                // params[1] is a pause in calls, set to params[2] * 16 when timer is 0; that fits
                // a byte only for params[2] up to 7.
                if (params[1] != 0) {
                    params[1]--;
                    return;
                }
                switch (kind) {
                    case 11:
                        if (timer < 6) {
                            count = 0;
                        } else {
                            // Walks right over positive tiles, painting each 0x7F and counting;
                            // 0x7F is itself positive, so the run is recounted from its start on
                            // each call.
                            while (GameCanvas.tileAt(x, y) > 0) {
                                GameCanvas.setTile(x >> 3, y >> 3, (byte) 0x7F);
                                x += 8;
                                count++;
                            }
                        }
                        // params[3] holds the previous length; if the run got shorter, tiles from
                        // its new end that still read 0x7F are set back to 1.
                        if (count < params[3]) {
                            for (int j = 0; j <= params[3] - count; j++) {
                                if (GameCanvas.tileAt(x + j * 8, y) == 0x7F) {
                                    GameCanvas.setTile((x + j * 8) >> 3, y >> 3, (byte) 1);
                                }
                            }
                        }
                        if (timer == 0) {
                            params[1] = (byte) (params[2] << 4);
                        }
                        params[3] = count;
                        return;
                    case 10: 
                        if (timer < 6) {
                            count = 0;
                        } else {
                            while (GameCanvas.tileAt(x, y) > 0) {
                                GameCanvas.setTile(x >> 3, y >> 3, (byte) 0x7F);
                                x -= 8;
                                count++;
                            }
                        }
                        if (count < params[3]) {
                            for (int j = 0; j <= params[3] - count; j++) {
                                if (GameCanvas.tileAt(x - j * 8, y) == 0x7F) {
                                    GameCanvas.setTile((x - j * 8) >> 3, y >> 3, (byte) 1);
                                }
                            }
                        }
                        if (timer == 0) {
                            params[1] = (byte) (params[2] << 4);
                        }
                        params[3] = count;
                        return;
                    case 9:
                    {
                        // Kind 9 starts one tile below y, so its own tile is never painted, and
                        // its restore loop starts at j = 1.
                        if (timer >= 6) {
                            do {
                                y += 8;
                                if (GameCanvas.tileAt(x, y) > 0) {
                                    GameCanvas.setTile(x >> 3, y >> 3, (byte) 0x7F);
                                    count++;
                                } else {
                                    break;
                                }
                            } while (true);
                        }
                    }  
                    if (count < params[3]) {
                        for (int j = 1; j <= params[3] - count; j++) {
                            if (GameCanvas.tileAt(x, y + j * 8) == 0x7F) {
                                GameCanvas.setTile(x >> 3, (y + j * 8) >> 3, (byte) 1);
                            }
                        }
                    }
                    if (timer == 0) {
                        params[1] = (byte) (params[2] << 4);
                    }
                    params[3] = count;
                    return;
                    default:
                        return;
                }
            }
            case 6:
                // Every 4th frame counter cycles 0 to 3; both paints start at the same top row, so
                // the second overwrites the first. Example: counter 0 sets 3 rows to 1, 1 sets 2
                // rows to 1, 2 sets row 0 to 1 then 0x7F, 3 sets 2 rows to 0x7F. A size of 0 or
                // less paints nothing.
                if ((GameCanvas.frameCounter & 3) == 0) {
                    if (++counter > 3) {
                        counter = 0;
                    }
                    paintArea(x, y, 2, 3 - counter, (byte) 1);
                    paintArea(x, y, 2, counter - 1, (byte) 0x7F);
                }
                break;
            default:
                break;
        }
    }

    public void paintArea(int x, int y, int w, int h, byte value) {
        // Fills w columns by h rows of 8-pixel tiles from pixel x, y; the shift applies to the
        // whole sum, so x + col * 8 becomes a tile index. Zero or negative sizes paint nothing.
        for (byte col = 0; col < w; col++) {
            for (byte row = 0; row < h; row++) {
                GameCanvas.setTile(x + col * 8 >> 3, y + row * 8 >> 3, value);
            }
        }
    }
}
