/*
 * Starts the game with the right soft key, picks menu entry 2 and waits until the game's MIDlet is
 * no longer current and the emulator has reported a message naming the site.
 */
package game;

import static game.Phone.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class WebsiteTest {

    @Test
    public void websiteEntryAsksTheHostToOpenTheSiteAndQuits() {
        // The listener is registered before startup so that no message is missed.
        Vector messages = new Vector();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        startToMenu(SOFT_RIGHT);
        choose(2);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.getInstance());
        waitFor(() -> messages.toString().contains("http://games.example"));
    }
}
