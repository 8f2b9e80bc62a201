package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads images through the handler that GameConfig holds, and keeps them until the cache is
 * cleared.
 */
public class ImageUtil {
    public static final ImageUtil defaultHandler = new ImageUtil();

    private static Hashtable cache = new Hashtable();

    protected Image createImage(String path) throws IOException {
        return Image.createImage(path);
    }

    /**
     * Returns the cached image, or loads it. A missing image is reported and gives null.
     */
    public static Image loadImage(String path) {
        Image image = (Image) cache.get(path);
        if (image == null) {
            try {
                image = GameConfig.getInstance().getImageHandler().createImage(path);
                cache.put(path, image);
            } catch (IOException e) {
                System.out.println("image " + path + ": " + e);
            }
        }
        return image;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    public static void drawRegion(Graphics g, Image src, int srcX, int srcY, int srcW, int srcH,
            int transform, int destX, int destY, int anchor) {
        g.drawRegion(src, srcX, srcY, srcW, srcH, transform, destX, destY, anchor);
    }
}
