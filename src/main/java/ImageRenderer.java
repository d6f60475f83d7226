/*
 * Loads the icon sheet from the jar on first use and draws one 16x16 cell of it. If the load
 * fails, nothing is drawn and the field stays null, so the next call tries again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageRenderer {

	/** The item icon sheet: 16x16 cells, 16 to a row. */
	public static Image itemIcons;

	/**
	 * Draws cell icon of the sheet with its top-left corner at (x, y); a null sheet means the item
	 * icon sheet.
	 */
	public static void drawIcon(Graphics g, int icon, int x, int y, Image sheet) {
		if (sheet == null) {
			if (itemIcons == null) {
				try {
					itemIcons = Image.createImage("/icons.png");
				} catch (IOException e) {
					return;
				}
			}
			sheet = itemIcons;
		}
		// For icon 511 the column is 511 % 16 = 15 and the row is 511 / 16 = 31, so the source
		// cell starts at (240, 496).
		g.drawRegion(sheet, icon % 16 * 16, icon / 16 * 16, 16, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
