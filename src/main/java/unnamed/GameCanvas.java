package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and the game loop. It turns the phone's keys and the touch buttons that
 * the screen draws into the key masks that the screens test.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;

    private MIDlet midlet;
    private Drawable screen;
    /**
     * Touch buttons drawn since the last clearButtons(), each {mask, x, y, width, height}.
     */
    private Vector buttons = new Vector();
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private int heldMask = 0;
    private long heldSince;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        GameConfig.getInstance().setScreenSize(getWidth(), getHeight());
    }

    public void setGameManager(Drawable screen) {
        this.screen = screen;
    }

    /**
     * Each frame: tick, a held key once the repeat delay has passed, then paint. Nothing runs
     * while paused.
     */
    public void run() {
        GameConfig config = GameConfig.getInstance();
        while (this.running) {
            if (!this.paused) {
                synchronized (this) {
                    this.screen.tick();
                    if (this.heldMask != 0 && System.currentTimeMillis() - this.heldSince >= config.getKeyRepeatDelay()) {
                        this.screen.handleHeldKey(this.heldMask);
                    }
                }
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(config.getFrameDelay());
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        this.screen.onVisibilityChanged(!paused);
    }

    /**
     * Pauses only while the canvas is really hidden: setting it current again hides and shows it.
     */
    protected void hideNotify() {
        if (!isShown()) {
            setPaused(true);
        }
    }

    protected void showNotify() {
        setPaused(false);
    }

    protected synchronized void paint(Graphics g) {
        this.screen.paint(g);
    }

    /**
     * Digit n gives bit n, the joystick UP 1024, DOWN 2048, LEFT 4096, RIGHT 8192 and FIRE 16384,
     * the left soft key 32768 and the right one 65536. Other keys give 0.
     */
    int keyMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == Platform.softLeft) {
            return 32768;
        }
        if (keyCode == Platform.softRight) {
            return 65536;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1024;
            case DOWN:
                return 2048;
            case LEFT:
                return 4096;
            case RIGHT:
                return 8192;
            case FIRE:
                return 16384;
        }
        return 0;
    }

    private void press(int mask, int value) {
        this.heldMask = mask;
        this.heldSince = System.currentTimeMillis();
        if (this.screen.handleKeyAction(mask, value)) {
            this.screen.handleKeyPress(mask);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        if (mask != 0) {
            press(mask, -1);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        this.heldMask &= ~keyMask(keyCode);
    }

    /**
     * A touch takes the first button drawn under it; value is that button's index.
     */
    protected synchronized void pointerPressed(int x, int y) {
        for (int i = 0; i < this.buttons.size(); i++) {
            int[] b = (int[]) this.buttons.elementAt(i);
            if (x >= b[1] && x < b[1] + b[3] && y >= b[2] && y < b[2] + b[4]) {
                press(b[0], i);
                return;
            }
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        this.heldMask = 0;
    }

    /**
     * Forgets the touch buttons before the screen draws its new ones.
     */
    public synchronized void clearButtons() {
        this.buttons.removeAllElements();
    }

    public synchronized void drawButton(int mask, int x, int y, int width, int height) {
        this.buttons.addElement(new int[] { mask, x, y, width, height });
    }

    /**
     * Ends the loop and the MIDlet.
     */
    public static void quit() {
        instance.running = false;
        instance.midlet.notifyDestroyed();
    }
}
