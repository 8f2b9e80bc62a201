/*
 * Holds the game's settings in one object that getInstance creates on its first call and returns
 * after that, so every caller shares the same values. GameCanvas writes the screen size from its
 * full-screen canvas when it is built, and reads the frame and key-repeat delays on each pass of
 * its loop. ImageUtil reads the image handler on each uncached load.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The settings that the MIDlet fills in before the canvas is built, shared by one instance.
 */
public final class GameConfig {
    private static GameConfig instance;

    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private boolean fullScreen;
    private boolean doubleBuffered;
    /**
     * Milliseconds that GameCanvas.run sleeps after every frame, paused or not; it must not be
     * negative, since Thread.sleep rejects that.
     */
    private int frameDelay;
    private boolean soundEnabled;
    /**
     * Milliseconds a key must stay held after its press before run calls handleHeldKey, after
     * which it calls it once a frame; 0 repeats from the next frame.
     */
    private int keyRepeatDelay;
    private int orientation;
    /**
     * Must be set before an uncached image loads: ImageUtil.loadImage calls createImage on it and
     * catches only IOException.
     */
    private ImageUtil imageHandler;

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The size of the canvas the game draws on.
     */
    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setDoubleBuffered(boolean doubleBuffered) {
        this.doubleBuffered = doubleBuffered;
    }

    public int getFrameDelay() {
        return this.frameDelay;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public int getKeyRepeatDelay() {
        return this.keyRepeatDelay;
    }

    public void setKeyRepeatDelay(int keyRepeatDelay) {
        this.keyRepeatDelay = keyRepeatDelay;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public ImageUtil getImageHandler() {
        return this.imageHandler;
    }

    public void setImageHandler(ImageUtil imageHandler) {
        this.imageHandler = imageHandler;
    }

    /**
     * The font of the text screens.
     */
    public Font getFont() {
        return Font.getDefaultFont();
    }
}
