/*
 * Plays level jobs through the running MIDlet with real key codes: arrows (-1 up, -2 down, -4
 * right), digit keys 2, 4, 5, 6, 8 and the soft keys -6 and -7. Most tests start with
 * Phone.newGame on level 1, some move on to level 8 with toLevel8, and then they set player, enemy
 * or item fields by reflection to set up a case. Positions come from Phone.at as map cells. Fields
 * the game updates on its own thread are polled with until or await rather than read once.
 */
package runaway2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of a level, played through the running MIDlet on the shipped level data. */
public class PlayTest {
    @Test
    public void newGameLoadsLevelOneAndItsStoryWhichKey5Skips() throws Exception {
        Phone.menu();
        // Left soft on the first menu line starts a new game.
        Phone.press(-6);
        Phone.await("screenState", (byte) 100);
        assertEquals((byte) 1, Phone.game("currentLevel"));
        assertTrue((Boolean) Phone.game("storyPlaying"));
        assertEquals((byte) 0, Phone.game("storyId"));
        Phone.skipStory();
    }

    @Test
    public void walkingMovesOneCellScrollsAndStopsAtWallsAndEnemies() throws Exception {
        Phone.newGame();
        // One right press moves one cell, to (4, 19).
        Phone.press(-4);
        assertArrayEquals(new int[] {4, 19}, Phone.at());
        // Four presses of key 4 would reach column 0, but the wall there stops the player at 1.
        Phone.press(52, 52, 52, 52);
        assertArrayEquals("the wall at column 0", new int[] {1, 19}, Phone.at());
        Phone.press(50, -1);
        // Two presses up take the player to row 17, and the camera scrolls to -72, which is 64 -
        // 17 × 8.
        assertEquals(-72, Phone.game("cameraY"));
        assertArrayEquals(new int[] {1, 17}, Phone.at());
        // Key 6 held for a second moves the player more than once, from column 1 to 4 or beyond.
        Phone.hold(54, 1000);
        assertTrue("held key walks on", Phone.at()[0] >= 4);
        Phone.put(16, 17);
        Object chaser = ((Object[]) Phone.game("enemies"))[0];
        // 136 is 17 × 8, so the chaser stands on cell (17, 17), the cell right of the player, in
        // state 4 and mode 0.
        Phone.set(chaser, "posX", (short) 136);
        Phone.set(chaser, "posY", (short) 136);
        Phone.set(chaser, "state", (byte) 4);
        Phone.set(chaser, "mode", (byte) 0);
        Phone.press(-4);
        assertArrayEquals("the enemy in the way", new int[] {16, 17}, Phone.at());
    }

    @Test
    public void walkingOverAMedkitPicksItUp() throws Exception {
        Phone.newGame();
        // Two right presses walk onto the medkit: item slot 0 becomes 1 and sprite 0 is hidden.
        Phone.press(-4, -4);
        assertEquals((byte) 1, ((byte[]) Phone.player("items"))[0]);
        assertEquals("    得到药箱", Phone.game("message"));
        assertFalse((Boolean) Phone.sprite(0, "visible"));
    }

    @Test
    public void shotsKillTheEnemyWhichStaysDeadWhenTheLevelIsEnteredAgain() throws Exception {
        Phone.newGame();
        Phone.put(15, 17);
        Phone.set(Phone.game("player"), "dirIndex", (byte) 4);
        Object chaser = ((Object[]) Phone.game("enemies"))[0];
        // The chaser is set on the player's row at x 152, column 19, with dirIndex 4 aiming the
        // shot.
        Phone.set(chaser, "posX", (short) 152);
        Phone.set(chaser, "posY", (short) 136);
        Phone.set(chaser, "state", (byte) 4);
        Phone.set(chaser, "mode", (byte) 0);
        Phone.press(53);
        // One key 5 shot takes ammo to 29.
        assertEquals((byte) 29, Phone.player("ammo"));
        // Each poll fires again until the chaser's dead flag is set.
        Phone.until("enemy dead", () -> {
            Phone.press(53);
            return (Boolean) Phone.enemy(0, "dead");
        });
        assertEquals((byte) 1, Phone.game("killCount"));
        // One kill counts once and scores 1000.
        assertEquals(1000, Phone.game("score"));
        // Re-entering level 1 keeps enemy 0 dead and hidden instead of placing it afresh.
        Phone.call("enterLevel", (byte) 1);
        assertTrue((Boolean) Phone.enemy(0, "dead"));
        assertFalse((Boolean) Phone.enemy(0, "visible"));
    }

    @Test
    public void theEnemyFiresABeamThatCostsHealthThenChases() throws Exception {
        Phone.newGame();
        // At (20, 15) the beam lowers health below its starting 30 and pushes the score below 0.
        Phone.put(20, 15);
        Phone.until("hit by the beam", () -> (Byte) Phone.player("health") < 30);
        assertTrue((Integer) Phone.game("score") < 0);
        Phone.put(16, 20);
        // At (16, 20) the enemy switches to mode 4, the chase.
        Phone.until("chasing", () -> (Byte) Phone.enemy(0, "mode") == 4);
    }

    @Test
    public void laserAndSpikesHurt() throws Exception {
        Phone.newGame();
        Phone.put(13, 16);
        Phone.until("laser", () -> (Byte) Phone.player("health") < 30);
        Phone.put(11, 16);
        // Health is reset to 30 so that the next drop comes from the spikes at (11, 16) alone.
        Phone.set(Phone.game("player"), "health", (byte) 30);
        Phone.until("spikes", () -> (Byte) Phone.player("health") < 30);
        // pauseApp stops the frame loop: frameCounter stays the same for 500 ms, and health 120
        // shows the first hurt after startApp.
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(300);
        Object frame = Phone.of("GameCanvas", "frameCounter");
        Phone.set(Phone.game("player"), "health", (byte) 120);
        Thread.sleep(500);
        assertEquals("stopped while paused", frame, Phone.of("GameCanvas", "frameCounter"));
        MIDletBridge.getMIDletAccess().startApp();
        Phone.until("hurts again", () -> (Byte) Phone.player("health") < 120);
    }

    @Test
    public void key5InFrontOfADoorOpensIt() throws Exception {
        Phone.newGame();
        Phone.put(20, 12);
        Phone.press(53);
        // Key 5 facing the door from (20, 12) opens cells (20, 10) and (21, 12), and two up
        // presses reach (20, 10).
        Phone.until("door open", () -> Phone.cell(20, 10) == 1 && Phone.cell(21, 12) == 1);
        Phone.press(-1, -1);
        assertArrayEquals(new int[] {20, 10}, Phone.at());
    }

    @Test
    public void theExitCellWipesToItsLevel() throws Exception {
        Phone.newGame();
        Phone.toLevel8();
        assertArrayEquals(new int[] {3, 15}, Phone.at());
        // Level 8 starts the player at (3, 15), and cell (6, 16) there reads 0.
        assertEquals((byte) 0, Phone.cell(6, 16));
    }

    @Test
    public void theStatueOnItsTargetOpensThePuzzleDoorAndOffItClosesIt() throws Exception {
        Phone.newGame();
        Phone.toLevel8();
        // Five right presses push the statue to x 72, its target, which opens cell (11, 10); one
        // more pushes it off and the door closes.
        Phone.press(-4, -4, -4, -4, -4);
        assertEquals(72, Phone.sprite(0, "x"));
        Phone.until("door open", () -> Phone.cell(11, 10) == 1);
        Phone.press(-4);
        Phone.until("door closed", () -> Phone.cell(11, 10) == 0);
    }

    @Test
    public void inventoryUsesMedkitAmmoLighterAndTalisman() throws Exception {
        Phone.newGame();
        Phone.toLevel8();
        Phone.press(-4, -4, -4);
        byte[] items = (byte[]) Phone.player("items");
        // Slots 0 to 3 are medkit, ammo, lighter and talisman; the first three get one each here.
        items[0] = 1;
        items[1] = 1;
        items[2] = 1;
        Phone.press(-7, -7);
        // Right soft twice opens the inventory and uses the medkit, raising health to 55.
        assertEquals((byte) 55, Phone.player("health"));
        Phone.press(-2, -7);
        assertEquals((byte) 40, Phone.player("ammo"));
        // The lighter finds no torch on level 8, so it stays and its message shows.
        Phone.press(56, -7);
        assertEquals("这里无法使用……", Phone.game("message"));
        // The talisman sends the statue back to x 48 and the player to (3, 15), returning to play
        // (gameState 10); only the lighter is left.
        Phone.press(-7, 56, -7);
        assertEquals("萨卡拉古墓的召唤……", Phone.game("message"));
        assertEquals(48, Phone.sprite(0, "x"));
        assertArrayEquals(new int[] {3, 15}, Phone.at());
        assertEquals((byte) 10, Phone.game("gameState"));
        assertArrayEquals(new byte[] {0, 0, 1, 0}, java.util.Arrays.copyOf(items, 4));
    }

    @Test
    public void aStatueAgainstTheWallStaysAndStopsThePlayer() throws Exception {
        Phone.newGame();
        Phone.toLevel8();
        for (int i = 0; i < 20; i++) {
            Phone.press(-4);
        }
        // Twenty right presses stop the statue at x 176 (column 22) against the wall, with the
        // player held at column 21.
        assertEquals(176, Phone.sprite(0, "x"));
        assertArrayEquals(new int[] {21, 15}, Phone.at());
    }

    @Test
    public void medkitStopsAt99AndTheTalismanNeedsAStatue() throws Exception {
        Phone.newGame();
        byte[] items = (byte[]) Phone.player("items");
        items[0] = 1;
        items[3] = 1;
        Phone.set(Phone.game("player"), "health", (byte) 90);
        // Using the medkit from 90 stops at 99.
        Phone.press(-7, -7);
        assertEquals((byte) 99, Phone.player("health"));
        // With no statue on level 1, the talisman gives its message and stays in slot 3.
        Phone.press(56, 56, 56, -7);
        assertEquals("没有石像，无法使用…", Phone.game("message"));
        assertEquals(1, items[3]);
    }

    @Test
    public void inGameMenuContinuesTogglesMusicShowsPagesAndExits() throws Exception {
        Phone.newGame();
        // Left soft opens the in-game menu; down and select return to play, gameState 10.
        Phone.press(-6, -2, -6);
        assertEquals((byte) 10, Phone.game("gameState"));
        // Reopening the menu, one line down and select turn the music off.
        Phone.press(-6, 56, -6);
        assertEquals(false, Phone.game("musicOn"));
        // Each later line opens a page (-106, -55, -54); right soft returns to the menu, and the
        // next line down exits.
        Phone.press(56, -6);
        assertEquals((byte) -106, Phone.game("gameState"));
        Phone.press(-7, 56, -6);
        assertEquals((byte) -55, Phone.game("gameState"));
        Phone.press(-7, 56, -6);
        assertEquals((byte) -54, Phone.game("gameState"));
        Phone.press(-7, 56, -6);
        Phone.assertEnded();
    }

    @Test
    public void deathPlaysTheDefeatStoryWhoseReplayReloadsTheLevelAndExitEnds() throws Exception {
        Phone.newGame();
        Phone.toLevel8();
        Phone.die();
        // Dying on level 8 plays story 3, the defeat story.
        assertEquals((byte) 3, Phone.of("GameCanvas", "storyId"));
        Phone.press(-6);
        // Left soft replays level 8, polled until play resumes with health back at 30 at (3, 15).
        Phone.until("replayed", () -> (Byte) Phone.game("screenState") == 100 && (Byte) Phone.player("health") == 30);
        assertEquals((byte) 8, Phone.game("currentLevel"));
        assertArrayEquals(new int[] {3, 15}, Phone.at());
        Phone.die();
        // At the second defeat, right soft ends the MIDlet.
        Phone.press(-7);
        Phone.assertEnded();
    }

    @Test
    public void theEndCellGivesTheResultsAndRightSoftSavesTheNextMission() throws Exception {
        Phone.newGame();
        Phone.toLevel8();
        Phone.endLevel8();
        // Right soft on the results page returns to screenState 40, subState 120.
        Phone.press(-7);
        assertEquals((byte) 40, Phone.game("screenState"));
        assertEquals((byte) 120, Phone.game("subState"));
        // The save of mission 2 is polled because it is not there at once.
        Phone.until("mission 2 open", () -> (Byte) Phone.game("maxChapterReached") == 2);
    }

    @Test
    public void hiddenKeysGiveSuppliesAndOpenThePuzzleDoor() throws Exception {
        Phone.start();
        Phone.await("loadStage", (byte) 2);
        // Keys 1, 1, 1, 8 on the splash, then the usual presses and one more left soft, start a
        // game with 50 medkits and 50 ammo.
        Phone.press(49, 49, 49, 56, 53, 53, -6, -6);
        Phone.await("screenState", (byte) 100);
        assertEquals((byte) 50, ((byte[]) Phone.player("items"))[0]);
        assertEquals((byte) 50, ((byte[]) Phone.player("items"))[1]);
        Phone.skipStory();
        Phone.toLevel8();
        // Keys 9, 1, 1 on level 8 open the puzzle door with its message, with no statue on the
        // target.
        Phone.press(57, 49, 49);
        assertEquals("芝麻开门……", Phone.game("message"));
        Phone.until("door open", () -> Phone.cell(11, 10) == 1);
    }
}
