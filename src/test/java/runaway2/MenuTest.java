/*
 * Drives the main menu of a freshly started MIDlet with Phone's key presses and reads the game's
 * fields by reflection. It checks cursor limits, the music line, help paging and exit.
 */
package runaway2;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void cursorMovesWithArrowsAndDigitsAndStopsAtTheEnds() throws Exception {
        Phone.menu();
        // Down (-2) and key 8 (56) each move one line down, so the cursor goes from 0 to 2.
        Phone.press(-2, 56);
        assertEquals((byte) 2, Phone.game("menuCursor"));
        // Up (-1) and key 2 (50) each move one line up: 2 goes to 1, then 0, and the last press
        // leaves it at 0.
        Phone.press(-1, 50, 50);
        assertEquals((byte) 0, Phone.game("menuCursor"));
        // Eight downs from 0 stop at 6, the last line.
        Phone.press(56, 56, 56, 56, 56, 56, 56, 56);
        assertEquals((byte) 6, Phone.game("menuCursor"));
    }

    @Test
    public void musicLineFlipsBetweenOnAndOff() throws Exception {
        Phone.menu();
        Phone.press(56, 56, -6);
        assertEquals(false, Phone.game("musicOn"));
        // The label is read from GameTexts only after a pause, not straight after the key press.
        Thread.sleep(300);
        assertEquals("音乐:  关", ((String[]) Phone.of("GameTexts", "mainMenuItems"))[3]);
        Phone.press(-6);
        Thread.sleep(300);
        assertEquals("音乐:  开", ((String[]) Phone.of("GameTexts", "mainMenuItems"))[3]);
    }

    @Test
    public void helpScrollsToItsLastPageAndRightSoftGoesBack() throws Exception {
        Phone.menu();
        Phone.press(56, 56, 56, 56, -6);
        assertEquals((byte) -55, Phone.game("subState"));
        // Help is paged 54 characters at a time, so this is the index of the final page.
        int last = ((String[]) Phone.of("GameTexts", "helpTexts"))[0].length() / 54;
        for (int i = 0; i <= last; i++) {
            Phone.press(-2);
        }
        assertEquals((byte) last, Phone.game("textOffset"));
        Phone.press(50);
        assertEquals((byte) (last - 1), Phone.game("textOffset"));
        Phone.press(-7);
        assertEquals((byte) 20, Phone.game("subState"));
        assertEquals((byte) 0, Phone.game("textOffset"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.menu();
        Phone.press(56, 56, 56, 56, 56, 56, -6);
        Phone.assertEnded();
        assertNull(org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
