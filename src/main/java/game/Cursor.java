package game;

/**
 * The selected entry of a menu of count entries, wrapping at both ends.
 */
public final class Cursor {
    public int selected = 0;
    private byte count;

    public Cursor(GameScreen screen, byte count) {
        this.count = count;
    }

    public void previous() {
        this.selected = (this.selected + this.count - 1) % this.count;
    }

    public void next() {
        this.selected = (this.selected + 1) % this.count;
    }
}
