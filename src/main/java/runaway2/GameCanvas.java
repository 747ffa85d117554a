/*
 * Runs the whole game on one full-screen canvas. It loads palette-indexed art, tile maps and
 * sprite records from bundled resources, and a loop thread started by the constructor updates
 * enemies, hazards and the puzzle state at most about ten times a second before forcing a repaint.
 * paint() draws whichever screen screenState selects, with subState choosing the main-menu page
 * and gameState the in-level page, and keyPressed changes those bytes or moves the player. Level
 * data lives in static arrays shared with Player, Chaser and Hazard, so loadLevelHeader runs
 * before the floor, tile map, map image and sprites are loaded, in that order. The highest
 * unlocked chapter group is kept as one byte in a record store.
 */
package runaway2;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * FullCanvas takes the whole screen and reports the soft keys as key codes -6 (left) and -7
 * (right), which every key handler here switches on; Runnable lets the constructor start run() as
 * the game loop.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * 256 colours in the 16-bit 4444 ARGB format passed to drawPixels, read as 16 banks of 16: a
     * pixel's entry is its index plus bank times 16, masked to 0..255. loadPalette overwrites it,
     * and pixels already converted (floorPixels, the map image, the title image) keep the colours
     * of the palette loaded at that time.
     */
    public static short[] palette = new short[256];//调色板
    /**
     * One 8x8 floor tile, already converted to colours by loadPixels, stamped 24 times across and
     * 24 times down the 192x192 level image.
     */
    public static short[] floorPixels = new short[64];
    /**
     * Level grid of 24x24 cells of 8 px (192x192 px), indexed col + row * 24. 0 blocks movement
     * and statues write 0 under their base cell, 1 is what a statue leaves behind, 127 costs
     * health every loop pass, and values 2 to 126 under the player's feet trigger a level change
     * (below 70) or a dialogue (70 and above).
     */
    public static byte[] tileMap = new byte[576];
    /**
     * Row 0 holds the first enemy type, row 1 the player and row 2 the second enemy type, in the
     * order the constructor loads them.
     */
    public static byte[][] spriteFrames = new byte[3][1536];//敌人和玩家主角的帧
    /**
     * One flag per enemy slot for the eight levels of a chapter group, indexed ((level - 1) & 7) *
     * 8 + enemy index, so level 10 uses slots 8 to 15. loadLevelSprites reads it so killed enemies
     * stay gone when a level is re-entered; only loadLevel clears it.
     */
    public static boolean[] enemyKilled = new boolean[64];
    /**
     * Marks intros as shown; loadLevel indexes it with (level - 1) & 7 and enterLevel with (level
     * - 1) / 8, and only loadLevel clears it.
     */
    public static boolean[] introPlayed = new boolean[8];
    /**
     * Picked-up flags with 16 sprite slots per level of the current group, indexed ((level - 1) &
     * 7) * 16 + sprite index, so collected items stay hidden after re-entering a level.
     */
    public static boolean[] pickedUp = new boolean[128];
    public static byte[][] icons = new byte[3][64];
    public static byte[] statueImage = new byte[128];
    public static byte[] spikeImage = new byte[768];
    public static byte[] laserDownImage = new byte[64];
    public static byte[] laserLeftImage = new byte[64];
    public static byte[] laserRightImage = new byte[64];
    /**
     * Up to seven (cellX, cellY) pairs of the tile-36 placements of the current map, filled by
     * loadLevelMap; -1 ends the list, and the loops that read it stop at the first -1 x value.
     */
    public static byte[] targetPoints = new byte[14];
    /**
     * Slots 0 to 2 hold the sprite indices of the level's kind-101 and kind-103 doors in load
     * order, slot 3 the door picked by chooseNearestDoor; -1 marks an empty slot.
     */
    public static byte[] doorIds = new byte[4];
    /**
     * Sprite indices of the level's kind-7 statues in load order, ended by -1; the push and reset
     * code walk it up to that marker.
     */
    public static byte[] statueIds = new byte[7];
    /**
     * Set by run() when any kind-7 sprite is present or, on levels above 16, when the player
     * stands on a target point; only loadLevelSprites clears it. While it is set, run() opens the
     * nearest door and switches hazards off, once until levelSolved is cleared.
     */
    public static boolean puzzleSolved;
    /**
     * Indexed directly by level number 1 to 24; run() sets it when the puzzle is resolved and
     * clears it when it is not, and loadLevelSprites uses it to rebuild a solved layout.
     */
    public static boolean[] levelSolved = new boolean[25];
    /**
     * One flag per level 17 to 24, indexed currentLevel - 17 by lightTorch and kind - 17 for lamp
     * sprites of kinds 17 to 24; level 24's altar counts the lit ones.
     */
    public static boolean[] torchesLit = new boolean[8];
    /**
     * Starting pixel x,y pairs of each statue in statueIds order, two entries per statue, used by
     * the statue-reset item to put statues back.
     */
    public static int[] statueStarts = new int[14];
    /**
     * Snapshot taken by loadLevelHeader as {playerX, playerY, dirIndex, cameraX, cameraY},
     * restored by the statue-reset item so the player returns to where the level was entered.
     */
    public static int[] savedPlayerState = new int[5];//玩家的状态
    /**
     * 20x20 palette indexes (400 bytes) loaded from /h<n> when a script names a portrait, drawn at
     * bank 14.
     */
    public static byte[] portraitImage = new byte[400];//对白头像
    /**
     * Heart and bullet icons are 16x16 index maps, drawn at banks 15 and 7 beside the HUD numbers.
     */
    public static byte[] heartIcon = new byte[256];
    public static byte[] bulletIcon = new byte[256];
    /**
     * The 128x20 status bar drawn at bank 10 along the bottom strip.
     */
    public static byte[] hudImage = new byte[2560];
    public static byte[] doorHImage = new byte[1152];
    public static byte[] doorVImage = new byte[960];
    public static byte[] lampImage = new byte[64];
    public static byte[] torchImage = new byte[1536];
    public static byte[][] enemyDeadFrames = new byte[2][512];
    /**
     * Five tone clips built once by initSounds from soundData; playSound indexes them.
     */
    static Sound[] soundClips;
    /**
     * Tone-format byte sequences handed unchanged to the Sound constructor. Callers rely on the
     * order: 0 when firing, 1 on a pickup, 2 at level start, 3 when the credits start, 4 when a
     * door sprite is activated.
     */
    static final byte[][] soundData = {{2, 74, 58, 102, -61, -32, -126, -25, 102, -1, -70, -41, -108, 4, 0, 12, -39, 69, 24,
            -127, -120, 19, -128, 0},
            {2, 74, 58, 106, -10, -21, 19, 106, -5, -72, -126, -41, -62, -12, 4, 0, 14, -39, 68, -100, 97, -122, 28, 97,
            -122, 0, 0},
            {2, 74, 58, 93, -111, -36, -59, -83, -91, -71, -100, 4, 1, 105, 28, -53, -120, 52, -59, 21, 97, 54, 21, 97,
            22, 21, 98, 78, 49, 69, 88, -109, 69, 32, -126, 108, 81, 102, 21, 97, 102, 19, 97, 102, 17, 97, 102, 36,
            -31, 72, 32, -45, 20, 97, -123, -104, 97, -123, 88, 97, -124, -104, 97, -123, -112, 97, 6, -112, 97, -123,
            -104, 85, 4, 88, 85, -124, -48, 81, 5, 74, 65, 8, 53, 2, 16, 81, -88, 25, -127, -88, 16, -127, 88, 20, -127,
            88, 16, -127, 24, 36, -28, 20, 70, 4, 32, -109, 80, 33, 4, 24, -127, 8, 40, -44, 12, -64, -44, 8, 64, -84,
            10, 64, -84, 8, 64, -116, 18, 114, 10, 35, 2, 16, 73, -88, 16, -127, -58, 24, 98, -120, -79, 38, 24, -94,
            -52, 73, -90, 40, -1, 17, 18, 105, -118, 42, -60, -107, 97, -106, 28, 98, -118, -79, 38, 24, -94, 76, 42,
            -60, -109, -127, 8, 40, -44, 12, -64, -44, 8, 64, -76, 10, -64, -76, 8, 64, -100, 9, 64, -100, 8, 65, 38,
            -96, 66, 4, 96, 66, 10, 53, 3, 48, 53, 2, 16, 45, 2, -80, 45, 2, 16, 39, 2, 80, 39, 2, 16, 73, -88, 16,
            -127, -58, 24, 98, -120, -79, 38, 24, -94, -52, 73, -90, 40, -117, 11, 48, -85, 18, 105, -122, 88, 89, -123,
            88, 77, -124, 88, -125, -116, 0},
            {2, 74, 58, 97, -111, -36, -59, -35, -67, -55, -79, -112, 8, 2, 67, 30, -53, -54, 38, 67, 68, 48, 18, -56,
            42, -126, 100, 34, -124, -101, 66, -120, -95, 38, -112, -94, -92, 38, 34, 8, 52, 69, -111, 34, -114, 4, -62,
            11, 32, -87, 11, 32, -62, 13, 8, -126, 0, 5, -122, -44, 105, -122, 24, 89, -123, 80, 89, 6, 16, 89, 5, 72,
            68, 36, -44, 85, -123, -104, 97, -122, -112, 97, 5, -112, 97, 5, 72, 104, 38, -44, 105, -122, 24, 89, -123,
            80, 89, 6, 16, 89, 5, 72, -78, 33, 81, -75, 44, -117, 9, -80, -117, 20, 109, 6, -112, 97, 6, -48, 104, 68,
            16, 0},
            {2, 74, 58, 106, -14, -13, 26, -72, -126, -50, -122, -50, -41, 0, 4, 0, 18, -39, 68, 28, 98, 74, 48, -69,
            13, -80, -29, 0, 0}};
    /**
     * Gate for run(): only while true does the loop repaint, advance frameCounter and repeat a
     * held key. movePlayer clears it at its start and sets it again before returning, so the loop
     * skips repaints and key repeats while a step is computed.
     */
    boolean repaintNeeded = false;
    /**
     * Condition of run()'s loop; startLoop and loadLevel set it, and resumeDisplay clears it,
     * which ends the loop at its next check.
     */
    boolean running = false;
    boolean cameraScrolled = true;
    /**
     * When true, paint() calls drawHudByState; the in-play case draws the status bar once and
     * clears the flag, so later frames only repaint the two numbers over it.
     */
    boolean drawHud = true;
    /**
     * While true, paint() runs updateEffect(effectId) instead of drawing the map and run() skips
     * gameplay updates; each effect clears it when it finishes.
     */
    boolean inTransition = false;
    /**
     * arrowActive means an arrow is in flight and paint() moves it each frame; arrowHit means that
     * arrow was aimed at an enemy by fireArrow.
     */
    boolean arrowActive = false;
    boolean arrowHit = false;
    /**
     * While true, paint() advances dialogue script storyId instead of drawing the map, and run()
     * pauses gameplay.
     */
    boolean storyPlaying = false;
    /**
     * Gates playSound and is toggled from either menu; drawMenu rewrites the menu label from it.
     */
    boolean musicOn = true;
    boolean spareFlag = false;
    /**
     * Shows message in the HUD strip; paint() counts messageTimer up and clears the flag when it
     * reaches 20, so the message stays 19 frames before drawHud is restored.
     */
    boolean messagePending = false;
    /**
     * Auto-repeat for movement: keyPressed moves once and records heldKey, run() counts holdFrames
     * on each pass and repeats movePlayer(heldKey) once holdFrames exceeds 1, and keyReleased or a
     * trigger tile stops it.
     */
    boolean keyHeld = false;
    int holdFrames = 0;
    int heldKey;
    /**
     * Incremented once per repainted loop pass; many timings use it modulo a period, and the
     * splash code, startStory and effect 1 set it so those timings start from a known value.
     */
    public static int frameCounter;
    public static int ticks;
    /**
     * Kills and shots for the results screen; loadLevel starts shotCount at 1, so the ratio
     * divides by shots fired plus one.
     */
    byte killCount;
    short shotCount;
    byte spareCode;
    /**
     * Top-level screen: 10 splash, 40 main menu, 97 credits, 98 level results, 99 while loadLevel
     * runs (paint draws nothing for it), 100 in a level.
     */
    byte screenState;
    /**
     * Page of the main menu while screenState is 40: 10 opening briefing, 20 option list, 120
     * level select, -53 briefing again, -55 and -54 the two help pages.
     */
    byte subState;
    /**
     * Page while screenState is 100: 10 playing, 101 pause menu, 102 items, -106 chapter intro
     * text, -55 and -54 help pages.
     */
    byte gameState;
    /**
     * Highest unlocked chapter group, 1 to 3 for levels 1-8, 9-16 and 17-24; set from the save
     * record by loadProgress and from the loaded level by loadLevel and enterLevel, and used as
     * the chapter-intro index.
     */
    byte maxChapterReached;
    byte spareStep;
    /**
     * Level number taken from the loaded header, 1 to 24; levels 17 to 24 are the torch levels.
     */
    static byte currentLevel;
    byte menuCursor = 0;
    byte itemCursor = 0;
    byte levelCursor = 1;
    byte resetCounter;
    byte enemyCount;
    byte spriteCount;
    /**
     * Which updateEffect case runs while inTransition; set by '#' script codes, and to 7 by
     * level-change tiles.
     */
    byte effectId = 0;
    /**
     * Splash stage: paint shows resourcePaths[loadStage - 1] for stages 1 to 4 and moves to the
     * menu once it passes 4.
     */
    byte loadStage = 1;
    byte spareIndex;
    byte spareMode;
    /**
     * For values 2 to 69 this is also the destination level that effect 7 passes to enterLevel; 70
     * and above are triggerStory codes.
     */
    byte triggerTile;//玩家脚下的触发格
    public static int score = 0;
    static byte storyId;
    /**
     * Offset of the 192x192 level image on screen, moved in steps of 8; a point's level coordinate
     * is its screen coordinate minus the camera, e.g. Player.playerX 64 with cameraX -24 is level
     * x 88.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * Eight enemy slots; only the first enemyCount are filled by loadLevelSprites and read
     * elsewhere.
     */
    static Chaser[] enemies = new Chaser[8];
    /**
     * Recreated for each level with exactly spriteCount entries; doors, statues, hazards, torches,
     * lamps and pickups all live here and are told apart by kind.
     */
    static Hazard[] sprites;
    static Player player;
    static Graphics screenGraphics;
    static DirectGraphics directGraphics;
    Image levelImage;
    Image titleImage;
    Image menuBarImage;
    static final byte maxScale = 4;
    static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Unit steps for eight directions clockwise from up: 0 up, 2 right, 4 down, 6 left, odd
     * entries the diagonals. Scripts scale them by 4 for camera pans and fireArrow by 8 for
     * arrows.
     */
    static byte[][] directions = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    /**
     * Per-direction boxes {dx, dy, width, height} relative to a position, indexed like directions;
     * findHitIndex tests a point against them.
     */
    public static byte[][] hitBoxesSmall = {{-8, -32, 24, 32}, {8, -24, 24, 24}, {0, -8, 32, 24}, {8, 8, 24, 24},
            {-8, 8, 24, 24}, {-24, 8, 24, 24}, {-32, -8, 32, 24}, {-24, -24, 24, 24}};
    /**
     * Larger variant used by fireArrow for auto-aim; its axis boxes reach further than the small
     * ones.
     */
    public static byte[][] hitBoxesLarge = {{-8, -48, 24, 64}, {8, -24, 24, 24}, {0, -8, 64, 24}, {8, 8, 24, 24},
            {-8, 8, 24, 64}, {-24, 8, 24, 24}, {-48, -8, 64, 24}, {-24, -24, 24, 24}};
    /**
     * Frame numbers per facing: dirIndex 1 up, 2 down, 3 left, 4 right uses row dirIndex - 1,
     * giving frames 0-2, 3-5, 6-8 and 9-11; animateWalk swaps the outer two of a row.
     */
    public static byte[][] walkFrames = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11}};
    public static byte[][] quadrantBoxes = {{-32, -64, 72, 72}, {-32, 8, 72, 72}, {-64, -32, 72, 72}, {8, -32, 72, 72}};
    int spareX;
    int spareY;
    /**
     * Index of the next character of the current script; 0 means the script is at its start, which
     * also makes drawScript run at once.
     */
    int textPos = 0;
    /**
     * False while a '&' choice is on screen; keyPressed then routes the soft keys to leftChoice
     * and rightChoice.
     */
    boolean promptVisible = true;
    /**
     * buttonLabels indexes from the '&' code; rightChoice 2 exits the game and leftChoice 7
     * reloads the level.
     */
    byte leftChoice;
    byte rightChoice;
    /**
     * Top y of the credits text, starting under the map area at 108 and scrolling up 2 px per
     * drawEndScreen call until it reaches -232.
     */
    int textY = 108;
    /**
     * Page number of the text shown by drawTextPage, clamped by keyPressed to 0..length / 54.
     */
    byte textOffset = 0;
    /**
     * ARGB colour for effect 2; its alpha byte drops by 0x10 per frame until it reaches zero.
     */
    private int flashColor;
    /**
     * Effect 3 countdown: 6 down to 0 flickers seven frames, then it resets to 6.
     */
    private int fadeStep = 6;
    /**
     * Square size for the grid wipes of effects 5 and 7, grown by one per frame up to 17 px over
     * 16 px cells; effect 7 leaves it at -10.
     */
    private int wipeStep;
    /**
     * Effect 6 camera pan: 4 px per step along a directions entry for moveSteps steps, all parsed
     * from a '#6' script code.
     */
    int moveDx;
    int moveDy;
    int moveSteps;
    /**
     * Key-sequence counter: pressing 1,1,1,8 on the splash leaves it at 4, which makes loadLevel
     * grant 50 of items 0 and 1. loadLevelSprites sets 12; in play 9 then 1,1 reaches 11, which
     * opens the nearest door, and while it is 11 run() does not close doors again.
     */
    static int cheatProgress = 0;
    /**
     * Text and frame count of the HUD-strip message set by showMessage.
     */
    String message;
    byte messageTimer;

    /**
     * Order matters: the save record is created first, the splash palette must be loaded before
     * drawSplash converts pixels, titleImage must exist before the loop's first paint draws it,
     * and startLoop must set running before the thread starts because run() exits once it is
     * false. screenState stays 0, which paint() ignores, until the last line.
     */
    public GameCanvas()
    {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
        initSaveData();
        loadPalette("/x2.pl");//主菜单
        initSounds();//音乐
        // Every sprite and image array is filled back to front by loadBytesReversed, so each array
        // holds its resource reversed.
        loadBytesReversed("/enemy1", spriteFrames[0]);
        loadBytesReversed("/enemy2", spriteFrames[2]);
        loadBytesReversed("/player", spriteFrames[1]);
        loadBytesReversed("/enemy1dead", enemyDeadFrames[0]);
        loadBytesReversed("/enemy2dead", enemyDeadFrames[1]);
        loadBytesReversed("/door_h", doorHImage);
        loadBytesReversed("/door_v", doorVImage);
        loadBytesReversed("/flashpoint", lampImage);
        loadBytesReversed("/torch", torchImage);
        loadBytesReversed("/heart", heartIcon);
        loadBytesReversed("/bullet", bulletIcon);
        loadBytesReversed("/cp", hudImage);
        loadBytesReversed("/02-8-16-10", statueImage);
        loadBytesReversed("/00-16-48-3", spikeImage);
        loadBytesReversed("/01a-8-8-9", laserDownImage);
        loadBytesReversed("/01b-8-8-9", laserLeftImage);
        loadBytesReversed("/01c-8-8-9", laserRightImage);
        for(int i = 0; i < 3; i++)
        {
            // Loads /i0, /i1 and /i2 as the icons paint() draws for other sprite kinds, indexed by
            // kind.
            loadBytesReversed("/i".concat(String.valueOf(i)), icons[i]);
        }
        // Offscreen buffers: drawSplash paints the 128x128 splash into titleImage, drawMenuBar the
        // 128x16 strip shown on menu and text pages.
        titleImage = Image.createImage(128, 128);
        menuBarImage = Image.createImage(128, 16);
        startLoop();
        new Thread(this).start();
        screenState = 10;
    }
    /**
     * Example: 5 kills with shotCount 11 (ten shots plus the starting 1) shows 5 * 100 / 11 = 45%.
     */
    public void drawLevelComplete()
    {
        clearScreen();
        screenGraphics.setColor(255);
        screenGraphics.drawRect(5, 5, 118, 98);
        screenGraphics.drawString("您已顺利过关", 28, 10, 0);
        screenGraphics.drawString("命中率：" + killCount * 100 / shotCount + "%", 10, 30, 0);
        screenGraphics.drawString("杀敌数：".concat(String.valueOf(killCount)), 10, 50, 0);
        screenGraphics.drawString("您的分数：".concat(String.valueOf(score)), 10, 70, 0);
        drawSoftKeys(null, GameTexts.buttonLabels[8]);
    }
    /**
     * Rebinds the shared Graphics and DirectGraphics on every call; the drawing helpers use these
     * statics, so they draw on whatever Graphics the last paint supplied.
     */
    public void paint(Graphics g)
    {
        screenGraphics = g;
        directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
        // Keeps the display backlight at full level on every frame.
        DeviceControl.setLights(0, 100);
        g.setFont(smallFont);

        switch(screenState)
        {
            case 10: // 闪屏
                // Redraws the splash every 40 frames (at least 3.8 s at the loop's 95 ms pace) or
                // at once on stage 1; after stage 4 is drawn loadStage is 5, so the next due frame
                // loads the menu palette and switches to the main menu.
                if(frameCounter % 40 == 0 || loadStage == 1)
                {
                    if(loadStage <= 4)
                    {
                        drawSplash();
                        loadStage++;
                        frameCounter = 1;
                    } else
                    {
                        screenState = 40;
                        subState = 10;
                        loadPalette("/x.pl");
                        drawMenuBar();
                    }
                }
                // The splash lives in titleImage, so every frame just copies it to the screen.
                g.drawImage(titleImage, 0, 0, 0);
                break;
            case 40: // 主菜单
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
                g.drawImage(menuBarImage, 0, 0, 0);
                switch(subState)
                {
                    // The three text pages share one drawing path; textOffset selects the
                    // 54-character page.
                    case -55:
                    case -54:
                    case -53:
                        if(subState == -55)
                            drawTextPage(GameTexts.helpTexts[0], textOffset);
                        else if(subState == -54)
                            drawTextPage(GameTexts.helpTexts[1], textOffset);
                        else
                            drawTextPage(GameTexts.briefingTexts[0], textOffset);
                        drawLabelBoxes(null, GameTexts.buttonLabels[1]);
                        break;
                    case 10:
                        drawTextPage(GameTexts.briefingTexts[0], textOffset);
                        drawLabelBoxes(GameTexts.buttonLabels[0], null);
                        break;
                    case 20:
                        drawMenu(GameTexts.mainMenuItems);
                        drawLabelBoxes(GameTexts.buttonLabels[3], null);
                        break;
                    case 120: // 选关
                        // Reads the save record on every frame of this page, keeping
                        // maxChapterReached in step with what saveProgress wrote.
                        loadProgress();
                        screenGraphics.setColor(255);
                        // Brackets around the selected name assume 12 px per character centred on
                        // x 64, rows 20 px apart from y 22; a 4-character name gets lines at x 36
                        // and 92.
                        screenGraphics.drawLine(60 - GameTexts.levelNames[levelCursor].length() * 6, 22 + levelCursor * 20, 60 - GameTexts.levelNames[levelCursor].length() * 6, 32 + levelCursor * 20);
                        screenGraphics.drawLine(68 + GameTexts.levelNames[levelCursor].length() * 6, 22 + levelCursor * 20, 68 + GameTexts.levelNames[levelCursor].length() * 6, 32 + levelCursor * 20);
                        screenGraphics.drawString(GameTexts.levelNames[0], 64 - GameTexts.levelNames[0].length() * 6, 22, 0);
                        for(int i = 1; i < GameTexts.levelNames.length; i++)
                        {
                            // Chapters above the unlocked group are drawn grey; keyPressed refuses
                            // to load them.
                            if(i <= maxChapterReached)
                                screenGraphics.setColor(255);
                            else
                                screenGraphics.setColor(200, 200, 200);
                            screenGraphics.drawString(GameTexts.levelNames[i], 64 - GameTexts.levelNames[i].length() * 6, 22 + i * 20, 0);
                        }
                        drawLabelBoxes(GameTexts.buttonLabels[3], GameTexts.buttonLabels[1]);
                        break;
                    default:
                        break;
                }
                break;
            case 97:
                // Credits scroll on every second frame.
                if(frameCounter % 2 == 0)
                {
                    drawEndScreen();
                }
                break;
            case 98:
                drawLevelComplete();
                break;
            case 100: // 绘制地图
                // Map, sprites, enemies, player and arrow are drawn only in normal play; during a
                // transition or dialogue only the effect and script code below runs.
                if(!inTransition && !storyPlaying)
                {
                    // The map area is the top 108 rows; the bottom 20 hold the HUD.
                    g.setClip(0, 0, 128, 108);
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, getWidth(), getHeight() - 20);
                    g.drawImage(levelImage, cameraX, cameraY, 0);
                    // Death empties the inventory, starts script 3 and sets health to 1 so this
                    // branch runs once; returning skips the rest of this frame.
                    if(player.health <= 0)
                    {
                        for(int i = 0; i < GameTexts.itemNames.length; i++)
                            player.items[i] = 0;

                        startStory((byte)3);
                        player.health = 1;
                        return;
                    }
                    for(int j = 0; j < spriteCount; j++)
                    {
                        // Image by kind: 100 and 103 use doorHImage, 101 and 102 doorVImage, 7 the
                        // statue, 8 the spikes, 9 to 11 the laser emitters, 13 the torch, 17 to 24
                        // the lamp, and any other kind the icon of that number.
                        byte kind = sprites[j].kind;
                        if(!sprites[j].visible)
                            continue;
                        if(kind == 100 || kind == 103)
                            sprites[j].drawSprite(doorHImage);
                        else if(kind == 101 || kind == 102)
                            sprites[j].drawSprite(doorVImage);
                        else if(kind == 7)
                            sprites[j].drawSprite(statueImage);
                        else if(kind == 8)
                            sprites[j].drawSprite(spikeImage);
                        else if(kind >= 9 && kind <= 11)
                        {
                            switch(kind)
                            {
                                case 9:
                                    sprites[j].drawSprite(laserDownImage);
                                    break;
                                case 10:
                                    sprites[j].drawSprite(laserLeftImage);
                                    break;
                                case 11:
                                    sprites[j].drawSprite(laserRightImage);
                                    break;
                                default:
                                    break;
                            }
                            // Emitter glow and beam are drawn only while the hazard is active.
                            if(sprites[j].active)
                                drawSpriteEffect(screenGraphics, sprites[j]);
                        } else if(kind == 13)
                            sprites[j].drawSprite(torchImage);
                        else if(kind >= 17 && kind <= 24)
                            sprites[j].drawSprite(lampImage);
                        else
                            sprites[j].drawSprite(icons[sprites[j].kind]);
                    }

                    for(int k = 0; k < enemyCount; k++)
                        if(enemies[k].visible)
                            enemies[k].draw();
                    player.render();
                    // Arrow coordinates are screen pixels, so subtracting the camera gives level
                    // pixels. The arrow stops when its current and next points lie inside the
                    // level and the current point is on a blocking cell (0); otherwise it is drawn
                    // as a yellow segment to the next point and advanced.
                    if(arrowActive)
                        if(player.arrow[0] - cameraX + player.arrowDx < 192 && player.arrow[1] - cameraY + player.arrowDy < 184
                                && player.arrow[0] - cameraX > 0 && player.arrow[1] - cameraY > 0
                                && player.arrow[0] - cameraX + player.arrowDx > 0 && player.arrow[1] - cameraY + player.arrowDy > 0
                                && tileAt(player.arrow[0] - cameraX, player.arrow[1] - cameraY) == 0)
                        {
                            arrowActive = false;
                            arrowHit = false;
                            player.arrow[2] = 8;
                        } else
                        {
                            g.setColor(0xffff00);
                            g.drawLine(player.arrow[0], player.arrow[1], player.arrow[0] + player.arrowDx, player.arrow[1] + player.arrowDy);
                            // arrow[2] counts remaining steps, 8 at launch: a straight shot covers
                            // 8 steps of 8 px, and an aimed shot, whose step is a quarter of the
                            // distance to its target, arrives after about four steps.
                            if(--player.arrow[2] > 0)
                            {
                                player.arrow[0] += player.arrowDx;
                                player.arrow[1] += player.arrowDy;
                            } else
                            {
                                arrowActive = false;
                                arrowHit = false;
                            }
                            // A lethal hit ends the flight and resets the counter; a non-lethal
                            // hit returns false, so the arrow keeps flying and can hit again on a
                            // later frame.
                            if(hitEnemy())
                            {
                                arrowActive = false;
                                arrowHit = false;
                                player.arrow[2] = 8;
                            }
                        }
                    // HUD strip: drawHud redraws the full bar; otherwise a pending message is
                    // shown until messageTimer reaches 20, then the flags flip back so the next
                    // frame redraws the bar.
                    if(drawHud)
                        drawHudByState();
                    else if(messagePending && ++messageTimer < 20)
                    {
                        g.setClip(0, 108, 128, 20);
                        g.setColor(0xffffff);
                        g.fillRect(0, 108, 128, 20);
                        g.setColor(0);
                        g.drawRect(1, 109, 126, 18);
                        g.drawString(message, (128 - smallFont.stringWidth(message)) / 2, 113, 0);
                    } else if(messagePending)
                    {
                        messagePending = false;
                        drawHud = true;
                    }
                    // Health and ammo are redrawn every frame in two dark boxes over the bar that
                    // drawHudByState drew once.
                    if(gameState == 10 && !messagePending)
                    {
                        g.setClip(0, 108, 128, 20);
                        g.setColor(0x2f2f2f);
                        g.fillRect(46, 113, 13, 13);
                        g.fillRect(81, 113, 13, 13);
                        g.setColor(0xffffff);
                        g.drawString(String.valueOf(player.health), 47, 114, 0);
                        g.drawString(String.valueOf(player.ammo), 82, 114, 0);
                    }
                    break;
                }
                // Both can run in one frame, the effect first and the script over it.
                if(inTransition)
                    updateEffect(effectId);
                if(storyPlaying)
                    drawScript(storyId);
                break;
            default:
                break;
        }
    }
    /**
     * Acts only when repaintNeeded is false: it sets it, clears running and shows the canvas
     * again; every call requests a repaint.
     */
    public void resumeDisplay()
    {
        if(!repaintNeeded)
        {
            repaintNeeded = true;
            running = false;
            Display.getDisplay(GameMidlet.instance).setCurrent(this);
        }
        repaint();
    }
    /**
     * Hands shutdown to the MIDlet and drops the shared instance.
     */
    public void exitGame()
    {
        GameMidlet.instance.destroyApp(true);
        GameMidlet.instance.notifyDestroyed();
        GameMidlet.instance = null;
    }
    /**
     * Must run before the loop thread starts, since run() tests running before its first pass.
     */
    public void startLoop()//开始循环
    {
        repaintNeeded = true;
        running = true;
    }
    /**
     * Resource layout: a height byte, a width byte, a palette bank byte, then two 4-bit pixels per
     * byte, low nibble first. Output rows are filled from the last row up and the image is centred
     * in titleImage; any error leaves the white background.
     */
    public void drawSplash() //创建闪屏
    {
        Graphics g1 = titleImage.getGraphics();
        g1.setFont(smallFont);
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g1);
        g1.setColor(255, 255, 255);
        g1.fillRect(0, 0, 128, 128);
        try
        {
            InputStream inputstream = "a".getClass().getResourceAsStream(GameTexts.resourcePaths[loadStage - 1]);
            int rows = inputstream.read();
            int cols = inputstream.read();
            // The bank becomes an offset of bank * 16 stored in a byte, so banks 8 to 15 are
            // negative; masking the sum with 0xff restores the index, e.g. bank 9 gives -112, and
            // nibble 3 gives -109 & 0xff = 147 = 9 * 16 + 3.
            byte paletteOffset = (byte)(inputstream.read() << 4);
            short[] pixels = new short[rows * cols];
            byte packed = 0;
            for(int j = rows; j > 0; j--)
            {
                for(int i2 = 0; i2 < cols; i2++)
                {
                    // 每个字节存两个4位像素
                    if(((j - 1) * cols + i2) % 2 == 0)
                    {
                        // A new byte is read whenever the flat pixel index is even; odd indexes
                        // take the high nibble of the byte read for the index before. With width 4
                        // and two rows, the bottom row's indexes 4 to 7 read two bytes.
                        packed = (byte)inputstream.read();
                        pixels[(j - 1) * cols + i2] = palette[(packed & 0xf) + paletteOffset & 0xff];
                    } else
                    {
                        pixels[(j - 1) * cols + i2] = palette[((packed & 0xf0) >> 4) + paletteOffset & 0xff];
                    }
                }
            }

            // Screen size minus image size shifted right once centres the image; format 4444 is
            // the 16-bit ARGB layout the palette uses.
            directgraphics.drawPixels(pixels, true, 0, cols, getWidth() - cols >> 1, getHeight() - rows >> 1, cols, rows, 0, 4444);
            // Stages 2 and 3 add a caption line centred under the image.
            if(loadStage == 2)
            {
                g1.setColor(0x7f7f7f);
                g1.drawString("星辰工作室 代理发行", (128 - smallFont.stringWidth("星辰工作室 代理发行")) / 2, 114, 0);
            } else
            if(loadStage == 3)
            {
                g1.setColor(200);
                g1.drawString("www.studio.example", (128 - smallFont.stringWidth("www.studio.example")) / 2, 90, 0);
            }
            inputstream.close();
            // Requests collection after each splash so the temporary pixel array can be reclaimed.
            System.gc();
        }
        catch(Exception e) { }
    }
    /**
     * Builds the 128x16 strip once from /menutile: 2048 one-byte indexes drawn at bank 14.
     */
    public void drawMenuBar()
    {
        Graphics g1 = menuBarImage.getGraphics();
        DirectUtils.getDirectGraphics(g1);
        g1.setColor(255, 255, 255);
        g1.fillRect(0, 0, 128, 128);
        byte[] tileData = new byte[2048];
        loadBytesReversed("/menutile", tileData);
        drawTiles(g1, tileData, 0, 0, 128, 16, 0, 14);
    }
    /**
     * Progress bar of 80 px at 100 percent, e.g. 60 gives a 48 px fill; repaint plus
     * serviceRepaints force a paint pass between the loading steps.
     */
    public void drawLoading(int percent)//绘制载入进度
    {
        screenGraphics.setFont(smallFont);
        screenGraphics.setColor(255);
        screenGraphics.drawString("载入中...", 64, 68, Graphics.HCENTER | Graphics.TOP);
        screenGraphics.fillRect(24, 80, 80 * percent / 100, 7);
        repaint();
        serviceRepaints();
    }
    public void drawScript(int script)//执行对白脚本
    {
        // On levels 1, 9 and 17 a skip hint blinks over a darkened top strip, except during script
        // 3.
        if((currentLevel - 1 & 7) == 0 && script != 3)
        {
            if(frameCounter % 10 <= 5)
            {
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawString("按5号键跳过", 30, 2, 0);
            } else
            {
                directGraphics.setARGBColor(0xa0000000);
                screenGraphics.fillRect(0, 0, 128, 20);
            }
        }
        // Steps come at most every 20 loop passes, about 1.9 s, or immediately for a script at its
        // start.
        if(frameCounter % 20 == 0 || textPos == 0)
        {
            // The white dialogue box is redrawn only until a '&' choice hides it.
            if(promptVisible)
            {
                screenGraphics.setColor(0xffffff);
                screenGraphics.fillRect(0, 107, 128, 21);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(0, 108, 127, 19);
            }
            int column = 0;
            for(int j = textPos; j < GameTexts.dialogueLines[script].length(); j++)
            {
                switch(GameTexts.dialogueLines[script].charAt(j))
                {
                    case '#':
                        // Only one '#' code runs per step: the return leaves drawScript, and
                        // textPos moves past the two-character code.
                        effectId = (byte)Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 1, j + 2));
                        inTransition = true;
                        if(effectId == 1)
                            flashColor = 0x0fff0000;
                        else
                        if(effectId == 3)
                            flashColor = 0x0fff0000;
                        else
                        if(effectId == 6)
                        {
                            // '#6dk' pans the camera: digit d picks a directions entry scaled to 4
                            // px and digit k is the step count, e.g. '#623' pans right 4 px per
                            // step for 3 steps; the code spans four characters.
                            moveDx = directions[Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 2, j + 3))][0] * 4;
                            moveDy = directions[Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 2, j + 3))][1] * 4;
                            moveSteps = Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 3, j + 4));
                            j += 3;
                            textPos += 4;
                            return;
                        }
                        j++;
                        textPos += 2;
                        return;
                    // '$' consumes itself and ends the step, so the text after it waits for the
                    // next 20-frame boundary.
                    case '$':
                        textPos++;
                        return;
                    case '%':
                        // '%n' loads /h<n> into portraitImage and draws it at the left of the
                        // strip; the text after it continues in the same step from column 0.
                        loadBytesReversed("/h".concat(String.valueOf(Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 1, j + 2)))), portraitImage);
                        drawTiles(screenGraphics, portraitImage, 0, 108, 20, 20, 0, 14);
                        j++;
                        textPos += 2;
                        column = 0;
                        break;
                    // '&ab' blanks the strip, draws buttonLabels[a] and buttonLabels[b] as soft
                    // keys and hides the dialogue box; keyPressed then acts on those two choices.
                    case '&':
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 108, 128, 20);
                        leftChoice = (byte)Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 1, j + 2));
                        rightChoice = (byte)Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 2, j + 3));
                        drawSoftKeys(GameTexts.buttonLabels[leftChoice], GameTexts.buttonLabels[rightChoice]);
                        j += 2;
                        textPos += 3;
                        column = 0;
                        promptVisible = false;
                        break;
                    // '*' resets textPos and returns to play with a full HUD redraw.
                    case '*':
                        textPos = 0;
                        storyPlaying = false;
                        drawHud = true;
                        return;
                    case '@':
                    {
                        // '@' reads two digits: '@00' shows the results screen, any other value
                        // enters that level keeping the player's state, e.g. '@09' enters level 9.
                        byte target = (byte)Integer.parseInt(GameTexts.dialogueLines[script].substring(j + 1, j + 3));
                        if(target == 0)
                            screenState = 98;
                        else
                            enterLevel(target);
                        j += 2;
                        textPos += 3;
                        return;
                    }
                    default:
                        screenGraphics.setColor(0);
                        screenGraphics.drawChar(GameTexts.dialogueLines[script].charAt(j), 10 + column * 12, 112, 0);
                        column++;
                        textPos++;
                        break;
                }
            }
        }
    }
    /**
     * Draws bracket corners around each soft-key label at the bottom corners; a null label is
     * skipped.
     */
    public void drawLabelBoxes(String left, String right)//绘制软键文本框
    {
        screenGraphics.setColor(255);
        screenGraphics.setFont(smallFont);
        if(left != null)
        {
            screenGraphics.drawLine(4, 105, 9, 105);
            screenGraphics.drawLine(4, 125, 9, 125);
            screenGraphics.drawLine(4, 105, 4, 125);
            screenGraphics.drawLine(26, 105, 31, 105);
            screenGraphics.drawLine(26, 125, 31, 125);
            screenGraphics.drawLine(31, 105, 31, 125);
            screenGraphics.drawString(left, 6, 110, 0);
        }
        if(right != null)
        {
            screenGraphics.drawLine(98, 105, 103, 105);
            screenGraphics.drawLine(98, 125, 103, 125);
            screenGraphics.drawLine(98, 105, 98, 125);
            screenGraphics.drawLine(119, 105, 124, 105);
            screenGraphics.drawLine(119, 125, 124, 125);
            screenGraphics.drawLine(124, 105, 124, 125);
            screenGraphics.drawString(right, 100, 110, 0);
        }
    }
    /**
     * Called on every second frame of the credits screen: it reloads and redraws the /end picture,
     * scrolls the text, then covers the bottom strip and redraws the menu bar on top so the text
     * scrolls between them. Going from 108 to -232 takes 170 calls.
     */
    public void drawEndScreen()//绘制结束画面
    {
        clearScreen();
        screenGraphics.setColor(255);
        byte[] endImage = new byte[2242];
        loadBytesReversed("/end", endImage);
        drawTiles(screenGraphics, endImage, 44, 36, 40, 56, 0, 14);
        for(int i = 0; i < GameTexts.endingTexts.length; i++)
            screenGraphics.drawString(GameTexts.endingTexts[i], 4, textY + i * 14, 0);
        if(textY > -232)
            textY -= 2;
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 108, 128, 20);
        screenGraphics.drawImage(menuBarImage, 0, 0, 0);
        drawSoftKeys(null, GameTexts.buttonLabels[8]);
    }
    /**
     * Levels 9 to 16 use /bk2 as their floor tile, all others /bk1.
     */
    public int getFloorPattern(byte level)
    {
        //关卡大于8且小于17时返回2
        if(level > 8 && level < 17)
            return 2;
        else
            return 1;
    }
    /**
     * Example: levels 1-8 give 1, 9-16 give 2 and 17-24 give 3; saveProgress passes level + 2, so
     * level 24 gives 4.
     */
    public static byte getChapterGroup(byte level)
    {//获得章节组
        return (byte)((level - 1) / 8 + 1);
    }
    /**
     * Fresh start of a level: clears every per-group record (kills, intros, pickups, solved
     * puzzles, torches) and the inventory, resets counters and score, then loads the header with
     * full health and ammo, the floor, the tile map, the map image and the sprites in that order,
     * drawing the loading bar between steps. screenState is 99 meanwhile.
     */
    public void loadLevel(byte level)
    {
        screenState = 99;
        for(int i = 0; i < enemyKilled.length; i++)
            enemyKilled[i] = false;
        for(int j = 0; j < introPlayed.length; j++)
            introPlayed[j] = false;
        for(int k = 0; k < pickedUp.length; k++)
            pickedUp[k] = false;
        for(int l = 0; l < levelSolved.length; l++)
            levelSolved[l] = false;
        for(int i1 = 0; i1 < torchesLit.length; i1++)
            torchesLit[i1] = false;
        // On the first game the player does not exist yet; loadLevelHeader creates it.
        if(player != null)
            for(int j1 = 0; j1 < player.items.length; j1++)
            {
                player.items[j1] = 0;
            }
        resetCounter = 0;
        killCount = 0;
        shotCount = 1;
        score = 0;
        textY = 108;
        // The level number stored in the header replaces the argument; a failed read returns 0.
        currentLevel = loadLevelHeader(level, (byte) 1);
        loadPixels("/bk".concat(String.valueOf(getFloorPattern(currentLevel))), floorPixels);
        loadBlock("/mb", tileMap, currentLevel, 576);
        maxChapterReached = getChapterGroup(currentLevel);
        clearScreen();
        drawLoading(30);
        loadLevelMap(currentLevel);
        // Reached by pressing 1,1,1,8 on the splash; the items are granted after the header has
        // created the player.
        if(cheatProgress == 4)
        {
            player.items[0] = 50;
            player.items[1] = 50;
        }
        loadLevelSprites(currentLevel);
        drawLoading(60);
        storyPlaying = false;
        inTransition = false;
        promptVisible = true;
        textPos = 0;
        repaintNeeded = true;
        running = true;
        // Intro script code is 255 - level as a byte: level 1 gives -2 (script 0), level 9 gives
        // -10 (script 9) and level 17 gives -18 (script 7); other levels map to no script.
        if(!introPlayed[currentLevel - 1 & 7])
        {
            introPlayed[currentLevel - 1 & 7] = true;
            triggerStory((byte)(255 - currentLevel));
        }
        drawLoading(100);
        screenState = 100;
        gameState = 10;
        playSound(2);
    }
    /**
     * Resource layout: /sdindex holds a 2-byte little-endian offset into /sd for each level from 2
     * on, level 1 starting at 0. At that offset come an enemy count, 11 bytes per enemy, a sprite
     * count and 11 bytes per sprite, with positions in 8 px cells. Any error stops loading
     * silently.
     */
    public void loadLevelSprites(byte level)
    {
        try
        {
            sprites = null;
            spriteCount = 0;
            System.gc();
            short offset = 0;
            if(level > 1)
            {
                InputStream inputstream = "a".getClass().getResourceAsStream("/sdindex");
                // Example: level 3 skips 2 bytes to its entry; low byte first, so bytes 0x10, 0x02
                // give offset 0x0210 = 528.
                inputstream.skip((level - 2) * 2);
                offset = (short)((inputstream.read() & 0xff) + (inputstream.read() << 8 & 0xff00));
                inputstream.close();
            }
            InputStream inputstream1 = "a".getClass().getResourceAsStream("/sd");
            inputstream1.skip(offset);
            enemyCount = (byte)inputstream1.read();
            if(enemyCount != 0)
            {
                for(int i = 0; i < enemyCount; i++)
                {
                    enemies[i] = new Chaser();
                    enemies[i].tileY = (byte)inputstream1.read();
                    enemies[i].lastDir = (byte)inputstream1.read();
                    enemies[i].speed = (byte)inputstream1.read();
                    // A zero speed or zero hit count in the data falls back to 2 and 1.
                    if(enemies[i].speed == 0)
                        enemies[i].speed = 2;
                    enemies[i].hitPoints = (byte)inputstream1.read();
                    if(enemies[i].hitPoints == 0)
                        enemies[i].hitPoints = 1;
                    enemies[i].spriteSet = (byte)inputstream1.read();
                    enemies[i].bank = 15;
                    enemies[i].mode = (byte)inputstream1.read();
                    enemies[i].savedMode = enemies[i].mode;
                    // Bounds and position are cell numbers times 8; state is a facing 1 to 4 that
                    // picks the middle walk frame.
                    enemies[i].maxBound = (short)(inputstream1.read() << 3);
                    enemies[i].minBound = (short)(inputstream1.read() << 3);
                    enemies[i].posX = (short)(inputstream1.read() << 3);
                    enemies[i].posY = (short)(inputstream1.read() << 3);
                    enemies[i].state = (byte)inputstream1.read();
                    enemies[i].walkFrame = walkFrames[enemies[i].state - 1][1];
                    // Enemies killed earlier in this group stay hidden and dead on re-entry.
                    if(!enemyKilled[(level - 1 & 7) * 8 + i])
                    {
                        enemies[i].visible = true;
                        enemies[i].dead = false;
                    }
                    else
                    {
                        enemies[i].visible = false;
                        enemies[i].dead = true;
                    }
                }
            }
            spriteCount = (byte)inputstream1.read();
            if(spriteCount != 0)
            {
                sprites = new Hazard[spriteCount];
                byte doorIndex = 0;
                byte statueIndex = 0;
                byte coordIndex = 0;
                for(byte b = 0; b < doorIds.length; b++)
                    doorIds[b] = -1;

                for(byte b = 0; b < statueIds.length; b++)
                    statueIds[b] = -1;

                for(int j = 0; j < statueStarts.length; j++)
                    statueStarts[j] = -1;

                puzzleSolved = false;
                // Any level with sprites resets the key sequence to 12.
                cheatProgress = 12;
                for(byte s = 0; s < spriteCount; s++)
                {
                    sprites[s] = new Hazard();
                    // Pickup flags use 16 slots per level, the same indexing as pickupItem.
                    if(!pickedUp[(currentLevel - 1 & 7) * 16 + s])
                        sprites[s].visible = true;
                    else
                        sprites[s].visible = false;
                    sprites[s].kind = (byte)inputstream1.read();
                    sprites[s].x = inputstream1.read() << 3;
                    sprites[s].y = inputstream1.read() << 3;
                    sprites[s].width = (byte)inputstream1.read();
                    sprites[s].height = (byte)inputstream1.read();
                    sprites[s].params[0] = (byte)inputstream1.read();
                    sprites[s].params[1] = (byte)inputstream1.read();
                    sprites[s].params[2] = (byte)inputstream1.read();
                    sprites[s].bank = (byte)inputstream1.read();
                    sprites[s].active = inputstream1.read() != 0;
                    sprites[s].toggled = inputstream1.read() != 0;
                    if(sprites[s].kind != 101 && sprites[s].kind != 103)
                    {
                        if(sprites[s].kind == 7)//石像
                        {
                            statueIds[statueIndex++] = s;
                            // A statue blocks its base cell (y + 8) in the tile map, its start is
                            // recorded for the reset item, and each statue adds one reset item;
                            // enterLevel does not clear items, so the count carries across levels.
                            setTile(sprites[s].x >> 3, sprites[s].y + 8 >> 3, (byte)0);
                            statueStarts[coordIndex++] = sprites[s].x;
                            statueStarts[coordIndex++] = sprites[s].y;
                            player.items[3]++;
                        } else
                        if(sprites[s].kind == 8)
                        {
                            // params[1] is scaled by 4 for spikes and by 16 for lasers; a spike
                            // whose toggled flag is set starts at MAX_COUNTER.
                            sprites[s].params[1] <<= 2;
                            if(sprites[s].toggled)
                                sprites[s].counter = Hazard.MAX_COUNTER;
                        } else
                        if(sprites[s].kind >= 9 && sprites[s].kind <= 11)
                        {
                            sprites[s].params[1] <<= 4;
                        }
                        else if(sprites[s].kind == 13)
                        {
                            // A torch is lit again if this level's torch was lit before, and lamps
                            // 17 to 24 are lit when the torch of their number is.
                            if(torchesLit[level - 17])
                                sprites[s].active = true;
                        } else if(sprites[s].kind >= 17 && sprites[s].kind <= 24 && torchesLit[sprites[s].kind - 17])
                            sprites[s].active = true;
                    } else
                    {
                        doorIds[doorIndex++] = s;
                    }
                }

                // Re-entering a solved level rebuilds the solved layout: hazards off, statues
                // moved onto target points, and the nearest door set to MAX_COUNTER with its area
                // repainted.
                if(levelSolved[level])
                {
                    for(int k = spriteCount - 1; k >= 0; k--)
                        if(sprites[k].kind >= 8 && sprites[k].kind <= 11)
                            sprites[k].active = false;

                    // With two or more statues each goes to the next target pair in order; target
                    // (5, 10) puts a statue at x 40, y 72, so its base cell row (72 + 8) / 8 is
                    // 10.
                    if(statueIds[1] != -1)
                    {
                        byte point = 0;
                        for(byte t = 0; statueIds[t] != -1; t++)
                        {
                            setTile(sprites[statueIds[t]].x >> 3, sprites[statueIds[t]].y + 8 >> 3, (byte)1);
                            sprites[statueIds[t]].x = targetPoints[point] << 3;
                            sprites[statueIds[t]].y = targetPoints[point + 1] - 1 << 3;
                            setTile(sprites[statueIds[t]].x >> 3, sprites[statueIds[t]].y + 8 >> 3, (byte)0);
                            point += 2;
                        }
                    } else
                    {
                        // With one statue it goes to the target point closest to the player by
                        // Manhattan distance.
                        byte nearest = 0;
                        for(byte p = 2; targetPoints[p] != -1; p += 2)
                            if(distanceToPlayer(targetPoints[p] << 3, targetPoints[p + 1] << 3, player) < distanceToPlayer(targetPoints[nearest] << 3, targetPoints[nearest + 1] << 3, player))
                                nearest = p;

                        setTile(sprites[statueIds[0]].x >> 3, sprites[statueIds[0]].y + 8 >> 3, (byte)1);
                        sprites[statueIds[0]].x = targetPoints[nearest] << 3;
                        sprites[statueIds[0]].y = targetPoints[nearest + 1] - 1 << 3;
                        setTile(sprites[statueIds[0]].x >> 3, sprites[statueIds[0]].y + 8 >> 3, (byte)0);
                    }
                    chooseNearestDoor();
                    byte door = doorIds[3];
                    if(door != -1 && sprites[door].counter != Hazard.MAX_COUNTER)
                    {
                        sprites[door].counter = Hazard.MAX_COUNTER;
                        if(sprites[door].kind == 101)
                            sprites[door].paintArea(sprites[door].x, sprites[door].y, 1, 5, sprites[door].params[2]);
                        else
                            sprites[door].paintArea(sprites[door].x, sprites[door].y, 2, 3, sprites[door].params[2]);
                    }
                }
            }
            inputstream1.close();
            System.gc();
        }
        catch(Exception exception) { }
    }
    /**
     * Reads a level's 13-byte header from /s: level number, player start cell x and y, facing, two
     * skipped bytes and the signed camera offset in cells; the remaining bytes of the record are
     * not read. The player's screen position is the start cell times 8 plus the camera offset.
     */
    public byte loadLevelHeader(byte level, byte fresh)
    {
        try
        {
            InputStream inputstream = "a".getClass().getResourceAsStream("/s");
            inputstream.skip((level - 1) * 13);
            byte nextLevel = (byte)inputstream.read();
            // The shared Player is created on first use and kept across levels.
            if(player == null)
                player = new Player();
            Player.playerX = inputstream.read() << 3;//起点
            Player.playerY = inputstream.read() << 3;
            player.dirIndex = (byte)inputstream.read();
            player.walkFrame = walkFrames[player.dirIndex - 1][0];
            if(fresh == 1)
            {
                player.health = 30;
                player.ammo = 30;
                inputstream.read();
                inputstream.read();
            } else
            {
                inputstream.skip(2L);
            }
            // Example: start cell (10, 6) with camera bytes (-4, 0) gives cameraX -32 and a player
            // screen x of 80 - 32 = 48.
            cameraX = (byte)inputstream.read() << 3;
            cameraY = (byte)inputstream.read() << 3;
            Player.playerX += cameraX;
            Player.playerY += cameraY;
            // Snapshot for the statue-reset item.
            savedPlayerState[0] = Player.playerX;
            savedPlayerState[1] = Player.playerY;
            savedPlayerState[2] = player.dirIndex;
            savedPlayerState[3] = cameraX;
            savedPlayerState[4] = cameraY;
            inputstream.close();
            System.gc();
            return nextLevel;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }
    /**
     * Decodes the 64 tile bitmaps of /o, fills the reused 192x192 image with the floor tile, then
     * stamps each placement listed in /m<level>. Each /o entry is a height byte, a width byte,
     * height * width / 2 packed bytes and one padding byte; each /m record is tile number
     * (1-based), cell x, cell y and palette bank.
     */
    public void loadLevelMap(byte level)
    {
        if(levelImage == null)
            levelImage = Image.createImage(192, 192);
        byte[][] tileData = new byte[64][];
        byte[][] tileSizes = new byte[64][];
        byte packed = 0;
        InputStream inputstream = "a".getClass().getResourceAsStream("/o");//位图数组

        for(int j = 1; j < 65; j++)
            try
            {
                //先是大小，再是4位像素数据
                tileSizes[j - 1] = new byte[2];
                tileSizes[j - 1][0] = (byte)inputstream.read();
                tileSizes[j - 1][1] = (byte)inputstream.read();
                tileData[j - 1] = new byte[tileSizes[j - 1][0] * tileSizes[j - 1][1] / 2];
                for(int i = 0; i < tileSizes[j - 1][0] * tileSizes[j - 1][1] / 2; i++)
                {
                    tileData[j - 1][i] = (byte)inputstream.read();
                }
                inputstream.skip(1L);
            }
            catch(Exception e) { }

        System.gc();
        Graphics g1 = levelImage.getGraphics();
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g1);
        g1.setColor(255, 255, 255);
        g1.fillRect(0, 0, 192, 192);
        for(int row = 0; row < 24; row++)
        {
            for(int col = 0; col < 24; col++)
                directgraphics.drawPixels(floorPixels, true, 0, 8, col * 8, row * 8, 8, 8, 0, 4444);
        }
        try
        {
            inputstream.close();
            InputStream mapStream = "a".getClass().getResourceAsStream("/m".concat(String.valueOf(level)));
            // The placement count is one unsigned byte, so a map holds at most 255 placements.
            short count = (short)mapStream.read();
            for(int k = 0; k < targetPoints.length; k++)
                targetPoints[k] = -1;

            byte pointIndex = 0;
            for(short n = 0; n < count; n++)
            {
                byte tile = (byte)mapStream.read();
                byte tileX = (byte)mapStream.read();
                byte tileY = (byte)mapStream.read();
                // Tile 36 placements also serve as the puzzle's target points.
                if(tile == 36)//停靠点
                {
                    targetPoints[pointIndex] = tileX;
                    targetPoints[pointIndex + 1] = tileY;
                    pointIndex += 2;
                }
                byte paletteOffset = (byte)(mapStream.read() << 4);
                short[] pixels = new short[tileSizes[tile - 1][0] * tileSizes[tile - 1][1]];
                // Output rows are filled from the bottom: source row 0 lands in the last output
                // row, so each stored bitmap is upside down relative to the screen. As in
                // drawSplash, even flat indexes read a new byte and odd ones use its high nibble.
                for(byte row = tileSizes[tile - 1][0]; row > 0; row--)
                {
                    for(byte col = 0; col < tileSizes[tile - 1][1]; col++)
                    {
                        byte nibble;
                        if(((row - 1) * tileSizes[tile - 1][1] + col) % 2 == 0)
                        {
                            packed = tileData[tile - 1][((tileSizes[tile - 1][0] - row) * tileSizes[tile - 1][1] + col) / 2];
                            nibble = (byte)(packed & 0xf);
                        } else
                        {
                            nibble = (byte)((packed & 0xf0) >> 4);
                        }
                        // Nibble 0 stays transparent because the array starts zeroed; nibble 1
                        // keeps only bit 0x4000 of the alpha, so that colour draws at alpha 4 of
                        // 15 or not at all.
                        if(nibble != 0)
                        {
                            if(nibble == 1)
                                pixels[(row - 1) * tileSizes[tile - 1][1] + col] = (short)(palette[nibble + paletteOffset & 0xff] & 0x4fff);
                            else
                                pixels[(row - 1) * tileSizes[tile - 1][1] + col] = palette[nibble + paletteOffset & 0xff];
                        }
                    }
                }

                // tileSizes[...][1] is the width and [0] the height; placement is in 8 px cells.
                directgraphics.drawPixels(pixels, true, 0, tileSizes[tile - 1][1], tileX << 3, tileY << 3, tileSizes[tile - 1][1], tileSizes[tile - 1][0], 0, 4444);
            }

            mapStream.close();
            System.gc();
        }
        catch(Exception exception1) { }
    }
    /**
     * items[0] is the title and at most four options are visible; the grey bar grows with the
     * cursor, e.g. with 8 entries cursor 2 gives 3 * 64 / 7 = 27 px.
     */
    public void drawMenu(String[] items)
    {
        screenGraphics.setColor(200, 200, 200);
        screenGraphics.fillRect(97, 38, 2, (menuCursor + 1) * 64 / (items.length - 1));
        screenGraphics.setColor(255);
        screenGraphics.drawString(items[0], 45, 25, 0);
        // Rewrites entry 3 of the shared array, the label of the music option, before drawing.
        if(musicOn)
            items[3] = "音乐:  开";
        else
            items[3] = "音乐:  关";
        // Past cursor 3 the window scrolls so the cursor stays on the bottom row; cursor 5 shows
        // entries 3 to 6 with its text at y 87.
        if(menuCursor <= 3)
        {
            screenGraphics.drawRect(37, 40 + menuCursor * 15, 53, 15);
            for(int i = 0; i < 4; i++)
                screenGraphics.drawString(items[i + 1], 40, 27 + (i + 1) * 15, 0);

        } else
        {
            screenGraphics.drawRect(37, 85, 53, 15);
            for(int k = menuCursor - 3; k < 4 + (menuCursor - 3); k++)
                screenGraphics.drawString(items[k + 1], 40, 27 + ((k + 4) - menuCursor) * 15, 0);
        }
        screenGraphics.drawRect(29, 22, 70, 80);
        screenGraphics.drawLine(30, 38, 99, 38);
        screenGraphics.drawLine(96, 38, 96, 102);
    }
    /**
     * Pages hold 54 characters as 6 lines of 9, 12 px per character and 13 px per line. The page
     * count rounds up, e.g. 120 characters make 3 pages and page 1 gets a scroll bar of 80 * 2 / 3
     * = 53 px.
     */
    public void drawTextPage(String s, byte page)
    {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 16, 128, 112);
        int i = s.length() / 54;//每页54个字
        screenGraphics.setColor(200, 200, 200);
        if(s.length() % 54 != 0)
            i++;
        screenGraphics.fillRect(121, 22, 2, 80 * (page + 1) / i);
        screenGraphics.setColor(255);
        screenGraphics.drawRect(5, 21, 118, 80);
        screenGraphics.drawLine(120, 21, 120, 101);
        int line = 0;
        for(int j = page * 54; j < (page + 1) * 54; j++)
        {
            if(j % 9 == 0)
                line++;
            // Stops at the end of the text on a short last page.
            if(j > s.length() - 1)
                return;
            screenGraphics.drawChar(s.charAt(j), 7 + 12 * (j % 9), 22 + (line - 1) * 13, 0);
        }

    }
    /**
     * Lists every item with its count, greyed when zero, with a box on itemCursor; the bar on the
     * right grows as (cursor + 1) * 83 / item count.
     */
    public void drawInventory()
    {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 128, 128);
        screenGraphics.setColor(255);
        screenGraphics.drawRect(5, 8, 118, 98);
        screenGraphics.drawLine(5, 23, 123, 23);
        screenGraphics.drawLine(120, 23, 120, 106);
        screenGraphics.drawString(GameTexts.buttonLabels[5], 50, 10, 0);
        screenGraphics.setColor(200, 200, 200);
        screenGraphics.fillRect(121, 23, 2, (itemCursor + 1) * 83 / GameTexts.itemNames.length);
        screenGraphics.setColor(255);
        screenGraphics.drawRect(20, 27 + itemCursor * 15, 88, 15);
        for(int i = 0; i < GameTexts.itemNames.length; i++)
        {
            if(player.items[i] == 0)
                screenGraphics.setColor(200, 200, 200);
            else
                screenGraphics.setColor(255);
            screenGraphics.drawString(GameTexts.itemNames[i], 30, 29 + i * 15, 0);
            screenGraphics.drawString("X".concat(String.valueOf(player.items[i])), 92, 29 + i * 15, 0);
        }

    }
    /**
     * Full-screen pages reset the clip that the map draw narrowed to 108 rows.
     */
    public void drawHudByState()
    {
        switch(gameState)
        {
            case -106:
                screenGraphics.setClip(0, 0, 128, 128);
                // Intro text of the current chapter group.
                drawTextPage(GameTexts.levelIntros[maxChapterReached - 1], textOffset);
                screenGraphics.drawImage(menuBarImage, 0, 0, 0);
                drawSoftKeys(null, GameTexts.buttonLabels[1]);
                break;

            case -55:
            case -54://游戏操作说明界面
                screenGraphics.setClip(0, 0, 128, 128);
                if(gameState == -55)
                    drawTextPage(GameTexts.helpTexts[0], textOffset);
                else
                    drawTextPage(GameTexts.helpTexts[1], textOffset);
                screenGraphics.drawImage(menuBarImage, 0, 0, 0);
                drawSoftKeys(null, GameTexts.buttonLabels[1]);
                break;
            case 10:
                screenGraphics.setClip(0, 108, 128, 20);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 108, 128, 20);
                // The bar and icons are drawn once; clearing drawHud leaves them for paint() to
                // overwrite only the numbers.
                drawTiles(screenGraphics, hudImage, 0, 108, 128, 20, 0, 10);
                drawTiles(screenGraphics, heartIcon, 30, 112, 16, 16, 0, 15);
                drawTiles(screenGraphics, bulletIcon, 64, 112, 16, 16, 0, 7);
                drawHud = false;
                break;
            case 101: // 游戏菜单
                screenGraphics.setClip(0, 0, 128, 128);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 128, 128);
                drawMenu(GameTexts.mainMenuItems);
                drawSoftKeys(GameTexts.buttonLabels[3], null);
                break;
            case 102: // 道具栏
                screenGraphics.setClip(0, 0, 128, 128);
                drawInventory();
                drawSoftKeys(GameTexts.buttonLabels[1], GameTexts.buttonLabels[6]);
                break;
            default:
                break;
        }
    }
    /**
     * Yellow framed labels at the bottom-left and bottom-right; null skips a side.
     */
    public void drawSoftKeys(String left, String right)
    {
        screenGraphics.setFont(smallFont);
        if(left != null)
        {
            screenGraphics.setColor(0xffff00);
            screenGraphics.drawRect(0, 109, 28, 18);
            screenGraphics.drawString(left, 3, 112, 0);
        }
        if(right != null)
        {
            screenGraphics.setColor(0xffff00);
            screenGraphics.drawRect(99, 109, 28, 18);
            screenGraphics.drawString(right, 103, 112, 0);
        }
    }
    /**
     * Runs one frame of an effect and clears inTransition when it is done: 0 ends at once, 1
     * blacks the screen, 2 fades flashColor, 3 flickers red, 4 lowers wipeStep, 5 and 7 grow black
     * squares over a 16 px grid (7 then enters level triggerTile), and 6 pans the camera.
     */
    public void updateEffect(byte effect)
    {
        switch(effect)
        {
            case 0:
                inTransition = false;
                break;

            case 1:
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 128, 128);
                inTransition = false;
                // Setting frameCounter to 35 makes drawScript's next 20-frame step fall on 40,
                // five frames later.
                frameCounter = 35;
                break;

            case 2:
                clearScreen();
                directGraphics.setARGBColor(flashColor);//颜色淡化
                screenGraphics.fillRect(0, 0, 128, 128);
                // Each frame draws flashColor over black and lowers its alpha byte by 0x10 until
                // the byte is zero.
                if((flashColor & 0xff000000) != 0)
                {
                    flashColor -= 0x10000000;
                    if((flashColor & 0xff000000) == 0)
                        inTransition = false;
                }
                break;

            case 3: // 闪烁
                // fadeStep 6 down to 0 gives seven frames alternating strong (0xc0) and weak
                // (0x40) red; the eighth call ends the effect and resets the counter.
                if(fadeStep >= 0)
                {
                    if(frameCounter % 2 == 0)
                    {
                        clearScreen();
                        directGraphics.setARGBColor(0xc0ff0000);
                        screenGraphics.fillRect(0, 0, 128, 128);
                    } else
                    {
                        clearScreen();
                        directGraphics.setARGBColor(0x40ff0000);
                        screenGraphics.fillRect(0, 0, 128, 128);
                    }
                    fadeStep--;
                    break;
                }
                inTransition = false;
                fadeStep = 6;
                break;
            case 4:
                if(wipeStep != 0)
                    wipeStep -= 8;
                break;

            case 5:
                screenGraphics.setColor(0);
                // Sizes 1 to 17 over 16 px cells: at 17 each square covers its cell, so the screen
                // is black after 17 frames. A start from -10 first fills nothing, since a
                // rectangle of negative size draws nothing.
                if(wipeStep < 17)
                {
                    wipeStep++;
                    for(int i = 0; i < 8; i++)
                    {
                        for(int j = 0; j < 8; j++)
                            screenGraphics.fillRect(j * 16, i * 16, wipeStep, wipeStep);
                    }
                    break;
                }
                wipeStep = 0;
                inTransition = false;
                break;

            case 6: // 镜头移动
                // Pans every fourth frame while frameCounter is at most moveSteps * 4, counting
                // from startStory's reset to 1; '#623' pans on frames 4, 8 and 12.
                if(frameCounter % 4 == 0)
                {
                    if(frameCounter <= moveSteps * 4)
                    {
                        screenGraphics.setColor(255, 255, 255);
                        screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                        cameraX += moveDx;
                        cameraY += moveDy;
                        screenGraphics.drawImage(levelImage, cameraX, cameraY, 0);
                        player.render();
                        break;
                    }
                    inTransition = false;
                }
                break;

            case 7: // 转场后进入目标关卡
                screenGraphics.setColor(0);
                if(wipeStep < 17)
                {
                    wipeStep++;
                    for(int k = 0; k < 8; k++)
                    {
                        for(int l = 0; l < 8; l++)
                            screenGraphics.fillRect(l * 16, k * 16, wipeStep, wipeStep);
                    }
                    break;
                }
                // Leaves wipeStep at -10 before loading; enterLevel then clears inTransition.
                wipeStep = -10;
                drawLoading(20);
                enterLevel(triggerTile);
                break;
            default:
                break;
        }
    }
    public void clearScreen()
    {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 128, 128);
    }
    /**
     * Game loop: in normal play it updates visible enemies, applies floor damage, checks and
     * resolves the puzzle, then, while repaintNeeded, repeats a held key, repaints synchronously
     * and counts the frame. Each pass takes at least 95 ms, spent in Thread.yield, so at most
     * about ten passes run per second.
     */
    public void run()
    {
        frameCounter = 0;
        ticks = 0;
        while(running)
        {
            long frameStart = System.currentTimeMillis();
            if(screenState == 100 && !inTransition && !storyPlaying && gameState == 10)
            {
                for(int i = 0; i < enemyCount; i++)
                    if(enemies[i].visible)
                        enemies[i].update();
                // Standing on a 127 cell costs 3 health per loop pass and sets the player
                // flashing.
                if(tileAt(Player.playerX - cameraX, Player.playerY + 8 - cameraY) == 127)
                {
                    player.health -= 3;
                    player.flashing = true;
                }

                // Any kind-7 sprite in the list marks the puzzle solved.
                for(int j = spriteCount - 1; j >= 0; j--)
                {
                    if(sprites[j].kind == 7)
                    {
                        puzzleSolved = true;
                        break;
                    }
                }

                for(int k = 0; k < spriteCount; k++)
                    if(sprites[k].active)
                        sprites[k].animate();

                // On levels above 16, standing on a target point also solves it; on level 24, once
                // its own torch (index 7) is lit, the first kind-24 lamp switches on.
                if(currentLevel > 16)
                {
                    for(int j1 = 0; targetPoints[j1] != -1; j1 += 2)
                        if(Player.playerX - cameraX >> 3 == targetPoints[j1] && Player.playerY - cameraY + 8 >> 3 == targetPoints[j1 + 1])
                        {
                            puzzleSolved = true;
                            break;
                        }

                    if(currentLevel == 24 && torchesLit[7])
                    {
                        for(int i2 = 0; i2 < spriteCount; i2++)
                        {
                            if(sprites[i2].kind == 24)
                            {
                                sprites[i2].active = true;
                                break;
                            }
                        }
                    }
                }
                if(puzzleSolved)
                {
                    // Runs once per solve: the nearest door is opened if its counter is 0, each
                    // active spike or laser is switched off after paintArea with value 1 over its
                    // extent, and the level is marked solved.
                    if(!levelSolved[currentLevel])
                    {
                        chooseNearestDoor();
                        byte door = doorIds[3];
                        if(door != -1 && sprites[door].counter == 0)
                        {
                            sprites[door].active = true;
                            playSound(4);
                        }
                        for(int l1 = 0; l1 < spriteCount; l1++)
                            if(sprites[l1].active)
                                if(sprites[l1].kind == 8)
                                {
                                    sprites[l1].counter = 0;
                                    sprites[l1].paintArea(sprites[l1].x, sprites[l1].y, 2, 2, (byte)1);
                                    sprites[l1].toggled = false;
                                    sprites[l1].active = false;
                                } else
                                if(sprites[l1].kind == 9)
                                {
                                    sprites[l1].paintArea(sprites[l1].x, sprites[l1].y + 8, 1, sprites[l1].params[3], (byte)1);
                                    sprites[l1].active = false;
                                } else
                                if(sprites[l1].kind == 11)
                                {
                                    sprites[l1].paintArea(sprites[l1].x, sprites[l1].y, sprites[l1].params[3], 1, (byte)1);
                                    sprites[l1].active = false;
                                } else
                                if(sprites[l1].kind == 10)
                                {
                                    sprites[l1].paintArea(sprites[l1].x + 8 - (sprites[l1].params[3] << 3), sprites[l1].y, sprites[l1].params[3], 1, (byte)1);
                                    sprites[l1].active = false;
                                }

                        levelSolved[currentLevel] = true;
                    }
                } else
                if(cheatProgress != 11)
                {
                    if(doorIds[3] != -1 && sprites[doorIds[3]].counter == Hazard.MAX_COUNTER)
                    {
                        sprites[doorIds[3]].active = true;
                        sprites[doorIds[3]].params[1] = 0;
                    }
                    for(int i1 = spriteCount - 1; i1 >= 0; i1--)
                        if(!sprites[i1].active && sprites[i1].kind >= 8 && sprites[i1].kind <= 11)
                            sprites[i1].active = true;

                    levelSolved[currentLevel] = false;
                }
            }
            if(repaintNeeded)
            {
                // Auto-repeat: holdFrames 0 and 1 only count, so repeated moves start on the third
                // pass, about 285 ms after the press.
                if(keyHeld)
                {
                    if(holdFrames > 1)
                        movePlayer(heldKey);
                    holdFrames++;
                }
                repaint();
                serviceRepaints();
                frameCounter++;
                ticks++;
            }
            // Busy-waits with yield until 95 ms have passed since the pass began, capping the rate
            // at about 10.5 passes a second.
            while(System.currentTimeMillis() - frameStart < 95L)
                Thread.yield();
        }
    }
    /**
     * Picks, among door slots 0 to 2 up to the first -1, the door closest to the player by
     * Manhattan distance and stores its sprite index in slot 3; with no doors it returns at once.
     */
    public static void chooseNearestDoor()
    {
        if(doorIds[0] == -1)
            return;
        byte nearest = 0;
        // Starts above any distance these coordinates can produce.
        int i = 65536;
        for(byte b = 0; doorIds[b] != -1 && b < 3; b++)
        {
            int j = distanceToPlayer(sprites[doorIds[b]].x, sprites[doorIds[b]].y, player);
            if(j < i)
            {
                i = j;
                nearest = b;
            }
        }
        doorIds[3] = doorIds[nearest];
    }
    /**
     * Manhattan distance in level pixels; the player's screen position is converted by subtracting
     * the camera.
     */
    public static int distanceToPlayer(int x, int y, Player player1)
    {
        return Math.abs(x - (Player.playerX - cameraX)) + Math.abs(y - (Player.playerY - cameraY));
    }
    /**
     * Releasing a key in a level stops auto-repeat, except during a transition.
     */
    protected final void keyReleased(int keyCode)
    {
        switch(screenState)
        {
            case 100:
                if(running && !inTransition)
                {
                    keyHeld = false;
                    holdFrames = 0;
                    heldKey = 0;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Dispatches on screenState, then on subState or gameState; in a level, keys not consumed in
     * normal play fall through to the move at the end.
     */
    protected final void keyPressed(int keyCode)
    {
        switch(screenState)
        {
            case 10:
                // The sequence 1,1,1,8 on the splash raises cheatProgress to 4 without advancing
                // the splash; any other key jumps to the last splash stage, and a key pressed at
                // that stage opens the main menu.
                if(keyCode == KEY_NUM1 && cheatProgress <= 2)
                {
                    cheatProgress++;
                    break;
                }
                if(keyCode == KEY_NUM8 && cheatProgress == 3)
                {
                    cheatProgress++;
                    break;
                }
                if(loadStage < 4)
                {
                    loadStage = 4;
                    drawSplash();
                    frameCounter = 1;
                    break;
                }
                screenState = 40;
                subState = 10;
                loadPalette("/x.pl");
                drawMenuBar();
                break;
            case 40:
                switch(subState)
                {
                    case -55:
                    case -54:
                    case -53:
                        // Right soft key returns to the option list; up and down page through the
                        // text, clamped to length / 54.
                        if(keyCode == -7)
                        {
                            subState = 20;
                            textOffset = 0;
                        } else
                        if(keyCode == -1 || keyCode == KEY_NUM2)
                        {
                            if(--textOffset < 0)
                                textOffset = 0;
                        }
                        else if(keyCode == -2 || keyCode == KEY_NUM8)
                        {
                            if(subState == -55)
                            {
                                if(++textOffset > GameTexts.helpTexts[0].length() / 54)
                                    textOffset = (byte)(GameTexts.helpTexts[0].length() / 54);
                            } else
                            if(subState == -54)
                            {
                                if(++textOffset > GameTexts.helpTexts[1].length() / 54)
                                    textOffset = (byte)(GameTexts.helpTexts[1].length() / 54);
                            } else if(++textOffset > GameTexts.briefingTexts[0].length() / 54)
                            {
                                textOffset = (byte)(GameTexts.briefingTexts[0].length() / 54);
                            }
                        }
                        break;
                    case 10:
                        // Left soft key leaves the opening briefing for the options.
                        if(keyCode == -6)
                        {
                            subState = 20;
                            textOffset = 0;
                        } else
                        if(keyCode == -1 || keyCode == KEY_NUM2)
                        {
                            if(--textOffset < 0)
                                textOffset = 0;
                        } else
                        if(keyCode == -2 || keyCode == KEY_NUM8)
                        {
                            if(++textOffset > GameTexts.briefingTexts[0].length() / 54)
                                textOffset = (byte)(GameTexts.briefingTexts[0].length() / 54);
                        }
                        break;
                    case 20:
                        switch(keyCode)
                        {
                            case -6:
                                // Options by cursor: 0 new game from level 1, 1 level select, 2
                                // music, 3 briefing, 4 and 5 help pages, 6 quit. Starting a game
                                // drops titleImage, which the menus do not use.
                                switch(menuCursor)
                                {
                                    case 0:
                                        titleImage = null;
                                        System.gc();
                                        loadLevel((byte)1);
                                        break;
                                    case 1:
                                        subState = 120;
                                        break;
                                    case 2:
                                        musicOn = !musicOn;
                                        break;
                                    case 3:
                                        subState = -53;
                                        break;
                                    case 4:
                                        subState = -55;
                                        break;
                                    case 5:
                                        subState = -54;
                                        break;
                                    case 6:
                                        exitGame();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case KEY_NUM8:
                                // The cursor runs 0 to length - 2 because entry 0 is the title.
                                if(menuCursor < GameTexts.mainMenuItems.length - 2)
                                    menuCursor++;
                                else
                                    menuCursor = (byte)(GameTexts.mainMenuItems.length - 2);
                                break;
                            case -1:
                            case KEY_NUM2:
                                if(menuCursor > 0)
                                    menuCursor--;
                                else
                                    menuCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 120: // 选关
                        switch(keyCode)
                        {
                            case -7:
                                subState = 20;
                                break;
                            case -6:
                                if(titleImage != null)
                                {
                                    titleImage = null;
                                    System.gc();
                                }
                                // Chapters 1, 2 and 3 start at levels 1, 9 and 17, and only
                                // unlocked ones load.
                                switch(levelCursor)
                                {
                                    case 1:
                                        if(maxChapterReached >= levelCursor)
                                            loadLevel((byte)1);
                                        break;
                                    case 2:
                                        if(maxChapterReached >= levelCursor)
                                            loadLevel((byte)9);
                                        break;
                                    case 3:
                                        if(maxChapterReached >= levelCursor)
                                            loadLevel((byte)17);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case KEY_NUM8:
                                if(++levelCursor > GameTexts.levelNames.length - 1)
                                    levelCursor = (byte)(GameTexts.levelNames.length - 1);
                                break;
                            case -1:
                            case KEY_NUM2:
                                if(--levelCursor < 1)
                                    levelCursor = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // From the credits, the right soft key saves and opens level select.
            case 97:
                if(keyCode == -7)
                {
                    saveProgress();
                    screenState = 40;
                    subState = 120;
                }
                break;
            case 98:
                if(keyCode == -7)
                {
                    // From the results screen, levels below 24 save and return to level select;
                    // after level 24 the credits start with clip 3.
                    if(currentLevel < 24)
                    {
                        saveProgress();
                        screenState = 40;
                        subState = 120;
                        break;
                    }
                    screenState = 97;
                    playSound(3);
                }
                break;
            case 100:
                switch(gameState)
                {
                    // Right soft key leaves the chapter intro text for the pause menu.
                    case -106:
                        if(keyCode == -7)
                        {
                            gameState = 101;
                            textOffset = 0;
                        }
                        break;
                    case -55:
                    case -54:
                    case -53:
                        if(keyCode == -7)
                        {
                            gameState = 101;
                            textOffset = 0;
                        } else
                        if(keyCode == -1 || keyCode == KEY_NUM2)
                        {
                            if(--textOffset < 0)
                                textOffset = 0;
                        } else
                        if(keyCode == -2 || keyCode == KEY_NUM8)
                        {
                            // Paging down moves only the two help pages.
                            if(gameState == -55)
                            {
                                if(++textOffset > GameTexts.helpTexts[0].length() / 54)
                                    textOffset = (byte)(GameTexts.helpTexts[0].length() / 54);
                            } else if(gameState == -54)
                            {
                                if(++textOffset > GameTexts.helpTexts[1].length() / 54)
                                    textOffset = (byte)(GameTexts.helpTexts[1].length() / 54);
                            }
                        }
                        break;
                    case 10:
                        // Normal play: right soft key opens the items, left the pause menu, and 5
                        // interacts or fires; other keys fall through to the move at the end.
                        if(!storyPlaying && !inTransition)
                        {
                            switch(keyCode)
                            {
                                case -7: //右软键  进入道具栏
                                    drawHud = true;
                                    gameState = 102;
                                    break;
                                case -6: //左软键  进入游戏菜单
                                    drawHud = true;
                                    gameState = 101;
                                    break;
                                case KEY_NUM5://5号键   主角与环境互动
                                {
                                    // Level 24 altar: pressing 5 at level x 176 with y 120 to 136
                                    // opens the nearest closed door when exactly six torches are
                                    // lit, otherwise a message gives how many remain, e.g. 4 lit
                                    // reports 2. Setting cheatProgress to 11 keeps run() from
                                    // closing the door again.
                                    if(currentLevel == 24 && Player.playerX - cameraX == 176 && Player.playerY - cameraY >= 120 && Player.playerY - cameraY <= 136)
                                    {
                                        byte litCount = 0;
                                        for(int l = 0; l < torchesLit.length; l++)
                                            if(torchesLit[l])
                                                litCount++;
                                        if(litCount == 6)
                                        {
                                            cheatProgress = 11;
                                            chooseNearestDoor();
                                            byte door = doorIds[3];
                                            if(door != -1 && sprites[door].counter == 0)
                                            {
                                                sprites[door].active = true;
                                                playSound(4);
                                            }
                                        } else
                                        {
                                            showMessage("还有" + (6 - litCount) + "个火炬没有点燃");
                                        }
                                        return;
                                    }
                                    int j1 = 0;
                                    while(j1 < spriteCount)
                                    {
                                        // Doors: for kinds 100 and 103 the player must be 16 px
                                        // below the door's top at its x or x + 8; for 101 and 102,
                                        // 8 px left of it and 16 or 24 px below its top. Kinds 100
                                        // and 102 open; 103 and 101 only show the statue message,
                                        // except kind 103 on level 8, which starts script 1. Any
                                        // door match returns before the shot code.
                                        if(sprites[j1].kind != 100 && sprites[j1].kind != 103 || sprites[j1].x != Player.playerX - cameraX && sprites[j1].x + 8 != Player.playerX - cameraX || sprites[j1].y + 16 != Player.playerY - cameraY)
                                        {
                                            if(sprites[j1].kind != 102 && sprites[j1].kind != 101 || sprites[j1].x - 8 != Player.playerX - cameraX || sprites[j1].y + 24 != Player.playerY - cameraY && sprites[j1].y + 16 != Player.playerY - cameraY)
                                            {
                                                j1++;
                                                continue;
                                            }
                                            if(sprites[j1].kind == 102)
                                            {
                                                sprites[j1].active = true;
                                            } else
                                            {
                                                showMessage("石像到位，门将打开…");
                                            }
                                            return;
                                        }
                                        if(sprites[j1].kind == 100)
                                        {
                                            sprites[j1].active = true;
                                        } else if(currentLevel == 8)
                                        {
                                            startStory((byte)1);
                                        } else
                                        {
                                            showMessage("石像到位，门将打开…");
                                        }
                                        return;
                                    }

                                    // One arrow at a time; each facing offers three auto-aim
                                    // boxes, the facing and its two diagonals, e.g. up tries boxes
                                    // 7, 1 and 0.
                                    if(player.ammo > 0 && !arrowActive)
                                    {
                                        byte[] directionSet = new byte[3];
                                        switch(player.dirIndex)
                                        {
                                            case 1:
                                                directionSet[0] = 7;
                                                directionSet[1] = 1;
                                                directionSet[2] = 0;
                                                fireArrow(directionSet);
                                                break;
                                            case 2:
                                                directionSet[0] = 5;
                                                directionSet[1] = 3;
                                                directionSet[2] = 4;
                                                fireArrow(directionSet);
                                                break;
                                            case 3:
                                                directionSet[0] = 5;
                                                directionSet[1] = 7;
                                                directionSet[2] = 6;
                                                fireArrow(directionSet);
                                                break;
                                            case 4:
                                                directionSet[0] = 1;
                                                directionSet[1] = 3;
                                                directionSet[2] = 2;
                                                fireArrow(directionSet);
                                                break;
                                            default:
                                                break;
                                        }
                                        // Shots count toward the ratio whether or not an enemy was
                                        // aimed at.
                                        shotCount++;
                                        player.ammo--;
                                        playSound(0);
                                    }
                                    return;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        // During a dialogue or effect, once a '&' choice is showing, the soft keys
                        // act on it.
                        if(!promptVisible)
                        {
                            switch(keyCode)
                            {
                                case -7:
                                    switch(rightChoice)
                                    {
                                        case 2:
                                            exitGame();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case -6:
                                    switch(leftChoice)
                                    {
                                        case 7:
                                            screenState = 40;
                                            drawHud = true;
                                            // Reload through loadLevel with a full reset: levels
                                            // above 16 restart from 17, others from the current
                                            // level.
                                            loadLevel(currentLevel > 16 ? (byte)17 : currentLevel);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Key 5 skips a dialogue unless the player is at 1 health, as after death,
                        // or the level is 8, 16 or 24.
                        if(storyPlaying && !inTransition && player.health > 1 && keyCode == KEY_NUM5 && currentLevel != 8 && currentLevel != 16 && currentLevel != 24)
                        {
                            textPos = 0;
                            storyPlaying = false;
                            drawHud = true;
                        }
                        break;
                    case 101: // 菜单操作
                        switch(keyCode)
                        {
                            case -6:
                                // Pause menu: 0 leaves for level select, returning before the move
                                // code; 1 resumes, and the rest mirror the main menu.
                                switch(menuCursor)
                                {
                                    case 0:
                                        screenState = 40;
                                        subState = 120;
                                        return;
                                    case 1:
                                        gameState = 10;
                                        break;
                                    case 2:
                                        musicOn = !musicOn;
                                        break;
                                    case 3:
                                        gameState = -106;
                                        break;
                                    case 4:
                                        gameState = -55;
                                        break;
                                    case 5:
                                        gameState = -54;
                                        break;
                                    case 6:
                                        exitGame();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case KEY_NUM8:
                                if(menuCursor < GameTexts.mainMenuItems.length - 2)
                                    menuCursor++;
                                else
                                    menuCursor = (byte)(GameTexts.mainMenuItems.length - 2);
                                break;
                            case -1:
                            case KEY_NUM2:
                                if(menuCursor > 0)
                                    menuCursor--;
                                else
                                    menuCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 102: // 道具栏软键
                        switch(keyCode)
                        {
                            case -7:
                                // Using an item with a count above zero: 0 restores 25 health and
                                // 1 adds 10 ammo, each capped at 99 and costing 400 and 250 score;
                                // e.g. health 80 becomes 99.
                                if(player.items[itemCursor] > 0)
                                    switch(itemCursor)
                                    {
                                        case 0:
                                            player.items[itemCursor]--;
                                            score -= 400;
                                            if(player.health + 25 < 99)
                                                player.health += 25;
                                            else
                                                player.health = 99;
                                            break;

                                        case 1:
                                            player.items[itemCursor]--;
                                            score -= 250;
                                            if(player.ammo + 10 < 99)
                                                player.ammo += 10;
                                            else
                                                player.ammo = 99;
                                            break;

                                        // Matches light the first kind-13 torch of the level, only
                                        // from the spot in front of it for the current facing; an
                                        // already lit torch keeps the match and shows a message.
                                        case 2: // 火柴
                                        {
                                            byte torch = -1;
                                            for(byte s = 0; s < spriteCount; s++)
                                                if(sprites[s].kind == 13)//火炬
                                                {
                                                    torch = s;
                                                    break;
                                                }

                                            if(torch == -1)
                                            {
                                                showMessage("这里无法使用……");
                                                break;
                                            }
                                            switch(player.dirIndex)
                                            {
                                                case 1:
                                                    // Facing up: the player's x equals the torch's x or
                                                    // x + 8, and the torch's y is 0 to 16 px above the
                                                    // player's.
                                                    if((Player.playerX - cameraX == sprites[torch].x || Player.playerX - cameraX == sprites[torch].x + 8) && sprites[torch].y - (Player.playerY - cameraY) >= -16 && sprites[torch].y - (Player.playerY - cameraY) <= 0)
                                                    {
                                                        if(sprites[torch].active)
                                                        {
                                                            showMessage("请不要浪费火柴……");
                                                            break;
                                                        }
                                                        lightTorch(torch);
                                                        player.items[itemCursor]--;
                                                    } else
                                                    {
                                                        showMessage("这里无法使用……");
                                                    }
                                                    break;
                                                case 2:
                                                    // Facing down: same columns, with the torch 0 to 8
                                                    // px below.
                                                    if((Player.playerX - cameraX == sprites[torch].x || Player.playerX - cameraX == sprites[torch].x + 8) && sprites[torch].y - (Player.playerY - cameraY) >= 0 && sprites[torch].y - (Player.playerY - cameraY) <= 8)
                                                    {
                                                        if(sprites[torch].active)
                                                        {
                                                            showMessage("请不要浪费火柴……");
                                                            break;
                                                        }
                                                        lightTorch(torch);
                                                        player.items[itemCursor]--;
                                                    } else
                                                    {
                                                        showMessage("这里无法使用……");
                                                    }
                                                    break;
                                                case 3:
                                                    // Facing left: the player is 16 px right of the
                                                    // torch's x, at its y or 8 px below it.
                                                    if(Player.playerX - cameraX == sprites[torch].x + 16 && (sprites[torch].y - (Player.playerY - cameraY) == 0 || sprites[torch].y - (Player.playerY - cameraY) == -8))
                                                    {
                                                        if(sprites[torch].active)
                                                        {
                                                            showMessage("请不要浪费火柴……");
                                                            break;
                                                        }
                                                        lightTorch(torch);
                                                        player.items[itemCursor]--;
                                                    } else
                                                    {
                                                        showMessage("这里无法使用……");
                                                    }
                                                    break;
                                                case 4:
                                                    // Facing right: the player is 8 px left of the
                                                    // torch, on the same rows.
                                                    if(Player.playerX - cameraX == sprites[torch].x - 8 && (sprites[torch].y - (Player.playerY - cameraY) == 0 || sprites[torch].y - (Player.playerY - cameraY) == -8))
                                                    {
                                                        if(sprites[torch].active)
                                                        {
                                                            showMessage("请不要浪费火柴……");
                                                            break;
                                                        }
                                                        lightTorch(torch);
                                                        player.items[itemCursor]--;
                                                    } else
                                                    {
                                                        showMessage("这里无法使用……");
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }

                                        // Statue reset: uses one item, moves each statue back to
                                        // its recorded start with its blocking cell, and restores
                                        // the player and camera saved at level entry.
                                        case 3: // 石像复位
                                            if(statueIds[0] == -1)
                                            {
                                                showMessage("没有石像，无法使用…");
                                                break;
                                            }
                                            player.items[itemCursor]--;
                                            for(int j = 0; statueIds[j] != -1; j++)
                                            {
                                                setTile(sprites[statueIds[j]].x >> 3, sprites[statueIds[j]].y + 8 >> 3, (byte)1);
                                                sprites[statueIds[j]].x = statueStarts[j * 2];
                                                sprites[statueIds[j]].y = statueStarts[j * 2 + 1];
                                                setTile(sprites[statueIds[j]].x >> 3, sprites[statueIds[j]].y + 8 >> 3, (byte)0);
                                            }
                                            Player.playerX = savedPlayerState[0];
                                            Player.playerY = savedPlayerState[1];
                                            player.dirIndex = (byte)savedPlayerState[2];
                                            player.walkFrame = walkFrames[player.dirIndex - 1][0];
                                            cameraX = savedPlayerState[3];
                                            cameraY = savedPlayerState[4];
                                            showMessage("萨卡拉古墓的召唤……");
                                            gameState = 10;
                                            break;
                                        default:
                                            break;
                                    }
                                break;
                            case -6:
                                gameState = 10;
                                break;
                            case -2:
                            case KEY_NUM8:
                                if(itemCursor < GameTexts.itemNames.length - 1)
                                    itemCursor++;
                                else
                                    itemCursor = (byte)(GameTexts.itemNames.length - 1);
                                break;
                            case -1:
                            case KEY_NUM2:
                                if(itemCursor > 0)
                                    itemCursor--;
                                else
                                    itemCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // After any key in play, with no key already held, movement starts at once and
                // auto-repeat begins; keys that moved gameState away from 10, and the paths of key
                // 5 that return, do not move.
                if(running && !storyPlaying && !inTransition && gameState == 10 && !keyHeld)
                {
                    keyHeld = true;
                    holdFrames = 0;
                    heldKey = keyCode;
                    movePlayer(keyCode);
                }
                break;
            default:
                break;
        }
    }
    /**
     * One flag per level 17 to 24, so each of those levels has one torch state.
     */
    public final void lightTorch(byte torch)
    {
        sprites[torch].active = true;
        gameState = 10;
        torchesLit[currentLevel - 17] = true;
    }
    /**
     * Replaces the HUD strip with s until paint() times it out.
     */
    public void showMessage(String s)
    {
        messagePending = true;
        drawHud = false;
        messageTimer = 0;
        message = s;
    }
    /**
     * One step of movement for a key. The cell under the player's feet is checked before moving,
     * so stepping onto a trigger takes effect on the next movePlayer call. Each direction then
     * checks enemies, blocking cells and statues, and either moves the player on screen or scrolls
     * the camera by 8 px.
     */
    private void movePlayer(int keyCode)
    {
        repaintNeeded = false;
        if(!inTransition && !storyPlaying)
        {
            triggerTile = tileAt(Player.playerX - cameraX, Player.playerY - cameraY + 8);
            // Example: tile 5 starts wipe effect 7, which then enters level 5; tile 78 starts
            // script 6 through triggerStory. Holding is cancelled so the trigger fires once.
            if(triggerTile > 1 && triggerTile != 127)
            {
                repaintNeeded = true;
                if(triggerTile < 70)
                {
                    inTransition = true;
                    effectId = 7;
                } else
                {
                    triggerStory(triggerTile);
                }
                keyHeld = false;
                holdFrames = 0;
                heldKey = 0;
                return;
            }
            switch(keyCode)
            {
                case -4:
                case KEY_NUM6: // 右
                    // Turning resets the frame to the first of the new facing only if the current
                    // frame belongs to another facing.
                    player.dirIndex = 4;
                    if(player.walkFrame < 9 || player.walkFrame > 11)
                        player.walkFrame = 9;
                    // A visible enemy 0 to 12 px to the right, on the player's row or 8 px lower,
                    // refuses the step.
                    for(int k = 0; k < enemyCount; k++)
                    {
                        if(enemies[k].visible && enemies[k].posX - (Player.playerX - cameraX) <= 12 && enemies[k].posX - (Player.playerX - cameraX) >= 0
                                && (enemies[k].posY - (Player.playerY - cameraY) == 0 || enemies[k].posY - (Player.playerY - cameraY) == 8))
                        {
                            repaintNeeded = true;
                            return;
                        }
                    }
                    // A blocking cell ahead at foot level may be a statue: pushStoneRight moves it
                    // or the step is refused.
                    if(tileAt(Player.playerX - cameraX + 8, Player.playerY - cameraY + 8) == 0)
                    {
                        if(!pushStoneRight())
                        {
                            repaintNeeded = true;
                            repaint();
                            return;
                        }
                    } else if(tileAt(Player.playerX - cameraX + 8, Player.playerY - cameraY + 16) == 0)
                    {
                        // A blocking cell a row lower counts only when a statue sits 8 px below
                        // the player's row in the next column.
                        for(int k = 0; statueIds[k] != -1; k++)
                        {
                            if(Player.playerX - cameraX + 8 == sprites[statueIds[k]].x && Player.playerY - cameraY == sprites[statueIds[k]].y - 8)
                            {
                                repaintNeeded = true;
                                repaint();
                                return;
                            }
                        }
                    }
                    // The player moves on screen up to x 64 while the camera can still scroll, the
                    // camera scrolls from 0 to -64, then the player moves on to x 120; e.g. player
                    // x 64 with camera -16 scrolls the camera to -24.
                    if(Player.playerX < 64 && cameraX > -64 || Player.playerX < 120 && cameraX == -64)
                    {
                        cameraScrolled = false;
                        Player.playerX += 8;
                    } else if(Player.playerX >= 64 && cameraX > -64)
                    {
                        cameraScrolled = true;
                        cameraX -= 8;
                    }
                    // Items are collected and the walk frame flipped after every step that is not
                    // refused.
                    pickupItem();
                    animateWalk(player.dirIndex);
                    break;
                case -3:
                case KEY_NUM4: // 左
                    player.dirIndex = 3;
                    if(player.walkFrame < 6 || player.walkFrame > 8)
                        player.walkFrame = 6;
                    // Leftward mirror: push or refuse at a blocking cell, the same statue check,
                    // then enemies 0 to 12 px to the left.
                    if(tileAt(Player.playerX - cameraX - 8, Player.playerY - cameraY + 8) == 0)
                    {
                        if(!pushStoneLeft())
                        {
                            repaintNeeded = true;
                            repaint();
                            return;
                        }
                    } else if(tileAt(Player.playerX - cameraX - 8, Player.playerY - cameraY + 16) == 0)
                    {
                        for(int k = 0; statueIds[k] != -1; k++)
                        {
                            if(Player.playerX - cameraX == sprites[statueIds[k]].x + sprites[statueIds[k]].width
                                    && Player.playerY - cameraY == sprites[statueIds[k]].y - 8)
                            {
                                repaintNeeded = true;
                                repaint();
                                return;
                            }
                        }
                    }
                    for(int k = 0; k < enemyCount; k++)
                    {
                        if(enemies[k].visible && Player.playerX - cameraX - enemies[k].posX <= 12 && Player.playerX - cameraX - enemies[k].posX >= 0
                                && (enemies[k].posY - (Player.playerY - cameraY) == 0 || enemies[k].posY - (Player.playerY - cameraY) == 8))
                        {
                            repaintNeeded = true;
                            return;
                        }
                    }
                    // Moves on screen while x is above 64 with camera room, or anywhere with the
                    // camera at 0; otherwise scrolls the camera back toward 0.
                    if(Player.playerX > 64 && cameraX < 0 || Player.playerX > 0 && cameraX == 0)
                    {
                        Player.playerX -= 8;
                    } else if(Player.playerX <= 64 && cameraX < 0)
                    {
                        cameraX += 8;
                    }
                    pickupItem();
                    animateWalk(player.dirIndex);
                    break;
                case -2:
                case KEY_NUM8: // 下
                    player.dirIndex = 2;
                    if(player.walkFrame < 3 || player.walkFrame > 5)
                        player.walkFrame = 3;
                    // A blocking cell at y + 16 always refuses; one at y + 24 is a statue to push,
                    // and pushStoneDown returns true when no statue is there.
                    if(tileAt(Player.playerX - cameraX, Player.playerY - cameraY + 16) == 0)
                    {
                        repaintNeeded = true;
                        repaint();
                        return;
                    }
                    if(tileAt(Player.playerX - cameraX, Player.playerY - cameraY + 24) == 0 && !pushStoneDown())
                    {
                        repaintNeeded = true;
                        repaint();
                        return;
                    }
                    // An enemy in the same column 0 to 16 px below refuses the step.
                    for(int k = 0; k < enemyCount; k++)
                    {
                        if(enemies[k].visible && enemies[k].posX == Player.playerX - cameraX && enemies[k].posY - (Player.playerY - cameraY) <= 16
                                && enemies[k].posY - (Player.playerY - cameraY) >= 0)
                        {
                            repaintNeeded = true;
                            return;
                        }
                    }
                    // The player moves until y 64 while the camera is above -80, and on to y 96
                    // once it is at -80; at y 64 or 72 the camera scrolls while it is at or above
                    // -88.
                    if(Player.playerY < 64 && cameraY > -80 || Player.playerY < 96 && cameraY == -80)
                    {
                        Player.playerY += 8;
                    } else if(Player.playerY >= 64 && Player.playerY <= 72 && cameraY >= -88)
                    {
                        cameraY -= 8;
                    }
                    pickupItem();
                    animateWalk(player.dirIndex);
                    break;
                case -1:
                case KEY_NUM2: // 上
                    player.dirIndex = 1;
                    if(player.walkFrame < 0 || player.walkFrame > 2)
                        player.walkFrame = 0;
                    // A blocking cell at the player's own y may be a statue to push; an enemy in
                    // the same column 0 to 8 px above refuses the step.
                    if(tileAt(Player.playerX - cameraX, Player.playerY - cameraY) == 0 && !pushStoneUp())
                    {
                        repaintNeeded = true;
                        repaint();
                        return;
                    }
                    for(int k = 0; k < enemyCount; k++)
                    {
                        if(enemies[k].visible && enemies[k].posX == Player.playerX - cameraX && Player.playerY - cameraY - enemies[k].posY <= 8
                                && Player.playerY - cameraY - enemies[k].posY >= 0)
                        {
                            repaintNeeded = true;
                            return;
                        }
                    }
                    if(Player.playerY > 64 && cameraY < 0 || Player.playerY > 0 && cameraY == 0)
                    {
                        Player.playerY -= 8;
                    } else if(Player.playerY <= 64 && cameraY < 0)
                    {
                        cameraY += 8;
                    }
                    pickupItem();
                    animateWalk(player.dirIndex);
                    break;
                // Key 1 raises cheatProgress; reaching 11 opens the nearest closed door with a
                // message. Key 9 switches the counter between 9 and 12, so 9, 1, 1 reaches 11.
                case KEY_NUM1:
                    cheatProgress++;
                    if(cheatProgress == 11)
                    {
                        showMessage("芝麻开门……");
                        chooseNearestDoor();
                        byte door = doorIds[3];
                        if(door != -1 && sprites[door].counter == 0)
                        {
                            sprites[door].active = true;
                            playSound(4);
                        }
                    }
                    break;
                case KEY_NUM9:
                    if(cheatProgress == 9)
                    {
                        cheatProgress = 12;
                        break;
                    }
                    cheatProgress = 9;
                    break;
                default:
                    break;
            }
        }
        // Any path that falls through re-enables the loop and repaints synchronously.
        repaintNeeded = true;
        repaint();
        serviceRepaints();
    }
    /**
     * Cell value at level pixel (x, y), or -1 outside the 192x192 level, which neither the
     * blocking test for 0 nor the trigger test treats specially. Example: (100, 40) reads index 12
     * + 5 * 24 = 132.
     */
    public static byte tileAt(int x, int y)
    {
        if(x < 192 && y < 192 && x >= 0 && y >= 0)
            return tileMap[(x >> 3) + (y >> 3) * 24];
        return -1;
    }
    /**
     * The player must stand in the statue's column just under its base (y + height - 8); the
     * statue rises 8 px unless it is on the top row or the cell above it blocks, and its blocking
     * cell moves with it. Returns false when no statue is in place, so the caller refuses the
     * step.
     */
    public boolean pushStoneUp()
    {
        for(int i = 0; statueIds[i] != -1; i++)
        {
            if(Player.playerX - cameraX == sprites[statueIds[i]].x && Player.playerY - cameraY == sprites[statueIds[i]].y + sprites[statueIds[i]].height - 8)
            {
                if(sprites[statueIds[i]].y != 0 && tileAt(sprites[statueIds[i]].x, sprites[statueIds[i]].y) != 0)
                {
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + 8 >> 3, (byte)1);
                    sprites[statueIds[i]].y -= 8;
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + 8 >> 3, (byte)0);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    /**
     * Pushes from above, like pushStoneUp, but returns true when no statue is found.
     */
    public boolean pushStoneDown()
    {
        for(int i = 0; statueIds[i] != -1; i++)
        {
            if(Player.playerX - cameraX == sprites[statueIds[i]].x && Player.playerY - cameraY + 16 == sprites[statueIds[i]].y)
            {
                // The bottom limit is 192 minus the statue's height.
                if(sprites[statueIds[i]].y != 192 - sprites[statueIds[i]].height
                        && tileAt(sprites[statueIds[i]].x, sprites[statueIds[i]].y + sprites[statueIds[i]].height) != 0)
                {
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + 8 >> 3, (byte)1);
                    sprites[statueIds[i]].y += 8;
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + 8 >> 3, (byte)0);
                    return true;
                }
                return false;
            }
        }
        return true;
    }
    /**
     * Pushes from the statue's right edge; refuses at x 0 or when the cell to its left blocks.
     */
    public boolean pushStoneLeft()
    {
        for(int i = 0; statueIds[i] != -1; i++)
        {
            if(Player.playerX - cameraX == sprites[statueIds[i]].x + sprites[statueIds[i]].width && Player.playerY - cameraY == sprites[statueIds[i]].y)
            {
                if(sprites[statueIds[i]].x != 0 && tileAt(sprites[statueIds[i]].x - 8, sprites[statueIds[i]].y + 8) != 0)
                {
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + 8 >> 3, (byte)1);
                    sprites[statueIds[i]].x -= 8;
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + 8 >> 3, (byte)0);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    /**
     * Pushes from the statue's left side; refuses at the right edge or when the cell past its
     * width blocks, and tracks the blocking cell at y + height - 8.
     */
    public boolean pushStoneRight()
    {
        for(int i = 0; statueIds[i] != -1; i++)
        {
            if(Player.playerX - cameraX + 8 == sprites[statueIds[i]].x && Player.playerY - cameraY == sprites[statueIds[i]].y)
            {
                if(sprites[statueIds[i]].x != 192 - sprites[statueIds[i]].width
                        && tileAt(sprites[statueIds[i]].x + sprites[statueIds[i]].width, sprites[statueIds[i]].y + sprites[statueIds[i]].height - 8) != 0)
                {
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + sprites[statueIds[i]].height - 8 >> 3, (byte)1);
                    sprites[statueIds[i]].x += 8;
                    setTile(sprites[statueIds[i]].x >> 3, sprites[statueIds[i]].y + sprites[statueIds[i]].height - 8 >> 3, (byte)0);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    /**
     * Collects the first pickup of kind 0 to 6 that is visible, toggled and exactly at the
     * player's feet cell: it hides it, records it in pickedUp, adds one of that item, shows its
     * name and plays clip 1. Picking up kind 2 on level 17 starts script 2.
     */
    public void pickupItem()
    {
        for(int i = 0; i < spriteCount; i++)
        {
            if(sprites[i].kind > 6 || Player.playerX - cameraX != sprites[i].x || Player.playerY + 8 - cameraY != sprites[i].y || !sprites[i].visible || !sprites[i].toggled)
                continue;
            sprites[i].visible = false;
            pickedUp[(currentLevel - 1 & 7) * 16 + i] = true;
            player.items[sprites[i].kind]++;
            showMessage("    得到".concat(GameTexts.itemNames[sprites[i].kind]));
            playSound(1);
            if(sprites[i].kind == 2 && currentLevel == 17)
            {
                startStory((byte)2);
            }
            return;
        }
    }
    /**
     * Level change from a tile or script: like loadLevel but keeps health, ammo, items, score and
     * the per-group records, reading the header with fresh 0. The 40 and 80 percent bars are
     * skipped during a dialogue, and the intro runs on first entry, e.g. level 9 gives 246, as a
     * byte -10, script 9.
     */
    public void enterLevel(byte level)
    {
        System.gc();
        currentLevel = loadLevelHeader(level, (byte) 0);
        loadPixels("/bk".concat(String.valueOf(getFloorPattern(currentLevel))), floorPixels);
        loadBlock("/mb", tileMap, currentLevel, 576);
        if(!storyPlaying)
            drawLoading(40);
        maxChapterReached = getChapterGroup(currentLevel);
        loadLevelMap(currentLevel);
        loadLevelSprites(currentLevel);
        if(!storyPlaying)
            drawLoading(80);
        drawLoading(100);
        inTransition = false;
        drawHud = true;
        if(!introPlayed[(currentLevel - 1) / 8])
        {
            introPlayed[(currentLevel - 1) / 8] = true;
            triggerStory((byte)(255 - currentLevel));
        }
    }
    /**
     * Codes -18, -10 and -2 are the intros of levels 17, 9 and 1 (255 - level as a byte); 78, 86
     * and 94 come from trigger tiles. Other codes do nothing.
     */
    public void triggerStory(byte code)//按触发码开始对白
    {
        switch(code)
        {
            case -18:
                startStory((byte)7);
                break;
            case -10:
                startStory((byte)9);
                break;
            case -2:
                startStory((byte)0);
                break;
            case 78:
                startStory((byte)6);
                break;
            case 86:
                startStory((byte)8);
                break;
            case 94:
                startStory((byte)12);
                break;
            default:
                break;
        }
    }
    /**
     * Resetting frameCounter to 1 restarts the 20-frame step timing and effect 6's pan count from
     * the script's start.
     */
    public void startStory(byte script)//开始对白脚本
    {
        storyPlaying = true;
        storyId = script;
        frameCounter = 1;
    }
    /**
     * The arrow tip, in level pixels, must lie strictly inside a visible enemy's 8x16 box measured
     * from its position. Each overlapping enemy loses a hit point; the first one to drop to zero
     * is marked dead and recorded, adds a kill and 1000 points, and ends the search with true.
     */
    public boolean hitEnemy()
    {
        for(int i = 0; i < enemyCount; i++)
        {
            if(player.arrow[0] - cameraX - enemies[i].posX > 0 && player.arrow[0] - cameraX - enemies[i].posX < 8
                    && player.arrow[1] - cameraY - enemies[i].posY > 0 && player.arrow[1] - cameraY - enemies[i].posY < 16 && enemies[i].visible)
            {
                enemies[i].hitPoints--;
                if(!enemies[i].dead && enemies[i].hitPoints <= 0)
                {
                    enemies[i].dead = true;
                    enemyKilled[(currentLevel - 1 & 7) * 8 + i] = true;
                    killCount++;
                    score += 1000;
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Unlocks the group of currentLevel + 2 when it is higher than the stored one, e.g. finishing
     * level 7 or 8 stores 2 while level 6 stores 1; a missing store is created with that byte as
     * record 1.
     */
    public void saveProgress()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(24);
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeByte(getChapterGroup((byte)(currentLevel + 2)));
            dataoutputstream.close();
            try
            {
                byte newGroup = getChapterGroup((byte)(currentLevel + 2));
                // Refreshes maxChapterReached from the store so the comparison uses the saved
                // value; loadProgress swallows its own errors, so a missing store surfaces only at
                // the openRecordStore below.
                loadProgress();
                if(newGroup > maxChapterReached)
                {
                    RecordStore recordstore = RecordStore.openRecordStore(GameTexts.recordStoreName, false);
                    recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
                    recordstore.closeRecordStore();
                }
            }
            catch(RecordStoreNotFoundException recordstorenotfoundexception)
            {
                RecordStore recordstore = RecordStore.openRecordStore(GameTexts.recordStoreName, true);
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
                recordstore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        catch(Exception exception1) { }
    }
    /**
     * Ensures the record store exists; a new one gets record 1 holding 1, so chapter 1 is
     * unlocked, and an existing one is only opened and closed.
     */
    public void initSaveData()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(24);
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeByte(1);
            dataoutputstream.close();
            try
            {
                RecordStore.openRecordStore(GameTexts.recordStoreName, false).closeRecordStore();
            }
            catch(RecordStoreNotFoundException recordstorenotfoundexception)
            {
                RecordStore recordstore = RecordStore.openRecordStore(GameTexts.recordStoreName, true);
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
                recordstore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        catch(Exception exception1) { }
    }
    /**
     * Reads the first byte of record 1 into maxChapterReached; any failure leaves the field
     * unchanged.
     */
    public void loadProgress()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(GameTexts.recordStoreName, false);
            byte[] record = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            maxChapterReached = (byte)datainputstream.read();
            datainputstream.close();
        }
        catch(Exception exception) { }
    }
    /**
     * Laser glow on a 16-frame cycle: nothing on the first two frames or while params[1] is
     * non-zero, the emitter dot from frame 2, and the beam from frame 7 with alpha timer * 16 on
     * blue, e.g. frame 10 uses 0xa00000dd. params[3] is the beam length in 8 px cells, and adding
     * the camera turns level positions into screen ones.
     */
    public static void drawSpriteEffect(Graphics g, Hazard hazard)
    {
        int timer = frameCounter & 0xf;
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
        int alpha = timer << 4;
        g.setColor(255);
        if(timer < 2 || hazard.params[1] != 0)
            return;
        switch(hazard.kind)
        {
            case 9: // 向下
                g.fillArc(cameraX + hazard.x + 2, cameraY + hazard.y + 2, 4, 4, 0, 360);
                if(timer > 6)
                {
                    directgraphics.setARGBColor(alpha << 24 | 0xdd);
                    g.drawLine(cameraX + hazard.x + 4, cameraY + hazard.y + 4, cameraX + hazard.x + 4, cameraY + hazard.y + 8 + 8 * hazard.params[3]);
                }
                break;

            case 10: // 向左
                g.fillArc(cameraX + hazard.x + 4, cameraY + hazard.y + 2, 4, 4, 90, 180);
                if(timer > 6)
                {
                    directgraphics.setARGBColor(alpha << 24 | 0xdd);
                    g.drawLine(cameraX + hazard.x + 4, cameraY + hazard.y + 4, cameraX + hazard.x - 8 * (hazard.params[3] - 1), cameraY + hazard.y + 4);
                }
                break;

            case 11: // 向右
                g.fillArc(cameraX + hazard.x, cameraY + hazard.y + 2, 4, 4, -90, 180);
                if(timer > 6)
                {
                    directgraphics.setARGBColor(alpha << 24 | 0xdd);
                    g.drawLine(cameraX + hazard.x + 2, cameraY + hazard.y + 4, cameraX + hazard.x + 8 * hazard.params[3] - 1, cameraY + hazard.y + 4);
                }
                break;
            default:
                break;
        }
    }
    /**
     * One byte per pixel, 0 transparent; the entry is value plus bank * 16 masked to 0..255, e.g.
     * bank 14 and value 3 give entry 227. offset skips into data, and nothing is drawn for an
     * empty size.
     */
    public static void drawTiles(Graphics g, byte[] data, int x, int y, int width, int height, int offset, int bank)//按调色板绘制像素数组
    {
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
        short[] pixels = new short[width * height];
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
                if(data[row * width + col + offset] != 0)
                    pixels[row * width + col] = palette[data[row * width + col + offset] + bank * 16 & 0xff];
        }

        if(width > 0 && height > 0)
            directgraphics.drawPixels(pixels, true, 0, width, x, y, width, height, 0, 4444);
    }
    /**
     * Checks only the flat index, so a column past 23 lands in the next row; out-of-range writes
     * are printed and dropped.
     */
    public static void setTile(int col, int row, byte value)
    {
        if(col + row * 24 < tileMap.length && col + row * 24 >= 0)
            tileMap[col + row * 24] = value;
        else
            System.out.println("arrayIndexOutOfBounds in method setTile()!");
    }
    /**
     * Edges are inclusive, so the rectangle spans width + 1 by height + 1 points.
     */
    public static boolean isInside(int x, int y, int width, int height, int pointX, int pointY)//判断点是否在矩形内
    {
        return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
    }
    /**
     * Returns the first candidate box that contains the target's point (targetX + 4, targetY + 8)
     * relative to (x, y), or -1. Example: player (64, 64), enemy (64, 32), candidates {7, 1, 0}
     * with the large boxes: box 7 fails on dx 28 > 24, box 1 on dx -4, and box 0 passes with dx 12
     * and dy 24, so 0 is returned.
     */
    public static byte findHitIndex(int x, int y, int targetX, int targetY, byte[] candidates, byte[][] boxes)
    {
        for(byte b = 0; b < candidates.length; b++)
        {
            int dx = (targetX + 4) - x - boxes[candidates[b]][0];
            int dy = (targetY + 8) - y - boxes[candidates[b]][1];
            if(dx >= 0 && dx <= boxes[candidates[b]][2] && dy >= 0 && dy <= boxes[candidates[b]][3])
                return candidates[b];
        }
        return -1;
    }
    /**
     * Flips between the first and third frames of the facing, on alternate frames while walking or
     * at once on a fresh press; any other frame is left as it is.
     */
    public void animateWalk(byte dir)//切换行走帧
    {
        if(player.walkFrame == walkFrames[dir - 1][0] && (frameCounter % 2 == 0 || holdFrames < 1))
            player.walkFrame = walkFrames[dir - 1][2];
        else
        if(player.walkFrame == walkFrames[dir - 1][2] && (frameCounter % 2 == 1 || holdFrames < 1))
            player.walkFrame = walkFrames[dir - 1][0];
    }
    /**
     * Auto-aim: the first living enemy inside one of the three boxes becomes the target. With
     * none, a straight arrow starts at 8 px per step along the facing; with one, the step is a
     * quarter of the level-pixel distance to it, e.g. an enemy 40 px above gives dy -10 and is
     * reached in four steps.
     */
    public void fireArrow(byte[] directionSet)
    {
        byte target = -1;
        for(int i = 0; i < enemyCount; i++)
        {
            if(!enemies[i].dead)
            {
                player.aimDir = findHitIndex(Player.playerX - cameraX, Player.playerY - cameraY, enemies[i].posX, enemies[i].posY, directionSet, hitBoxesLarge);
                if(player.aimDir != -1)
                {
                    target = (byte)i;
                    break;
                }
            }
        }
        if(target == -1 && !arrowActive)
        {
            arrowActive = true;
            // The launch point is the player's screen position plus (4, 8).
            player.arrow[0] = Player.playerX + 4;
            player.arrow[1] = Player.playerY + 8;
            player.arrow[2] = 8;
            switch(player.dirIndex)
            {
                case 1:
                    player.arrowDx = directions[0][0] * 8;
                    player.arrowDy = directions[0][1] * 8;
                    break;
                case 2:
                    player.arrowDx = directions[4][0] * 8;
                    player.arrowDy = directions[4][1] * 8;
                    break;
                case 3:
                    player.arrowDx = directions[6][0] * 8;
                    player.arrowDy = directions[6][1] * 8;
                    break;
                case 4:
                    player.arrowDx = directions[2][0] * 8;
                    player.arrowDy = directions[2][1] * 8;
                    break;
                default:
                    break;
            }
        } else
        if(!arrowHit && !arrowActive && player.aimDir != -1)
        {
            player.arrow[0] = Player.playerX + 4;
            player.arrow[1] = Player.playerY + 8;
            player.arrow[2] = 8;
            arrowHit = true;
            arrowActive = true;
            // Enemy position minus the player's level position (screen position minus camera),
            // shifted right by 2, which rounds toward negative infinity.
            player.arrowDx = -Player.playerX + cameraX + enemies[target].posX >> 2;//朝向目标敌人
            player.arrowDy = -Player.playerY + cameraY + enemies[target].posY >> 2;
        }
    }
    /**
     * Fills data from its last index to its first, so the resource's first byte lands at the end.
     * Reading past the end stores -1, and a missing resource leaves the array as it was.
     */
    public static void loadBytesReversed(String s, byte[] data)
    {
        try
        {
            InputStream inputstream = "a".getClass().getResourceAsStream(s);
            for(int i = data.length - 1; i >= 0; i--)
                data[i] = (byte)inputstream.read();

            inputstream.close();
            System.gc();
        }
        catch(Exception exception) { }
    }
    /**
     * Each byte is a palette index turned into a colour at load time and stored back to front, so
     * the palette must already be loaded.
     */
    public static void loadPixels(String s, short[] pixels)
    {
        try
        {
            InputStream inputstream = "a".getClass().getResourceAsStream(s);
            for(int i = 0; i < pixels.length; i++)
                pixels[pixels.length - i - 1] = palette[inputstream.read() & 0xff];

            inputstream.close();
            System.gc();
        }
        catch(Exception exception) { }
    }
    /**
     * An error is printed and leaves the remaining clips unset.
     */
    public static void initSounds()
    {
        try
        {
            soundClips = new Sound[5];
            soundClips[0] = new Sound(soundData[0], Sound.FORMAT_TONE);
            soundClips[1] = new Sound(soundData[1], Sound.FORMAT_TONE);
            soundClips[2] = new Sound(soundData[2], Sound.FORMAT_TONE);
            soundClips[3] = new Sound(soundData[3], Sound.FORMAT_TONE);
            soundClips[4] = new Sound(soundData[4], Sound.FORMAT_TONE);
        }
        catch(Exception er)
        {
            er.printStackTrace();
        }
    }

    /**
     * Plays the clip once when music is on.
     */
    public void playSound(int clipIndex) //播放音频
    {
        if(musicOn)
        {
            soundClips[clipIndex].play(1);
        }
    }
    /**
     * Skips (index - 1) * size bytes, then fills data; e.g. the 576-byte tile map of level 3
     * starts at byte 1152.
     */
    public static void loadBlock(String s, byte[] data, int index, int size)
    {
        try
        {
            InputStream inputstream = "a".getClass().getResourceAsStream(s);
            inputstream.skip((index - 1) * size);
            for(int i = 0; i < data.length; i++)
                data[i] = (byte)inputstream.read();

            inputstream.close();
            System.gc();
        }
        catch(Exception exception) { }
    }
    /**
     * 256 little-endian 16-bit entries, 512 bytes in all; e.g. bytes 0x34, 0x12 give 0x1234.
     */
    public static void loadPalette(String s)
    {
        try
        {
            InputStream inputstream = "a".getClass().getResourceAsStream(s);
            for(int i = 0; i < palette.length; i++)
                palette[i] = (short)(inputstream.read() & 0xff | (inputstream.read() & 0xff) << 8);

            inputstream.close();
            System.gc();
        }
        catch(Exception exception) { }
    }
}
