/*
 * Tests the rules the level jobs use by calling the game's classes directly instead of through key
 * presses, with one MIDlet start for the whole class. Before each test the tile map is all floor
 * (cell value 1), the camera and frame counter are 0, the level is 1 and the player is far off at
 * (1000, 1000). A test then lays its own walls with setTile and its own player position. Positions
 * given to chasers, hazards and tileAt are in pixels, 8 to a cell, while setTile takes cell
 * columns and rows.
 */
package runaway2;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the level jobs rest on, run on the game's classes over a map the test lays. */
public class RulesTest {
    @BeforeClass
    public static void device() throws Exception {
        Phone.start();
    }

    @Before
    public void openFloor() {
        Arrays.fill(GameCanvas.tileMap, (byte) 1);
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
        GameCanvas.frameCounter = 0;
        GameCanvas.currentLevel = 1;
        Player.playerX = 1000;
        Player.playerY = 1000;
    }

    static Chaser chaser(int x, int y) {
        Chaser chaser = new Chaser();
        chaser.posX = (short) x;
        chaser.posY = (short) y;
        return chaser;
    }

    /**
     * Copies the given values into the first params slots as bytes and marks the hazard active.
     */
    static Hazard hazard(int kind, int x, int y, int... params) {
        Hazard hazard = new Hazard();
        hazard.kind = (byte) kind;
        hazard.x = x;
        hazard.y = y;
        for (int i = 0; i < params.length; i++) {
            hazard.params[i] = (byte) params[i];
        }
        hazard.active = true;
        return hazard;
    }

    @Test
    public void routeLeadsFromTheChaserToThePlayerAroundWallsOrFails() {
        Chaser chaser = chaser(80, 80);
        Player.playerX = 56;
        Player.playerY = 80;
        // The chaser at (80, 80) and the player three cells left at (56, 80) give three 4s, so 4
        // is a step left; the unused entries stay 0.
        assertEquals(6, chaser.planRoute());
        assertArrayEquals(new byte[] {4, 4, 4, 0, 0, 0, 0, 0, 0, 0}, chaser.routeDirs);
        Player.playerX = 72;
        Player.playerY = 56;
        // The player one cell left and three up gives three 2s (up) and then the 4.
        assertEquals(5, chaser.planRoute());
        assertArrayEquals("up, then the step left", new byte[] {2, 2, 2, 4, 0}, Arrays.copyOf(chaser.routeDirs, 5));
        Player.playerX = 56;
        GameCanvas.setTile(8, 10, (byte) 0);
        Player.playerY = 72;
        assertEquals(5, chaser.planRoute());
        assertArrayEquals("left past the wall, then up", new byte[] {4, 4, 4, 2}, Arrays.copyOf(chaser.routeDirs, 4));
        GameCanvas.setTile(7, 11, (byte) 0);
        // With one more wall the player cannot be reached, and planRoute returns -1.
        assertEquals("dead end", -1, chaser.planRoute());
    }

    @Test
    public void mirroredRouteIsReversedOnceThenOnlyTurnedAround() {
        Chaser chaser = chaser(0, 0);
        // Route 4, 4, 1 ends at the first 0.
        chaser.routeDirs = new byte[] {4, 4, 1, 0, 0, 0, 0, 0, 0, 0};
        // The first mirror reverses the route and swaps each step for its opposite (1 and 2, 3 and
        // 4): 4, 4, 1 becomes 2, 3, 3.
        chaser.mirrorRoute();
        assertArrayEquals(new byte[] {2, 3, 3, 0}, Arrays.copyOf(chaser.routeDirs, 4));
        // A second call only swaps the steps, giving 1, 4, 4.
        chaser.mirrorRoute();
        assertArrayEquals(new byte[] {1, 4, 4, 0}, Arrays.copyOf(chaser.routeDirs, 4));
    }

    @Test
    public void patrolWalksToItsBoundWaitsAndTurns() {
        Chaser chaser = chaser(80, 80);
        chaser.mode = 1;
        chaser.state = 2;
        chaser.maxBound = 88;
        chaser.minBound = 40;
        // In patrol mode with state 2, each update moves the chaser 4 px down, from 80 to 84.
        chaser.update();
        assertEquals(84, chaser.posY);
        // Until it reaches maxBound 88, every update either keeps moving or waits; the loop is
        // capped at 1000 updates.
        for (int i = 0; i < 1000 && chaser.state == 2; i++) {
            chaser.update();
            assertTrue(chaser.state == 1 || chaser.waiting);
        }
        assertEquals(1, chaser.state);
        assertEquals(88, chaser.posY);
        // At the bound state turns to 1, and the next update steps back up to 84.
        chaser.update();
        assertEquals(84, chaser.posY);
    }

    @Test
    public void spikeRisesPaintsItsCellsHurtfulThenLowersAndPauses() {
        // Spike kind 8 at pixel (16, 16) with params 4, 0, 1.
        Hazard spike = hazard(8, 16, 16, 4, 0, 1);
        spike.animate();
        assertEquals(1, spike.counter);
        spike.animate();
        assertTrue(spike.toggled);
        // On rising it paints pixel (24, 24), cell (3, 3), as 127, the hurtful value.
        assertEquals(127, GameCanvas.tileAt(24, 24));
        spike.animate();
        spike.animate();
        assertFalse(spike.toggled);
        assertEquals(1, GameCanvas.tileAt(24, 24));
        // After two more frames it lowers, restores floor 1 and sets params[1] to 4, and the fifth
        // frame pauses with counter 0.
        assertEquals(4, spike.params[1]);
        spike.animate();
        assertEquals("paused", 0, spike.counter);
    }

    @Test
    public void laserRunsToTheWallThenRestoresTheFloor() {
        // A wall at column 4 limits a laser from pixel x 8 to columns 1 to 3, so params[3] counts
        // 3 cells.
        GameCanvas.setTile(4, 1, (byte) 0);
        Hazard right = hazard(11, 8, 8, 5, 0, 1);
        GameCanvas.frameCounter = 6;
        right.animate();
        assertEquals(3, right.params[3]);
        assertEquals(127, GameCanvas.tileAt(24, 8));
        // At frame 1 the laser is off and its cells are floor again; frame 16 sets a 16-frame
        // pause.
        GameCanvas.frameCounter = 1;
        right.animate();
        assertEquals(1, GameCanvas.tileAt(8, 8));
        assertEquals(1, GameCanvas.tileAt(24, 8));
        GameCanvas.frameCounter = 16;
        right.animate();
        assertEquals("pause", 16, right.params[1]);

        // For the downward laser, the wall at row 3 leaves rows 1 and 2, so params[3] is 2 and the
        // start cell at row 0 stays floor.
        GameCanvas.setTile(1, 3, (byte) 0);
        Hazard down = hazard(9, 8, 0, 5, 0, 1);
        GameCanvas.frameCounter = 6;
        down.animate();
        assertEquals("from the cell below", 1, GameCanvas.tileAt(8, 0));
        assertEquals(127, GameCanvas.tileAt(8, 16));
        assertEquals(2, down.params[3]);
    }

    @Test
    public void statueOnItsTargetKeepsThePuzzleSolvedAndOffItLosesIt() {
        // All targets are cleared to -1 except the pair (5, 7), which a statue at pixel (40, 48)
        // covers.
        Arrays.fill(GameCanvas.targetPoints, (byte) -1);
        GameCanvas.targetPoints[0] = 5;
        GameCanvas.targetPoints[1] = 7;
        Hazard statue = hazard(7, 40, 48, 3);
        GameCanvas.puzzleSolved = true;
        statue.animate();
        assertEquals(Hazard.BANK_ON_TARGET, statue.bank);
        assertTrue(GameCanvas.puzzleSolved);
        // Moving the statue to x 48 switches it to the off-target bank and clears puzzleSolved.
        statue.x = 48;
        statue.animate();
        assertEquals(Hazard.BANK_OFF_TARGET, statue.bank);
        assertFalse(GameCanvas.puzzleSolved);
    }

    @Test
    public void puzzleDoorOpensToItsCellValueAndClosesToWall() {
        // Door kind 103 at (16, 16) over a 2 × 3 wall area: three frames open it to floor 1, make
        // it inactive and leave counter 2.
        Hazard door = hazard(103, 16, 16, 2, 1, 1);
        door.paintArea(16, 16, 2, 3, (byte) 0);
        for (int i = 0; i < 3; i++) {
            door.animate();
        }
        assertFalse(door.active);
        assertEquals(2, door.counter);
        assertEquals(1, GameCanvas.tileAt(16, 16));
        assertEquals(1, GameCanvas.tileAt(24, 32));
        // params[1] set to 0 makes the next run close it; after three frames it is wall again,
        // counter 0 and params[1] reset to 3.
        door.params[1] = 0;
        door.active = true;
        door.animate();
        assertEquals(0, GameCanvas.tileAt(24, 32));
        door.animate();
        door.animate();
        assertFalse(door.active);
        assertEquals(0, door.counter);
        assertEquals("opens again next time", 3, door.params[1]);

        // Kind 101 over a 2 × 5 area opens only its first column: (80, 32) becomes floor and (88,
        // 0) stays wall.
        Hazard tall = hazard(101, 80, 0, 2, 1, 1);
        tall.paintArea(80, 0, 2, 5, (byte) 0);
        for (int i = 0; i < 3; i++) {
            tall.animate();
        }
        assertEquals(1, GameCanvas.tileAt(80, 32));
        assertEquals("one column wide", 0, GameCanvas.tileAt(88, 0));
    }

    @Test
    public void hitIndexIsTheFirstCandidateWhoseBoxHoldsTheTargetsCentre() {
        // Candidates are tried in order; the result is the first candidate value whose box around
        // the chaser holds the target, else -1.
        byte[] up = {7, 1, 0};
        // From (80, 80), the target at (80, 56) falls in candidate 0's small box, and at (60, 56)
        // in 7's.
        assertEquals(0, GameCanvas.findHitIndex(80, 80, 80, 56, up, GameCanvas.hitBoxesSmall));
        assertEquals(7, GameCanvas.findHitIndex(80, 80, 60, 56, up, GameCanvas.hitBoxesSmall));
        assertEquals("edge included", 0, GameCanvas.findHitIndex(80, 80, 84, 40, up, GameCanvas.hitBoxesSmall));
        // At (80, 32) the small boxes miss, but the large boxes reach it.
        assertEquals(-1, GameCanvas.findHitIndex(80, 80, 80, 32, up, GameCanvas.hitBoxesSmall));
        assertEquals("longer reach", 0, GameCanvas.findHitIndex(80, 80, 80, 32, up, GameCanvas.hitBoxesLarge));
    }
}
