package runaway2;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Mission select, chapter 3's torches and the ending, through the running MIDlet. */
public class MissionTest {
    /** Loads a mission's first level as mission select does and skips its story. */
    static void mission(int level) throws Exception {
        Phone.start();
        Phone.await("loadStage", (byte) 2);
        // Key 5 twice and left soft lead to the main menu, as Phone.menu does, before the level is
        // loaded directly.
        Phone.press(53, 53, -6);
        Phone.call("loadLevel", (byte) level);
        Phone.skipStory();
    }

    /**
     * Item slot 2 holds the lighter, so the cursor is set there and two right soft presses open
     * the inventory and use it.
     */
    static void useLighter() throws Exception {
        ((byte[]) Phone.player("items"))[2] = 1;
        Phone.set(Phone.canvas(), "itemCursor", (byte) 2);
        Phone.press(-7, -7);
        // A further left soft press is sent only when gameState reads 102 after the two presses.
        if ((Byte) Phone.game("gameState") == 102) {
            Phone.press(-6);
        }
    }

    @Test
    public void missionsNotReachedRefuseAndReachedOnesStartAfterARestart() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Config.meHome is static, so setting it on the class gives this run its own empty save
        // directory.
        Phone.set(Class.forName("org.microemu.app.Config"), "meHome", home);
        Phone.menu("--rms", "file");
        // Down and select twice tries mission 2 before it is reached, so the screen stays at 40.
        Phone.press(56, -6, 56, -6);
        assertEquals((byte) 40, Phone.game("screenState"));
        // Key 2 moves back up to mission 1, which starts.
        Phone.press(50, -6);
        Phone.await("screenState", (byte) 100);
        Phone.skipStory();
        Phone.toLevel8();
        Phone.endLevel8();
        // Right soft on the results page saves mission 2 as reached.
        Phone.press(-7);

        // The restart reads the same file store, so the same presses now start mission 2, at level
        // 9 with story 9.
        Phone.menu("--rms", "file");
        Phone.press(56, -6, 56, -6);
        Phone.await("screenState", (byte) 100);
        assertEquals((byte) 9, Phone.game("currentLevel"));
        assertEquals((byte) 9, Phone.of("GameCanvas", "storyId"));
    }

    @Test
    public void aLighterLightsTheTorchFacingItOnceAndNowhereElse() throws Exception {
        mission(17);
        Phone.put(5, 13);
        // Down from (5, 13) walks onto the lighter, which plays story 2.
        Phone.press(-2);
        assertEquals("lighter picked up in 17", (byte) 2, Phone.of("GameCanvas", "storyId"));
        Phone.skipStory();
        // The player is away from every torch here, so the lighter gives the "can't use here"
        // message.
        useLighter();
        assertEquals("这里无法使用……", Phone.game("message"));
        // Standing at (10, 3) and facing up puts the player in front of torch 0.
        Phone.put(10, 3);
        Phone.press(-1);
        useLighter();
        assertTrue(((boolean[]) Phone.game("torchesLit"))[0]);
        assertTrue((Boolean) Phone.sprite(1, "active"));
        assertEquals((byte) 0, ((byte[]) Phone.player("items"))[2]);
        // Each row is {col, row, dirIndex}; once torch 0 is lit, none of these spots and headings
        // lights anything and each only draws the other message.
        int[][] sides = {{12, 1, 3}, {9, 1, 4}, {10, 0, 2}};
        for (int[] side : sides) {
            Phone.put(side[0], side[1]);
            Phone.set(Phone.game("player"), "dirIndex", (byte) side[2]);
            useLighter();
            assertEquals("facing " + side[2], "请不要浪费火柴……", Phone.game("message"));
        }
    }

    @Test
    public void thePlateOpensItsDoor() throws Exception {
        mission(17);
        Phone.call("enterLevel", (byte) 18);
        Phone.put(15, 10);
        // The door's cells at (16, 9) and (16, 13) both turn to 1 once the player stands on the
        // plate.
        Phone.until("door open", () -> Phone.cell(16, 9) == 1 && Phone.cell(16, 13) == 1);
        Phone.press(-4, -4);
        // Two right presses carry the player through the opened door to (17, 10).
        assertArrayEquals(new int[] {17, 10}, Phone.at());
    }

    @Test
    public void replayAfterDeathInChapter3StartsAt17() throws Exception {
        mission(17);
        Phone.call("enterLevel", (byte) 19);
        Phone.die();
        Phone.press(-6);
        // Replay after dying on level 19 reloads level 17, polled until the level and screenState
        // 100 both match.
        Phone.until("replayed at 17", () -> (Byte) Phone.game("currentLevel") == 17 && (Byte) Phone.game("screenState") == 100);
    }

    @Test
    public void lampsShowLitTorchesAndTheMechanismWantsSix() throws Exception {
        mission(17);
        // The array is the game's own, so lighting torches 0 and 2 here shows in the lamps of
        // level 24.
        boolean[] lit = (boolean[]) Phone.game("torchesLit");
        lit[0] = true;
        lit[2] = true;
        Phone.call("enterLevel", (byte) 24);
        assertTrue((Boolean) Phone.sprite(0, "active"));
        assertFalse((Boolean) Phone.sprite(1, "active"));
        assertTrue((Boolean) Phone.sprite(2, "active"));
        Phone.put(22, 16);
        Phone.press(53);
        // With 2 of 6 torches lit, key 5 at (22, 16) reports the 4 that are still dark.
        assertEquals("还有4个火炬没有点燃", Phone.game("message"));
        // Lighting indices 0 to 5 meets the mechanism's six, so the next key 5 opens its door.
        java.util.Arrays.fill(lit, 0, 6, true);
        Phone.press(53);
        Phone.until("door open", () -> Phone.cell(12, 3) == 1 && Phone.cell(12, 7) == 1);
    }

    @Test
    public void theLastChapterEndsWithItsStoryResultsAndTheEnding() throws Exception {
        mission(17);
        Phone.call("enterLevel", (byte) 24);
        Phone.put(5, 4);
        Phone.press(-1);
        // Stepping up from (5, 4) plays story 12 and then reaches the results page, 98.
        Phone.until("story 12, then the results", () -> (Byte) Phone.game("screenState") == 98);
        Phone.press(-7);
        assertEquals((byte) 97, Phone.game("screenState"));
        // Right soft moves to the ending (97), whose text is polled until textY drops below 100 as
        // it scrolls.
        Phone.until("text scrolls", () -> (Integer) Phone.game("textY") < 100);
        Phone.press(-7);
        assertEquals((byte) 120, Phone.game("subState"));
        // Leaving the ending saves maxChapterReached as 4, polled because it is not asserted at
        // once.
        Phone.until("all missions open", () -> (Byte) Phone.game("maxChapterReached") == 4);
    }
}
