/*
 * paint needs setText to run first, since it uses the font stored there; setColor and
 * setLineSpacing affect later paints only.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text, wrapped to the box's width and at each '\n', drawn line by line from firstLine
 * for as many lines as fit in its height.
 */
public class Resources {
    Vector lines = new Vector();
    private Font font;
    private int x;
    private int y;
    private int height;
    private int firstLine;
    private int color;
    private int lineSpacing;

    public void setText(String text, Font font, int x, int y, int width, int height, int firstLine) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.height = height;
        this.firstLine = firstLine;
        this.lines.removeAllElements();

        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                this.lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                this.lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // The rest is always added, so an empty text gives one empty line.
        this.lines.addElement(text.substring(start));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void paint(Graphics g) {
        g.setFont(this.font);
        g.setColor(this.color);
        int lineY = this.y;
        // A line is drawn only if its whole font height fits in the box; with height 100, font
        // height 20 and spacing 5, four lines are drawn.
        for (int i = this.firstLine; i < this.lines.size() && lineY + this.font.getHeight() <= this.y + this.height; i++) {
            g.drawString((String) this.lines.elementAt(i), this.x, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += this.font.getHeight() + this.lineSpacing;
        }
    }
}
