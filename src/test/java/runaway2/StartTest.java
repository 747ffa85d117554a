/*
 * Starts the MIDlet and checks that key 5 on the splash jumps to loadStage 4, whose title image
 * has the asserted colour at (64, 64), and that a second press opens the briefing, screenState 40
 * and subState 10.
 */
package runaway2;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void aKeyJumpsToTheLastSplashAndTheNextOpensTheBriefing() throws Exception {
        Phone.start();
        Phone.await("loadStage", (byte) 2);
        Phone.press(53);
        assertEquals((byte) 4, Phone.game("loadStage"));
        int[] centre = new int[1];
        ((Image) Phone.game("titleImage")).getRGB(centre, 0, 1, 64, 64, 1, 1);
        assertEquals("gamelogo's bank 5 colour", 0xff008888, centre[0]);
        Phone.press(53);
        assertEquals((byte) 40, Phone.game("screenState"));
        assertEquals((byte) 10, Phone.game("subState"));
    }
}
