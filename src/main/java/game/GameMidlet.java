/*
 * Boots the game as a MIDlet: the constructor fills the shared GameConfig with a 240x320 windowed,
 * double-buffered setup before any screen exists, and startApp builds the single GameCanvas, gives
 * it a GameScreen and runs it on its own thread.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.ImageUtil;
import unnamed.Platform;

public class GameMidlet extends MIDlet {
    private static GameCanvas gameView;
    private static GameMidlet instance;
    private GameConfig settings = null;

    /**
     * instance is stored here so that the static exitGame can reach the running MIDlet.
     */
    public GameMidlet() {
        Platform.init(1);
        instance = this;
        settings = GameConfig.getInstance();
        settings.setWidth(240);
        settings.setHeight(320);
        settings.setFullScreen(false);
        settings.setDoubleBuffered(true);
        settings.setFrameDelay(100);
        settings.setSoundEnabled(false);
        settings.setKeyRepeatDelay(100 * 3);
        settings.setOrientation(0);
        settings.setImageHandler(ImageUtil.defaultHandler);
    }

    protected void pauseApp() {
        if (gameView != null) {
            gameView.setPaused(true);
        }
    }

    public void startApp() {
        // The null check keeps a resumed app from creating a second canvas and thread.
        if (gameView == null) {
            gameView = new GameCanvas(this);
            gameView.setGameManager(new GameScreen());
            new Thread(gameView).start();
        }
        try {
            Display.getDisplay(this).setCurrent(gameView);
        } catch (Exception ex) {
            System.out.println("Exception " + ex);
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitGame() {
        // Ends through the stored instance, so it works only after the constructor has run.
        instance.destroyApp(false);
        instance.notifyDestroyed();
    }

    public static GameCanvas getGameView() {
        return gameView;
    }

    public static GameMidlet getInstance() {
        return instance;
    }
}
