package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void soundPromptThenLogoThenMainMenu() {
        start();
        assertEquals(240, GameMidlet.getGameView().getWidth());
        assertEquals(320, GameMidlet.getGameView().getHeight());

        // Left soft key: sound on, the prompt sound plays once, then the logo and the menu music.
        press(SOFT_LEFT);
        waitFor(() -> state() == 101);
        assertTrue(GameScreen.soundOn);
        Player prompt = player();
        assertEquals(Player.STARTED, prompt.getState());
        assertEquals(1, get(prompt, "iLoopCount"));
        waitFor(() -> state() == 3 && player() != prompt);
        assertEquals(Player.CLOSED, prompt.getState());
        assertEquals(Player.STARTED, player().getState());
        assertEquals(-1, get(player(), "iLoopCount"));

        // Right soft key: the same, and no sound starts.
        synchronized (GameMidlet.getGameView()) {
            screen().changeState((byte) 100);
        }
        waitFor(() -> (Integer) get(screen(), "frameCounter") >= 10);
        Player music = player();
        press(SOFT_RIGHT);
        waitFor(() -> state() == 101);
        assertFalse(GameScreen.soundOn);
        waitFor(() -> state() == 3);
        assertSame(music, player());
    }
}
