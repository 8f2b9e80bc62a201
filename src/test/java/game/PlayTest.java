/*
 * Checks the start of a new game and the player's moves against one launched MIDlet, which is put
 * back at the main menu before each test. One key press or touch moves the player 7 pixels.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void launch() {
        startToMenu(SOFT_RIGHT);
    }

    @Before
    public void menu() {
        toMenu();
    }

    @Test
    public void newGameLoadsThenLevelZeroScrollsAndThePlayerLands() {
        choose(0);
        waitFor(() -> state() == 62);
        waitFor(() -> state() == 60 && level().isPlaying());
        assertEquals(0, levelInt("bgIndex"));
        int scroll = levelInt("scroll");
        waitFor(() -> levelInt("scroll") != scroll);
        // Falling from y 50, the player lands on a row's top or falls off the bottom.
        waitFor(() -> !(Boolean) get(level(), "falling") || levelInt("state") == 3);
        // Only level state 1 is checked: playerY less scroll must be a multiple of 50, the top of
        // a row.
        if (levelInt("state") == 1) {
            assertEquals(0, (levelInt("playerY") - levelInt("scroll")) % 50);
        }
    }

    @Test
    public void leftRightMoveThePlayerAndHeldKeysKeepMoving() {
        play();
        waitFor(() -> !(Boolean) get(level(), "falling"));
        int x = levelInt("playerX");
        press(RIGHT);
        waitFor(() -> levelInt("playerX") == x + 7);
        press(LEFT);
        waitFor(() -> levelInt("playerX") == x);

        // Touch: the left and right halves at the bottom.
        touch(60, 280);
        waitFor(() -> levelInt("playerX") == x - 7);
        touch(180, 280);
        waitFor(() -> levelInt("playerX") == x);

        // Pressed straight on the display and released a second later, so the key stays held past
        // the repeat delay and run calls handleHeldKey each frame; Phone.press releases the key at
        // once.
        display().keyPressed(RIGHT);
        sleep(1000);
        display().keyReleased(RIGHT);
        waitFor(() -> levelInt("playerX") > x + 14);
    }
}
