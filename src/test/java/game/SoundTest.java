/*
 * Drives the running game through the Phone helpers to check that menu music follows the sound
 * setting and stops whenever the host hides or pauses the game. One launch before all tests
 * reaches the menu with the left soft key, and each test first returns to the menu. The helpers
 * playing and assertFrozen read the current player and the level's scroll value, which the tests
 * poll until they show the expected change.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SoundTest {

    @BeforeClass
    public static void launch() {
        startToMenu(SOFT_LEFT);
    }

    /**
     * A missing player counts as silent, so waits can start before any player exists.
     */
    private static boolean playing() {
        Player player = player();
        return player != null && player.getState() == Player.STARTED;
    }

    /**
     * Two equal scroll readings taken half a second apart show that the game loop has stopped
     * advancing.
     */
    private static void assertFrozen() {
        int scroll = levelInt("scroll");
        sleep(500);
        assertEquals(scroll, levelInt("scroll"));
    }

    @Test
    public void soundOptionsTurnTheMenuMusicOffAndOn() {
        toMenu();
        waitFor(() -> playing());
        choose(3);
        // Music must already be stopped in state 7, before any option is changed.
        waitFor(() -> state() == 7 && !playing());
        press(DOWN);
        press(SOFT_RIGHT);
        waitFor(() -> state() == 3);
        assertFalse(GameScreen.soundOn);
        assertFalse(playing());

        choose(3);
        press(UP);
        press(SOFT_RIGHT);
        waitFor(() -> state() == 3 && playing());
        assertTrue(GameScreen.soundOn);
    }

    @Test
    public void hiddenOrPausedByTheHostTheMusicAndTheLoopPause() throws Exception {
        toMenu();
        play();
        waitFor(() -> playing());

        Display display = Display.getDisplay(GameMidlet.getInstance());
        // Showing another screen hides the game canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        waitFor(() -> !playing());
        assertFrozen();
        display.setCurrent(GameMidlet.getGameView());
        // The value is read after the canvas returns, so a later change proves the loop has
        // resumed.
        int scroll = levelInt("scroll");
        waitFor(() -> playing() && levelInt("scroll") != scroll);

        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMidlet.getInstance());
        // The host's pause and start calls are made directly, without changing the current screen.
        host.pauseApp();
        waitFor(() -> !playing());
        assertFrozen();
        host.startApp();
        int paused = levelInt("scroll");
        waitFor(() -> playing() && levelInt("scroll") != paused);
    }
}
