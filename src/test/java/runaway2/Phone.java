package runaway2;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless as MicroEmulator does, presses its keys and reads its fields. Each
 * start gets a new MIDlet class loader, so the game's static fields start afresh.
 */
public class Phone {
    static Object midlet;

    static void start(String... options) throws Exception {
        if (midlet != null) {
            set(canvas(), "running", false);
        }
        midlet = null;
        System.setProperty("java.awt.headless", "true");
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList(options));
        args.addAll(java.util.Arrays.asList("--resizableDevice", "128", "128", "runaway2.GameMidlet"));
        Headless.main(args.toArray(new String[0]));
        for (int i = 0; i < 100 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the game and opens the main menu from the briefing page. */
    static void menu(String... options) throws Exception {
        start(options);
        await("loadStage", (byte) 2);
        press(53, 53, -6);
        await("subState", (byte) 20);
    }

    /** Starts a new game from the main menu and skips the opening story with key 5. */
    static void newGame() throws Exception {
        menu();
        press(-6);
        await("screenState", (byte) 100);
        skipStory();
    }

    static void skipStory() throws Exception {
        until("story skipped", () -> {
            press(53);
            return !(Boolean) game("storyPlaying");
        });
    }

    /** Takes the player's health to 0 and waits for the defeat story's choice. */
    static void die() throws Exception {
        set(game("player"), "health", (byte) 0);
        until("defeat story", () -> !(Boolean) game("promptVisible"));
    }

    /** Stands the player with its top half on cell (col, row), the camera keeping it on screen. */
    static void put(int col, int row) throws Exception {
        int cameraX = Math.max(-64, Math.min(0, 64 - col * 8));
        int cameraY = Math.max(-80, Math.min(0, 64 - row * 8));
        set(canvas(), "cameraX", cameraX);
        set(canvas(), "cameraY", cameraY);
        set(type("Player"), "playerX", col * 8 + cameraX);
        set(type("Player"), "playerY", row * 8 + cameraY);
    }

    /** The player's top-half cell, in map cells. */
    static int[] at() throws Exception {
        return new int[] {((Integer) of("Player", "playerX") - (Integer) game("cameraX")) / 8,
            ((Integer) of("Player", "playerY") - (Integer) game("cameraY")) / 8};
    }

    static byte cell(int col, int row) throws Exception {
        return ((byte[]) game("tileMap"))[col + row * 24];
    }

    static Object player(String name) throws Exception {
        return get(game("player"), name);
    }

    static Object sprite(int index, String name) throws Exception {
        return get(((Object[]) game("sprites"))[index], name);
    }

    static Object enemy(int index, String name) throws Exception {
        return get(((Object[]) game("enemies"))[index], name);
    }

    static Object call(String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : canvas().getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(canvas(), args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void until(String what, Check check) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Walks onto level 1's exit cell and waits until level 8 is loaded. */
    static void toLevel8() throws Exception {
        put(2, 1);
        press(-1);
        until("level 8", () -> (Byte) game("currentLevel") == 8 && !(Boolean) game("inTransition"));
    }

    /** Steps onto level 8's chapter end cell and waits through story 6 for the results page. */
    static void endLevel8() throws Exception {
        put(11, 3);
        press(-1);
        await("screenState", (byte) 98);
    }

    /** Checks that the MIDlet has ended, as exit leaves it. */
    static void assertEnded() throws Exception {
        Thread.sleep(300);
        org.junit.Assert.assertNull(of("GameMidlet", "instance"));
    }

    /** Holds a key down for a while, as a player does, then lets it go. */
    static void hold(int code, int millis) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(millis);
        display.keyReleased(code);
    }

    static Object canvas() throws Exception {
        return get(midlet, "screen");
    }

    static void press(int... codes) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
            Thread.sleep(120);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A field of the running GameCanvas, static or not. */
    static Object game(String name) throws Exception {
        return get(canvas(), name);
    }

    /** A static field of another game class, e.g. "GameTexts". */
    static Object of(String className, String name) throws Exception {
        return get(type(className), name);
    }

    static Class<?> type(String className) throws Exception {
        return canvas().getClass().getClassLoader().loadClass("runaway2." + className);
    }

    static void await(String name, Object value) throws Exception {
        for (int i = 0; i < 300 && !value.equals(game(name)); i++) {
            Thread.sleep(50);
        }
        assertEquals(name, value, game(name));
    }
}
