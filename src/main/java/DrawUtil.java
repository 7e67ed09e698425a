/*
 * Static drawing helpers. Labels are drawn in white with a one-pixel black outline, and the two
 * soft-key helpers use this for the bottom corners. A separate helper draws a framed box made of
 * three nested rectangles.
 */
import javax.microedition.lcdui.Graphics;

public final class DrawUtil {

	public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
		// 文字固定绘制在屏幕底部一行
		graphics.setColor(0x000000);
		// Eight black copies at every one-pixel offset around row 206 form the outline, and the
		// white copy drawn last sits on top of them.
		graphics.drawString(text, x - 1, 205, anchor);
		graphics.drawString(text, x - 1, 206, anchor);
		graphics.drawString(text, x - 1, 207, anchor);
		graphics.drawString(text, x, 205, anchor);
		graphics.drawString(text, x, 207, anchor);
		graphics.drawString(text, x + 1, 205, anchor);
		graphics.drawString(text, x + 1, 206, anchor);
		graphics.drawString(text, x + 1, 207, anchor);
		graphics.setColor(0xffffff);
		graphics.drawString(text, x, 206, anchor);
	}

	public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(0xdcda75);
		// The outer and inner rectangles take the light colour, and the ring between them, inset 1
		// px on each side, takes the dark one, so the three rings nest one pixel apart.
		graphics.drawRect(x, y, width, height);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		graphics.setColor(0x81540e);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
	}

	public static void drawLeftSoftKey(Graphics graphics, String text) {
		drawOutlinedText(graphics, text, 2, 206, Graphics.BOTTOM | Graphics.LEFT);
	}

	public static void drawRightSoftKey(Graphics graphics, String text) {
		// With a RIGHT anchor, x = 174 ends the label 2 px from the right edge of the 176 px
		// screen, mirroring the left label at x = 2.
		drawOutlinedText(graphics, text, 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
