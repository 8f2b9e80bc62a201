package unnamed;

/**
 * The phone family the game runs on, which gives the key codes of its two soft keys.
 */
public final class Platform {
    /**
     * Left and right soft key codes of each family.
     */
    private static final int[][] SOFT_KEYS = {
        {-21, -22}, {-6, -7}, {-1, -4}
    };

    public static int softLeft;
    public static int softRight;

    public static void init(int family) {
        softLeft = SOFT_KEYS[family][0];
        softRight = SOFT_KEYS[family][1];
    }
}
