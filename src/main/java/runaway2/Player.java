package runaway2;

public class Player {

    /**
     * Drawn directly, while enemies add cameraX/cameraY. Subtracting the camera puts the player in
     * the enemy frame.
     */
    public static int playerX;
    public static int playerY;
    int[] arrow = new int[3];
    int unusedX;
    int unusedY;
    byte lastDir;

    byte sizeTicks;
    byte dirIndex;
    byte state;
    byte spriteIndex;
    public static byte currentFrame = 14;

    byte[] buffer = new byte[8];
    
    boolean visible;
    boolean flashing;

    public Player() {
        lastDir = -1;
        visible = true;
    }

    public void render() {
        if (!visible) {
            return;
        }
        // flashing is cleared on every render, so frame 11 shows for exactly one frame per hit.
        if (flashing) {
            currentFrame = 11;
            flashing = false;
        } else {
            currentFrame = 14;
        }
        GameCanvas.drawTiles(GameCanvas.screenGraphics, GameCanvas.spriteFrames[1], playerX, playerY, 8, 16, sizeTicks * 8 * 16, currentFrame);
       
    }
}
