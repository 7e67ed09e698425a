/*
 * Passes only the width and height on to Sprite, placing it at 0, 0, and overrides both draw
 * methods so that nothing is painted.
 */
import javax.microedition.lcdui.Graphics;

final class BlankWidget extends Sprite {

	public BlankWidget(short x, short y, short width, short height) {
		super((short) 0, (short) 0, width, height);
	}

	public final void drawSkin(Graphics graphics, int frameIndex, int x, int y) {
	}

	public final void drawImage(Graphics graphics, int x, int y, int frameIndex) {
	}
}
