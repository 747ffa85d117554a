/*
 * Holds the player's screen position in static fields that Chaser reads, and draws the 8 by 16
 * player sprite there.
 */
package runaway2;

public class Player {

    /**
     * Screen coordinates: render draws here without adding the camera offset.
     */
    public static int playerX;
    public static int playerY;
    int[] arrow = new int[3];
    int arrowDx;
    int arrowDy;
    byte aimDir;

    byte walkFrame;
    byte dirIndex;
    byte health;
    byte ammo;
    public static byte bank = 14;

    byte[] items = new byte[8];
    
    boolean visible;
    boolean flashing;

    public Player() {
        aimDir = -1;
        visible = true;
    }

    public void render() {
        if (!visible) {
            return;
        }
        // flashing is cleared on every render, so bank 11 shows for exactly one frame per hit.
        if (flashing) {
            bank = 11;
            flashing = false;
        } else {
            bank = 14;
        }
        GameCanvas.drawTiles(GameCanvas.screenGraphics, GameCanvas.spriteFrames[1], playerX, playerY, 8, 16, walkFrame * 8 * 16, bank);
       
    }
}
