package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the game in MicroEmulator's headless runtime on the 240x320 device, presses
 * the phone's keys and touches its screen as a player does, and reads the game's private state.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Starts the MIDlet and waits until the sound prompt is drawn.
     */
    public static void start() {
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "game.GameMidlet" });
        waitFor(() -> state() == 100 && (Integer) get(screen(), "frameCounter") >= 10);
    }

    /**
     * Starts the MIDlet, answers the sound prompt with a soft key and waits for the main menu.
     */
    public static void startToMenu(int answer) {
        start();
        press(answer);
        waitFor(() -> state() == 3);
    }

    public static GameScreen screen() {
        return (GameScreen) get(GameMidlet.getGameView(), "screen");
    }

    public static int state() {
        return (Integer) get(screen(), "state");
    }

    public static GameLevel level() {
        return (GameLevel) get(screen(), "level");
    }

    /**
     * The main menu's selected entry.
     */
    public static int selected() {
        return ((Cursor) get(screen(), "cursor")).selected;
    }

    /**
     * The sound's current MMAPI player, or null.
     */
    public static Player player() {
        return (Player) get(GameScreen.sharedData, "player");
    }

    public static int levelInt(String name) {
        return ((Number) get(level(), name)).intValue();
    }

    /**
     * Back to the main menu through the screen's own state change, between tests.
     */
    public static void toMenu() {
        synchronized (GameMidlet.getGameView()) {
            set(screen(), "exitConfirm", Boolean.FALSE);
            screen().changeState((byte) 3);
        }
    }

    /**
     * Chooses the main-menu entry by moving the cursor forward to it.
     */
    public static void choose(int entry) {
        while (selected() != entry) {
            int before = selected();
            press(RIGHT);
            waitFor(() -> selected() != before);
        }
        press(FIRE);
    }

    /**
     * Starts a new game and waits for play, with every row a plain platform at x 40 and no items,
     * so that the player lands on the row below and nothing moves it but the keys.
     */
    public static GameLevel play() {
        choose(0);
        waitFor(() -> state() == 60 && level().isPlaying());
        plainRows();
        return level();
    }

    public static void plainRows() {
        synchronized (GameMidlet.getGameView()) {
            int[] lanes = (int[]) get(level(), "lanes");
            int[] items = (int[]) get(level(), "itemTypes");
            for (int i = 0; i < lanes.length; i++) {
                lanes[i] = 40;
                items[i] = 0;
            }
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMidlet.getInstance()).getDisplayAccess();
    }

    public static void press(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    public static void touch(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls the condition, holding the canvas's lock as its paint and key events do, so that it
     * reads the game between two events.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!holds(condition)) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean holds(Callable<Boolean> condition) throws Exception {
        Object canvas = GameMidlet.getGameView();
        if (canvas == null) {
            return false;
        }
        synchronized (canvas) {
            return condition.call();
        }
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
