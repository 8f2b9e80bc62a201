/*
 * Follows the exit path: main-menu entry 6 raises the confirm flag, left soft reaches state 19
 * with a three-line text box in which no line is wider than 220 pixels, and right soft there ends
 * the MIDlet and the canvas loop.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Resources;

public class ExitTest {

    @Test
    public void exitAsksThenTheClosingScreenWrapsItsTextAndRightSoftQuits() {
        startToMenu(SOFT_RIGHT);
        choose(6);
        waitFor(() -> (Boolean) get(screen(), "exitConfirm"));
        assertEquals(3, state());
        press(SOFT_LEFT);
        waitFor(() -> state() == 19);

        Vector lines = (Vector) get((Resources) get(screen(), "textBox"), "lines");
        assertEquals(3, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(Font.getDefaultFont().stringWidth((String) lines.elementAt(i)) <= 220);
        }

        press(SOFT_RIGHT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.getInstance());
        // running is the canvas loop flag that GameCanvas.quit clears.
        assertFalse((Boolean) get(GameMidlet.getGameView(), "running"));
    }
}
