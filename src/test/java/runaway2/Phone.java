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

    static void start() throws Exception {
        if (midlet != null) {
            set(canvas(), "running", false);
        }
        midlet = null;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "128", "128", "runaway2.GameMidlet"});
        for (int i = 0; i < 100 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the game and opens the main menu from the briefing page. */
    static void menu() throws Exception {
        start();
        await("loadStage", (byte) 2);
        press(53, 53, -6);
        await("subState", (byte) 20);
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
        return get(canvas().getClass().getClassLoader().loadClass("runaway2." + className), name);
    }

    static void await(String name, Object value) throws Exception {
        for (int i = 0; i < 100 && !value.equals(game(name)); i++) {
            Thread.sleep(50);
        }
        assertEquals(name, value, game(name));
    }
}
