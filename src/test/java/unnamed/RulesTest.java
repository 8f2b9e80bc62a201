/*
 * Starts the game once, then calls two routines directly: the canvas key-code mapping and the text
 * wrapping in Resources.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import game.GameMidlet;
import game.Phone;

public class RulesTest {

    @BeforeClass
    public static void launch() {
        Phone.start();
    }

    @Test
    public void keyCodesBecomeMasks() {
        GameCanvas canvas = GameMidlet.getGameView();
        int[] codes = { '0', '2', '5', '9', -1, -2, -3, -4, -5, -6, -7, 35, -99 };
        // Digit keys map to one shifted by the digit, so '5' gives 32. Codes -1 to -7 give bits 10
        // to 16, and 35 and -99 give 0.
        int[] masks = { 1, 4, 32, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 0, 0 };
        for (int i = 0; i < codes.length; i++) {
            assertEquals("key " + codes[i], masks[i], canvas.keyMask(codes[i]));
        }
    }

    @Test
    public void textWrapsToTheBoxWidthAndAtNewlines() {
        Font font = Font.getDefaultFont();
        Resources box = new Resources();
        String text = "one two three four five six seven\nend";
        // The box fits exactly "one two three", so the seven words must spread over more than
        // three lines.
        int width = font.stringWidth("one two three");
        box.setText(text, font, 0, 0, width, 100, 0);

        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < box.lines.size(); i++) {
            String line = (String) box.lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= width);
            joined.append(line);
        }
        assertTrue(box.lines.size() > 3);
        assertEquals("end", box.lines.lastElement());
        // Joining the lines gives back the text without its newline, so wrapping drops no spaces
        // or letters.
        assertEquals(text.replace("\n", ""), joined.toString());

        // A box narrower than one character still takes one character a line.
        box.setText("abc", font, 0, 0, 1, 100, 0);
        // Even at width 1, narrower than any character, each letter of "abc" gets its own line.
        assertEquals(3, box.lines.size());
    }
}
