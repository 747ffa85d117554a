/*
 * An enemy that walks a patrol, fires a beam at the player and, when GameCanvas reports the player
 * inside its quadrant box, plans a short tile route toward them. mode picks the behavior: 1 and 2
 * pace vertically or horizontally between minBound and maxBound, 4 walks routeDirs, and 0 holds
 * still while shooting. update moves the chaser on every third frame and then calls steer, which
 * builds an aim code from the facing state and hands it to followRoute; followRoute then fires,
 * plans a route with planRoute, or leaves things as they are. draw, called separately, renders the
 * sprite, advances and tests the beam, and plays the death animation. posX, posY and the beam are
 * relative to the camera offset, while Player.playerX and playerY are screen coordinates, so code
 * comparing them either subtracts cameraX and cameraY from the player or adds them to the chaser.
 */
package runaway2;

import java.util.Random;

public class Chaser {

    /**
     * Seeded from the clock in the constructor; its rolls decide when a patrolling chaser turns at
     * a bound.
     */
    Random random;
    /**
     * In this class it is cleared only when the death animation finishes; draw does nothing while
     * it is false.
     */
    boolean visible;
    /**
     * Once set, update returns at once and draw switches to the death animation.
     */
    boolean dead;
    boolean blocked;
    /**
     * True from the first shot until followRoute loses aim; while set, mode 4 still advances
     * routeIndex but takes no step.
     */
    boolean shooting;
    byte lastDir;
    byte tileY;
    short posX;
    short posY;
    byte hitPoints;
    /**
     * Set to 2 in the constructor; draw uses it in the player damage test and takes half of it off
     * the player's health.
     */
    byte speed;
    byte walkFrame;
    /**
     * Index into GameCanvas.spriteFrames; the value 2 also picks the second sheet for the death
     * animation.
     */
    byte spriteSet;
    byte bank;
    /**
     * Walk direction: 1 up, 2 down, 3 left, 4 right. One less than it is the walkFrames row used
     * by setFacing and the quadrant index used by followRoute.
     */
    byte state;
    /**
     * 0 while shooting, which update's switch has no case for, so the chaser stands still; 1 is
     * the vertical patrol, 2 the horizontal patrol, 4 route walking.
     */
    byte mode;
    /**
     * Mode in effect when shooting began, stored by followRoute before it sets mode 0.
     */
    byte savedMode;
    /**
     * In mode 1 these two fields bound posY, in mode 2 posX.
     */
    short maxBound;
    short minBound;
    /**
     * beam[0] and beam[1] are the start of the current segment, relative to the camera offset;
     * beam[2] counts the steps left before the beam stops.
     */
    short[] beam;
    /**
     * Per-step beam motion, a quarter of the chaser-to-player offset at the moment of firing.
     */
    int deltaX;
    int deltaY;
    /**
     * Result of the last findHitIndex call with the aim code; -1 means no hit, and draw then
     * leaves the beam alone.
     */
    byte aimDir;
    /**
     * Route codes read from index 0: 1 down, 2 up, 3 right, 4 left; 0 marks an empty slot.
     */
    byte[] routeDirs;
    byte routeIndex;
    /**
     * Last planRoute result, -1 when no route was found.
     */
    byte routeStart;
    /**
     * Frames between refires while shooting, taken from the chapter group.
     */
    byte moveDelay;
    boolean beamFlying;
    /**
     * Set once mirrorRoute has reversed the order of routeDirs, so later mirrors only swap
     * directions; followRoute clears it when the quadrant check plans a new route.
     */
    boolean routeReversed;
    /**
     * Marks the chaser as standing: at a patrol bound, at the end of a route, or with no route
     * found; setFacing then shows the standing frame.
     */
    boolean waiting;
    /**
     * Counts draw calls during the death animation.
     */
    byte animFrame;
    

    public Chaser() {
        random = new Random(System.currentTimeMillis());
        speed = 2;
        // -1 so draw moves no beam until an aim succeeds.
        aimDir = -1;
        beam = new short[3];
        routeDirs = new byte[10];
        routeIndex = 0;
        visible = true;
        animFrame = 0;
        // Later chapter groups get a shorter refire interval: 8, then 5, then 4 frames.
        switch (GameCanvas.getChapterGroup(GameCanvas.currentLevel)) {
            case 1:
                moveDelay = 8;
                break;
            case 2:
                moveDelay = 5;
                break;
            case 3: 
                moveDelay = 4;
                break;
        }
    }

    public void update() {
        if (dead) {
            return;
        }
        // All movement and steering run only when frameCounter is a multiple of 3.
        if (GameCanvas.frameCounter % 3 == 0) {
            switch (mode) {
                case 1:
                    // State 2 walks down to maxBound and state 1 walks up to minBound. One step
                    // before the bound the chaser stands waiting until the random roll turns it.
                    if (posY < maxBound && state == 2) {
                        // Example: maxBound 64 and posY 60 in state 2: the chaser waits at 60, and
                        // on a winning roll steps to 64 and switches to state 1.
                        if (posY + 4 == maxBound) {
                            waiting = true;
                            // nextInt can be negative, but a remainder of 0 still comes up for one
                            // value in eight, so about one waiting tick in eight turns the chaser;
                            // the upper bound uses nine.
                            if (random.nextInt() % 8 == 0) {
                                walkFrame = GameCanvas.walkFrames[0][0];
                                state = 1;
                                posY += 4;
                                waiting = false;
                            }
                            break;
                        } else {
                            posY += 4;
                            break;
                        }
                    }
                    if (posY > minBound && state == 1) {
                        if (posY - 4 == minBound) {
                            waiting = true;
                            if (random.nextInt() % 9 == 0) {
                                walkFrame = GameCanvas.walkFrames[1][0];
                                state = 2;
                                posY -= 4;
                                waiting = false;
                            }
                            break;
                        } else {
                            posY -= 4;
                            break;
                        }
                    }
                    break;
                case 2:
                    // Horizontal patrol: state 4 walks right to maxBound and state 3 walks left to
                    // minBound.
                    if (posX < maxBound && state == 4) {
                        if (posX + 4 == maxBound) {
                            waiting = true;
                            if (random.nextInt() % 8 == 0) {
                                walkFrame = GameCanvas.walkFrames[2][0];
                                state = 3;
                                posX += 4;
                                waiting = false;
                            }
                            break;
                        } else {
                            posX += 4;
                            break;
                        }
                    }
                    if (posX > minBound && state == 3) {
                        if (posX - 4 == minBound) {
                            waiting = true;
                            if (random.nextInt() % 9 == 0) {
                                walkFrame = GameCanvas.walkFrames[3][0];
                                state = 4;
                                posX -= 4;
                                waiting = false;
                            }
                            break;
                        } else {
                            posX -= 4;
                            break;
                        }
                    }
                    break;
                case 4:
                    // routeDirs.length - 2 is 8, so only the first eight codes are walked, one per
                    // tick; a 0 code or a tick spent shooting still uses up an index.
                    if (routeIndex < routeDirs.length - 2) {
                        if (!shooting) {
                            switch (routeDirs[routeIndex]) {
                                case 1:
                                    if (state != 2) {
                                        state = 2;
                                        walkFrame = GameCanvas.walkFrames[1][0];
                                    }
                                    // Steps down 8 pixels only if the tile under the 16-pixel
                                    // sprite is nonzero and the player is not on the target row
                                    // within 8 pixels horizontally, so the chaser does not step
                                    // into the player's cell.
                                    if (GameCanvas.tileAt(posX, posY + 16) != 0 && (Player.playerY - GameCanvas.cameraY != posY + 8 || Math.abs(Player.playerX - GameCanvas.cameraX - posX) > 8)) {
                                        posY += 8;
                                    }
                                    break;
                                case 2:
                                    if (state != 1) {
                                        state = 1;
                                        walkFrame = GameCanvas.walkFrames[0][0];
                                    }
                                    if (GameCanvas.tileAt(posX, posY) != 0 && (Player.playerY - GameCanvas.cameraY != posY - 8 || Math.abs(Player.playerX - GameCanvas.cameraX - posX) > 8)) {
                                        posY -= 8;
                                    }
                                    break;
                                case 3:
                                    if (state != 4) {
                                        state = 4;
                                        walkFrame = GameCanvas.walkFrames[3][0];
                                    }
                                    // Horizontal steps test the sprite's lower tile at posY + 8
                                    // and are blocked the same way when the player is at the
                                    // target column and within 8 pixels vertically.
                                    if (GameCanvas.tileAt(posX + 8, posY + 8) != 0 && (Player.playerX - GameCanvas.cameraX != posX + 8 || Math.abs(Player.playerY - GameCanvas.cameraY - posY) > 8)) {
                                        posX += 8;
                                    }
                                    break;
                                case 4:
                                    if (state != 3) {
                                        state = 3;
                                        walkFrame = GameCanvas.walkFrames[2][0];
                                    }
                                    if (GameCanvas.tileAt(posX - 8, posY + 8) != 0 && (Player.playerX - GameCanvas.cameraX != posX - 8 || Math.abs(Player.playerY - GameCanvas.cameraY - posY) > 8)) {
                                        posX -= 8;
                                    }
                                    break;
                            }
                        }
                        routeIndex++;
                        break;
                    }
                    // Route finished: the chaser stands; because update only gets here on
                    // multiples of 3, the extra % 5 test means it resumes on multiples of 15,
                    // walking the mirrored route back.
                    waiting = true;
                    if (GameCanvas.frameCounter % 5 == 0) {
                        mirrorRoute();
                        routeIndex = 0;
                        waiting = false;
                        mode = 4;
                    }
                    break;
            }
            // Runs in every mode, including 0, so a shooting chaser keeps re-aiming each tick.
            steer();
        }
    }

    public void steer() {
        // findHitIndex takes an array of codes, so the single code is wrapped in one.
        byte[] dirs = new byte[1];
        switch (state) {
            case 1:
                // When the player is at least 24 pixels to one side, the code names that side;
                // otherwise the straight-ahead code is used. Example: state 1 with the player 30
                // pixels right gives 1, 30 pixels left gives 7, 10 pixels away gives 0.
                if (Math.abs(Player.playerX - GameCanvas.cameraX - posX) >= 24) {
                    if (Player.playerX - GameCanvas.cameraX - posX > 0) {
                        dirs[0] = 1;
                    } else {
                        dirs[0] = 7;
                    }
                } else {
                    dirs[0] = 0;
                }
                // followRoute may change mode and waiting before setFacing reads them.
                followRoute(dirs);
                setFacing(state);
                break;
            case 2:
                if (Math.abs(Player.playerX - GameCanvas.cameraX - posX) >= 24) {
                    if (Player.playerX - GameCanvas.cameraX - posX > 0) {
                        dirs[0] = 3;
                    } else {
                        dirs[0] = 5;
                    }
                } else {
                    dirs[0] = 4;
                }
                followRoute(dirs);
                setFacing(state);
                break;
            case 3:
                // Left and right facings use the vertical offset instead, with the same 24-pixel
                // threshold.
                if (Math.abs(Player.playerY - GameCanvas.cameraY - posY) >= 24) {
                    if (Player.playerY - GameCanvas.cameraY - posY > 0) {
                        dirs[0] = 5;
                    } else {
                        dirs[0] = 7;
                    }
                } else {
                    dirs[0] = 6;
                }
                followRoute(dirs);
                setFacing(state);
                break;
            case 4:
                if (Math.abs(Player.playerY - GameCanvas.cameraY - posY) >= 24) {
                    if (Player.playerY - GameCanvas.cameraY - posY > 0) {
                        dirs[0] = 3;
                    } else {
                        dirs[0] = 1;
                    }
                } else {
                    dirs[0] = 2;
                }
                followRoute(dirs);
                setFacing(state);
                break;
        }
    }

    /**
     * dir must be 1 to 4; it selects a row of walkFrames. While idle or waiting, column 1 is
     * shown. Otherwise the frames step 0 or 1 to 2, then 2 to 0.
     */
    public void setFacing(byte dir) {
        // mode 0 is the shooting mode, so a firing chaser shows the standing frame as well.
        if (mode == 0 || waiting) {
            walkFrame = GameCanvas.walkFrames[dir - 1][1];
            return;
        }
        if (walkFrame == GameCanvas.walkFrames[dir - 1][0] || walkFrame == GameCanvas.walkFrames[dir - 1][1]) {
            walkFrame = GameCanvas.walkFrames[dir - 1][2];
            return;
        }
        if (walkFrame == GameCanvas.walkFrames[dir - 1][2]) {
            walkFrame = GameCanvas.walkFrames[dir - 1][0];
        }
    }

    public void mirrorRoute() {
        int index = 0;
        byte[] mirrored = new byte[10];
        int cur = 0;
        // First call only: copies the nonzero codes in reverse order to the front and zero-fills
        // the rest. Example: 3, 3, 1 becomes 1, 3, 3, and the swap below makes it 2, 4, 4, which
        // walks up, left, left back to where the route began.
        if (!routeReversed) {
            for (int i = 0; i < 10; i++) {
                if (routeDirs[9 - i] != 0) {
                    mirrored[cur] = routeDirs[9 - i];
                    cur++;
                }
            }
            routeReversed = true;
            System.arraycopy(mirrored, 0, routeDirs, 0, 10);
        }
        // swap each direction for its opposite
        while (routeDirs[index] != 0) {
            switch (routeDirs[index]) {
                case 1:
                    routeDirs[index] = 2;
                    break;
                case 2:
                    routeDirs[index] = 1;
                    break;
                case 3:
                    routeDirs[index] = 4;
                    break;
                case 4:
                    routeDirs[index] = 3;
                    break;
            }
            if (index >= 9) {
                return;
            }
            index++;
        }
    }

    

    // Walks from the player's position back to the chaser, filling routeDirs from the end;
    // returns -1 when no route is found.
    public byte planRoute() {
        // Any route being walked restarts from its first code.
        routeIndex = 0;
        byte slot = 9;
        int posX = this.posX;
        int posY = this.posY;
        int walkX = Player.playerX - GameCanvas.cameraX;
        int walkY = Player.playerY - GameCanvas.cameraY;
        // Patrols move in steps of 4, so a coordinate may sit halfway on the 8-pixel grid; the
        // chaser itself is nudged 4 pixels forward to align. Example: posX 36 becomes 40.
        if (posX % 8 != 0) {
            this.posX += 4;
            posX += 4;
        }
        if (posY % 8 != 0) {
            this.posY += 4;
            posY += 4;
        }
        // Cleared first so unwritten slots read as 0.
        for (int i = 0; i < routeDirs.length; i++) {
            routeDirs[i] = 0;
        }
        while (true) {
            // Horizontal moves come first, vertical ones only when that tile is zero. The code
            // written is the chaser's move, the opposite of the walk: with the player to the
            // right, the walk goes left and records 3, right.
            if (walkX > posX) {
                if (GameCanvas.tileAt(walkX - 8, walkY + 8) != 0) {
                    walkX -= 8;
                    routeDirs[slot] = 3;
                } else if (walkY > posY && GameCanvas.tileAt(walkX, walkY) != 0) {
                    walkY -= 8;
                    routeDirs[slot] = 1;
                } else if (walkY < posY && GameCanvas.tileAt(walkX, walkY + 16) != 0) {
                    walkY += 8;
                    routeDirs[slot] = 2;
                } else {
                    // A dead end abandons the walk; the break leads to the final return of -1.
                    slot = 9;
                    break;
                }
            } else if (walkX < posX) {
                if (GameCanvas.tileAt(walkX + 8, walkY + 8) != 0) {
                    walkX += 8;
                    routeDirs[slot] = 4;
                } else if (walkY > posY && GameCanvas.tileAt(walkX, walkY) != 0) {
                    walkY -= 8;
                    routeDirs[slot] = 1;
                } else if (walkY < posY && GameCanvas.tileAt(walkX, walkY + 16) != 0) {
                    walkY += 8;
                    routeDirs[slot] = 2;
                } else {
                    slot = 9;
                    break;
                }
            } else if (walkX == posX && walkY != posY) {
                if (walkY > posY && GameCanvas.tileAt(walkX, walkY) != 0) {
                    walkY -= 8;
                    routeDirs[slot] = 1;
                } else if (walkY < posY && GameCanvas.tileAt(walkX, walkY + 16) != 0) {
                    walkY += 8;
                    routeDirs[slot] = 2;
                } else {
                    slot = 9;
                    break;
                }
            }
            // Codes fill from slot 9 downward. Once slot 0 is reached, each new step shifts the
            // array right, dropping the code at index 9, the move nearest the player.
            if (slot > 0) {
                slot--;
            } else {
                for (int j = routeDirs.length - 1; j > 0; j--) {
                    routeDirs[j] = routeDirs[j - 1];
                }
            }
            if (walkX == posX && walkY == posY) {
                if (slot == 9) {
                    return -1;
                }
                // This moves the written codes to the front, nearest-the-chaser first, and clears
                // the slots after them.
                for (int i = 0; i < routeDirs.length - slot - 1; i++) {
                    routeDirs[i] = routeDirs[slot + 1 + i];
                }
                for (int i = routeDirs.length - slot - 1; i < routeDirs.length; i++) {
                    routeDirs[i] = 0;
                }
                return slot;
            }
        }
        return -1;
    }

    

    public void followRoute(byte[] dirs) {
        // The facing, 0 to 3, selects the box in quadrantBoxes for the approach check below.
        byte[] quadrant = {(byte) (state - 1)};
        // A hit means the player lies in the aim region; draw reads aimDir before moving the beam.
        aimDir = GameCanvas.findHitIndex(posX, posY, Player.playerX - GameCanvas.cameraX, Player.playerY - GameCanvas.cameraY, dirs, GameCanvas.hitBoxesSmall);
        if (aimDir != -1) {
            if (!shooting) {
                // The beam starts at the sprite's center, half of its 8 by 16 size, and lives for
                // beam[2] steps.
                beam[0] = (short) (posX + 4);
                beam[1] = (short) (posY + 8);
                beam[2] = 8;
                savedMode = mode;
                shooting = true;
                beamFlying = true;
                // mode 0 stops update's movement while shooting.
                mode = 0;
                // The arithmetic shift takes a quarter of the offset, rounded down. Example: a
                // player 40 pixels right gives deltaX 10, so four steps put the beam end where the
                // player stood.
                deltaX = Player.playerX - GameCanvas.cameraX - posX >> 2;
                deltaY = Player.playerY - GameCanvas.cameraY - posY >> 2;
            } else if (!beamFlying && GameCanvas.frameCounter % moveDelay == 0) {
                beamFlying = true;
                beam[0] = (short) (posX + 4);
                beam[1] = (short) (posY + 8);
                beam[2] = 8;
                deltaX = Player.playerX - GameCanvas.cameraX - posX >> 2;
                deltaY = Player.playerY - GameCanvas.cameraY - posY >> 2;
            }
        } else if (shooting) {
            routeStart = planRoute();
            shooting = false;
            beamFlying = false;
            if (routeStart == -1) {
                waiting = true;
            } else {
                waiting = false;
            }
            mode = 4;
        } else {
            shooting = false;
            beamFlying = false;
            // While the player stays in the quadrant box and out of aim, this runs on each steer
            // call, so the route is planned again and restarts at its first code.
            if (GameCanvas.findHitIndex(posX, posY, Player.playerX - GameCanvas.cameraX, Player.playerY - GameCanvas.cameraY, quadrant, GameCanvas.quadrantBoxes) != -1) {
                routeStart = planRoute();
                if (routeStart == -1) {
                    waiting = true;
                } else {
                    waiting = false;
                }
                routeReversed = false;
                mode = 4;
            }
        }
    }

    public void draw() {
        if (!visible) {
            return;
        }
        if (!dead) {
            // Frames in the sheet are 8 by 16, so frame n starts at n * 128.
            GameCanvas.drawTiles(GameCanvas.screenGraphics, GameCanvas.spriteFrames[spriteSet], GameCanvas.cameraX + posX, GameCanvas.cameraY + posY, 8, 16, walkFrame * 8 * 16, bank);
            if (beamFlying && aimDir != -1) {
                // The beam stops once its start leaves the band between 8 and 176 on either axis.
                if (beam[1] >= 176 || beam[0] >= 176 || beam[1] <= 8 || beam[0] <= 8) {
                    beamFlying = false;
                    return;
                }
                // It also stops when either end of the next segment lies on a zero tile; the
                // non-negative checks keep tileAt from being asked about negative coordinates.
                if (beam[0] >= 0 && beam[1] >= 0 && beam[0] + deltaX >= 0 && beam[1] + deltaY >= 0 && (GameCanvas.tileAt(beam[0], beam[1]) == 0 || GameCanvas.tileAt(beam[0] + deltaX, beam[1] + deltaY) == 0)) {
                    beamFlying = false;
                    return;
                }
                GameCanvas.screenGraphics.setColor(0xffff00);
                // Draws one segment, from the current start to start plus delta, converted to
                // screen coordinates.
                GameCanvas.screenGraphics.drawLine(beam[0] + GameCanvas.cameraX, beam[1] + GameCanvas.cameraY, beam[0] + GameCanvas.cameraX + deltaX, beam[1] + GameCanvas.cameraY + deltaY);
                // The hit test takes the segment's far end against the player's 8 by 16 box; the
                // flashing test allows one hit until Player.render clears it.
                if (GameCanvas.isInside(Player.playerX, Player.playerY, 8, 16, beam[0] + GameCanvas.cameraX + deltaX, beam[1] + GameCanvas.cameraY + deltaY) && !GameCanvas.player.flashing) {
                    GameCanvas.player.flashing = true;
                    // With speed 2, health 3 drops to 2, while health 2 or less goes straight to 0
                    // with no score penalty.
                    if (GameCanvas.player.health - speed > 0) {
                        GameCanvas.score -= 40;
                        GameCanvas.player.health -= speed / 2;
                    } else {
                        GameCanvas.player.health = 0;
                    }
                }
                // beam[2] starts at 8 and the test below is < 0, so at most nine segments are
                // drawn per shot.
                beam[0] += deltaX;
                beam[1] += deltaY;
                beam[2]--;
                if (beam[2] < 0) {
                    beamFlying = false;
                }
            }
        } else {
            // Death animation: the first call draws the first 16-pixel frame, and later calls add
            // 2 to animFrame, so the second frame shows for three calls and the chaser turns
            // invisible on the fifth. Both frames are drawn 8 pixels left of posX.
            int sheetIndex = 0;
            if (spriteSet == 2) {
                sheetIndex = 1;
            }
            animFrame++;
            if (animFrame < 2) {
                GameCanvas.drawTiles(GameCanvas.screenGraphics, GameCanvas.enemyDeadFrames[sheetIndex], GameCanvas.cameraX + posX - 8, GameCanvas.cameraY + posY, 16, 16, 0, bank);
            } else {
                animFrame++;
                if (animFrame < 8) {
                    GameCanvas.drawTiles(GameCanvas.screenGraphics, GameCanvas.enemyDeadFrames[sheetIndex], GameCanvas.cameraX + posX - 8, GameCanvas.cameraY + posY, 16, 16, 256, bank);
                } else {
                    visible = false;
                    animFrame = 0;
                }
            }
        }
    }
}
