/*
 * Walks the in-game pause list in one game: keys wrap the selection without moving the scroll, a
 * touch selects and then opens help, options toggle sound, the resume entry restarts scrolling,
 * and leaving is first cancelled and then accepted.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

    private static boolean flag(String name) {
        return (Boolean) get(level(), name);
    }

    @Test
    public void pauseListByKeysAndTouch() {
        startToMenu(SOFT_RIGHT);
        play();
        press(SOFT_RIGHT);
        waitFor(() -> flag("inMenu"));
        int scroll = levelInt("scroll");
        press(UP);
        // UP from the first entry wraps to index 3, and DOWN goes back to 0.
        waitFor(() -> levelInt("menuIndex") == 3);
        press(DOWN);
        waitFor(() -> levelInt("menuIndex") == 0);
        assertEquals(scroll, levelInt("scroll"));

        // Touching an entry that is not selected selects it; touching it again chooses it: help.
        touch(100, 160);
        waitFor(() -> levelInt("menuIndex") == 2);
        assertFalse(flag("showAbout"));
        touch(100, 160);
        waitFor(() -> flag("showAbout"));
        press(SOFT_RIGHT);
        waitFor(() -> !flag("showAbout"));

        // Sound on and off.
        press(UP);
        press(FIRE);
        waitFor(() -> flag("showOptions"));
        press(UP);
        waitFor(() -> GameScreen.soundOn);
        press(DOWN);
        waitFor(() -> !GameScreen.soundOn);
        press(SOFT_RIGHT);
        waitFor(() -> !flag("showOptions") && flag("inMenu"));

        // Resume.
        press(UP);
        press(FIRE);
        waitFor(() -> level().isPlaying());
        waitFor(() -> levelInt("scroll") != scroll);

        // Leave, after a confirm that the right soft key takes back.
        press(SOFT_RIGHT);
        press(UP);
        press(FIRE);
        waitFor(() -> flag("confirmExit"));
        press(SOFT_RIGHT);
        waitFor(() -> !flag("confirmExit") && flag("inMenu"));
        // With the selection unchanged, FIRE and then left soft must reach the main menu, state 3.
        press(FIRE);
        press(SOFT_LEFT);
        waitFor(() -> state() == 3);
    }
}
