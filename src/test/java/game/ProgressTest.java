/*
 * Tests level progress and its saving against one launched MIDlet. Each test starts at the main
 * menu with the level store deleted, so getSavedLevel starts at -1. The helpers edit the running
 * level by reflection inside waitFor, which holds the canvas lock, so each edit lands between two
 * frames rather than inside a tick.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Chooser;

public class ProgressTest {

    @BeforeClass
    public static void launch() {
        startToMenu(SOFT_RIGHT);
    }

    @Before
    public void menuWithNothingSaved() throws Exception {
        toMenu();
        try {
            // A missing store throws RecordStoreNotFoundException, which is ignored; the next open
            // creates the store empty.
            RecordStore.deleteRecordStore("level");
        } catch (RecordStoreNotFoundException e) {
        }
    }

    private static Chooser chooser() {
        return screen().chooser;
    }

    /**
     * Puts the player below the last row, falling.
     */
    private static void fallOff() {
        // A body that returns true runs once, only to hold the canvas lock while it writes.
        waitFor(() -> {
            set(level(), "playerY", (short) 420);
            return true;
        });
    }

    /**
     * Sets progress the given number of rows short of totalWeight, so the level ends after that
     * many more rows.
     */
    private static void leaveRowsToTheEnd(int rows) {
        waitFor(() -> {
            set(level(), "progress", levelInt("totalWeight") - rows);
            return true;
        });
    }

    /**
     * Puts the item on the row the player stands on, under the player.
     */
    private static void pickUp(int item) {
        plainRows();
        waitFor(() -> {
            // Retries while the player falls, so that lane names the row it stands on.
            if ((Boolean) get(level(), "falling")) {
                return false;
            }
            ((int[]) get(level(), "itemTypes"))[levelInt("lane")] = item;
            set(level(), "playerX", (short) 60);
            return true;
        });
    }

    @Test
    public void continueWithNothingSavedStartsLevelZeroThroughLoading() {
        choose(1);
        waitFor(() -> state() == 62);
        waitFor(() -> state() == 60 && level().isPlaying());
        assertEquals(0, levelInt("bgIndex"));
    }

    @Test
    public void lostLivesRetryThenGameOverReturnsToMenuWithLevelSaved() {
        play();
        // Lives 1 and then 0: each fall leaves that many and FIRE restarts near the top; the third
        // fall gives state 2, and FIRE then returns to the menu with level 0 saved.
        for (int lives = 1; lives >= 0; lives--) {
            fallOff();
            waitFor(() -> levelInt("state") == 3);
            assertEquals(lives, levelInt("lives"));
            press(FIRE);
            waitFor(() -> level().isPlaying() && levelInt("playerY") < 100);
        }
        fallOff();
        waitFor(() -> levelInt("state") == 2);
        press(FIRE);
        waitFor(() -> state() == 3);
        assertEquals(0, chooser().getSavedLevel());
    }

    @Test
    public void finishedLevelGoesToTheNextThatContinueOpens() {
        play();
        leaveRowsToTheEnd(1);
        waitFor(() -> levelInt("state") == 6);
        press(FIRE);
        waitFor(() -> levelInt("bgIndex") == 1 && level().isPlaying());
        assertEquals(1, chooser().getSavedLevel());
        // A restarted program reads the same record.
        assertEquals(1, new Chooser().getSavedLevel());

        toMenu();
        choose(1);
        // With level 1 saved, Continue goes straight to state 60, not through 62.
        waitFor(() -> state() != 3);
        assertEquals(60, state());
        assertEquals(1, levelInt("bgIndex"));
    }

    @Test
    public void itemSixNearTheEndStillFinishesTheLevel() {
        play();
        leaveRowsToTheEnd(5);
        pickUp(6);
        waitFor(() -> levelInt("state") == 6);
    }

    @Test
    public void itemsMoveALevelForwardOrBack() {
        play();
        // Item 8 gives state 5 and the next level, and item 7 gives state 4 and the level before;
        // each move is saved.
        pickUp(8);
        waitFor(() -> levelInt("state") == 5);
        press(FIRE);
        waitFor(() -> levelInt("bgIndex") == 1 && level().isPlaying());
        assertEquals(1, chooser().getSavedLevel());

        pickUp(7);
        waitFor(() -> levelInt("state") == 4);
        press(FIRE);
        waitFor(() -> levelInt("bgIndex") == 0 && level().isPlaying());
        assertEquals(0, chooser().getSavedLevel());
    }

    @Test
    public void lastLevelFinishedShowsTheEnd() {
        // Saving 4 makes Continue open the last level, whose finish gives state 7 and then screen
        // state 4.
        chooser().setLevel((byte) 4);
        choose(1);
        waitFor(() -> state() == 60 && level().isPlaying());
        plainRows();
        assertEquals(4, levelInt("bgIndex"));
        leaveRowsToTheEnd(1);
        waitFor(() -> levelInt("state") == 7);
        press(FIRE);
        waitFor(() -> state() == 4);
    }
}
