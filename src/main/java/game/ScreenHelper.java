package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameConfig;
import unnamed.ImageUtil;

/**
 * Access to the configured screen size and shared image helpers.
 */
public final class ScreenHelper
{
    /**
     * Read once when this class loads, so later size changes in GameConfig are not seen here.
     */
    public final static int screenWidth = GameConfig.getInstance().getWidth();
    public final static int screenHeight = GameConfig.getInstance().getHeight(); // screen size taken from the configuration

    /**
     * Draws a part of an image.
     * @param g
     * @param src source image
     * @param srcX
     * @param srcY
     * @param srcW
     * @param srcH
     * @param destX
     * @param destY
     */
    public final static void drawRegion(Graphics g,Image src,int srcX,int srcY,int srcW,int srcH,int destX,int destY)
    {
        ImageUtil.drawRegion(g,src,srcX,srcY,srcW,srcH,0,destX,destY,0);     // the remaining arguments are fixed to 0
    }

    /**
     * Loads a PNG image from the resources.
     * @param name image name without leading slash and extension
     * @return the loaded image
     */
    public final static Image loadImage(String name)
    {
        // For example, "hero" becomes "/hero.png".
        return ImageUtil.loadImage("/" + name + ".png");
    }
}
