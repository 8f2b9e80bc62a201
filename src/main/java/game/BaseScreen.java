package game;

import unnamed.Drawable;
import unnamed.GameConfig;
import unnamed.Resources;

public abstract class BaseScreen implements Drawable {

    
    public static SharedData sharedData = new SharedData();

    public static boolean soundOn = false;

    private int width = GameConfig.getInstance().getWidth();

    private int height = GameConfig.getInstance().getHeight();

    Resources textBox;

    public BaseScreen() {
        GameConfig.getInstance();
        textBox = new Resources();
    }

    /**
     * Checks whether any bit of flag is set in keyValue.
     * @param keyValue
     * @param flag
     * @return
     */
    protected static boolean hasFlag(int keyValue, int flag) {
		// True if any bit overlaps. For example, keyValue 6 and flag 2 gives true.
		if ((keyValue & flag) != 0) {
			return true;
		}

		return false;
    }

    /**
     * Draws the left button.
     */
    protected final void drawLeftButton() {
        // A 47×19 button in the bottom-left corner. At 320 high, its top is at y = 301.
        drawButton(32768, 0, height - 19, 47, 19);
    }

    /**
     * Draws the right button.
     */
    protected final void drawRightButton() {
        // Aligned to the right edge. At 240 wide, it starts at x = 193.
        drawButton(65536, width - 47, height - 19, 47, 19);
    }

    protected static void clearButtons() {
        // Needs startApp to have created the canvas. Before that, getGameView returns null.
        GameMidlet.getGameView().clearButtons();
    }

    /**
     * Draws a button through the game canvas.
     * @param dir button flag
     * @param   x
     * @param   y
     * @param   winW
     * @param   winH
     */
    public static void drawButton(int dir, int x, int y, int winW, int winH) {
    	GameMidlet.getGameView().drawButton(dir, x, y, winW, winH);
    }
}
