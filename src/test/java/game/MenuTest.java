/*
 * Shares one launched MIDlet across its tests and forces the main menu before each one through
 * Phone.toMenu, so the tests don't depend on their order.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void launch() {
        startToMenu(SOFT_RIGHT);
    }

    @Before
    public void menu() {
        toMenu();
    }

    @Test
    public void cursorMovesBackAndForwardAndWraps() {
        // Each back key and then its forward key moves the cursor from 0 to 6 and back, so the
        // menu wraps with seven entries: (0 + 7 - 1) % 7 is 6. The digits are the characters whose
        // codes keyMask maps.
        int[] back = { LEFT, UP, '2', '4' };
        int[] forward = { RIGHT, DOWN, '6', '8' };
        for (int i = 0; i < back.length; i++) {
            press(back[i]);
            waitFor(() -> selected() == 6);
            press(forward[i]);
            waitFor(() -> selected() == 0);
        }
        // Touch: the arrows move, the centre and the left soft button choose.
        touch(30, 280);
        waitFor(() -> selected() == 6);
        touch(200, 280);
        waitFor(() -> selected() == 0);
        touch(120, 280);
        waitFor(() -> state() == 62);
        toMenu();
        touch(10, 310);
        waitFor(() -> state() == 62);
    }

    @Test
    public void entriesOpenTheirScreensAndRightSoftComesBack() {
        // Pairs of a menu entry and the state it opens; right soft must bring each one back to
        // state 3.
        int[][] entries = { { 3, 7 }, { 4, 4 }, { 5, 5 } };
        for (int[] entry : entries) {
            choose(entry[0]);
            waitFor(() -> state() == entry[1]);
            press(SOFT_RIGHT);
            waitFor(() -> state() == 3);
        }
        choose(6);
        waitFor(() -> (Boolean) get(screen(), "exitConfirm"));
        press(SOFT_RIGHT);
        waitFor(() -> !(Boolean) get(screen(), "exitConfirm") && state() == 3);
    }
}
