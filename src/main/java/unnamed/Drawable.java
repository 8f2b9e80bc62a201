package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that the game canvas shows: it draws each frame, advances on each tick and takes the
 * key masks of the phone's keys and touch buttons.
 */
public interface Drawable {

    void paint(Graphics graphics);

    void tick();

    void handleKeyPress(int keyMask);

    /**
     * Returns true when the press should go on to handleKeyPress. value is the index of the
     * touched button for mask 524288.
     */
    boolean handleKeyAction(int keyMask, int value);

    /**
     * Called once a frame while a key or touch button stays held.
     */
    boolean handleHeldKey(int keyMask);

    void onVisibilityChanged(boolean visible);
}
