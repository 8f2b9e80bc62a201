/*
 * Holds per-level tables and small static helpers for drawing, image loading and logging; every
 * member is static, and the class keeps one Hashtable cache shared by all callers.
 */
package game;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageUtil;

public final class Util
{
	/*
	 * Per level, the weights of item types 1..12 and of platform kinds 0..6
	 */
	public static final int itemWeights[][] = { 
			{20, 15, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0}, 
			{20, 15, 10, 10, 3, 2, 0, 0, 0, 0, 0, 0}, 
			{20, 15, 10, 8, 3, 2, 1, 1, 0, 0, 0, 0}, 
			{20, 15, 15, 10, 10, 4, 1, 1, 1, 0, 5, 0}, 
			{40, 30, 20, 15, 35, 20, 0, 0, 1, 0, 10, 0} 
	};
	/**
	 * Five rows by seven kinds; the first three rows weight only kinds 0..3, and the last two
	 * weight only kinds 4..6.
	 */
	public static final int platformWeights[][] = { 
			{110, 30, 30, 30, 0, 0, 0}, 
			{130, 40, 40, 40, 0, 0, 0}, 
			{150, 50, 50, 50, 0, 0, 0}, 
			{0, 0, 0, 0, 260, 70, 70},
			{0, 0, 0, 0, 370, 90, 90} 
	};

	protected static final byte[] playerSize = {
		24, 29
	};

	private static Hashtable cache = new Hashtable();

	static {
		int levelGoals[][] = {
				{200, 20, 15, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0},
				{250, 20, 15, 10, 10, 3, 2, 0, 0, 0, 0, 0, 1},
				{300, 20, 15, 10, 8, 3, 2, 1, 1, 0, 0, 0, 2},
				{400, 20, 15, 10, 10, 10, 4, 1, 1, 1, 3, 5, 5},
				{550, 40, 30, 20, 15, 35, 20, 0, 0, 1, 10, 10, 7}
		};

		byte[] ATTACK_RELOAD_TIMES = {15, 15, 20}; 

		byte[] BULLET_SPEED = {80, 60, 60};
	
		byte[] ATTACK_RANGE = {6, 4, 2};

		Random random = new Random();

		Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font f2 = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font largeFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	public static void drawImageClipped(Graphics g, Image src, int clipX,
			int clipY, int clipW, int clipH, int clipStartX, int clipStartY) {
		// The image is shifted so that its point (clipStartX, clipStartY) lands at (clipX, clipY);
		// for example, clipX 10 and clipStartX 30 draw the image at x -20, which shows source
		// column 30 at screen column 10.
		try {
			g.setClip(clipX, clipY, clipW, clipH);
			g.drawImage(src, clipX - clipStartX, clipY - clipStartY,
					Graphics.LEFT | Graphics.TOP);
			// Restores a full 240x320 clip, so any clip the caller set beforehand is not kept.
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			System.out.println("draw");
		}
	}

	public static Image loadImage(String path) {
		// "img/a.png" becomes "/img/a.png", while a path that already starts with a slash passes
		// unchanged.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		
		return ImageUtil.loadImage(path);
	}

	public static void removeFromCache(String path) {
		try {
			cache.remove(path);
		} catch (Exception e) {
			logError("Resourse", path, e.toString());
		}
	}

	public static void logError(String t, String s, String e) {
		// Prints "classname:" followed by t, two spaces, then s and e joined with no separator.
		System.out.println("classname:" + t + "  " + s + e);
	}
}
