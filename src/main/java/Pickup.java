import javax.microedition.lcdui.Graphics;

public final class Pickup extends MapObject {

	public boolean walking = false;

	public int facing;

	// Animation frames per draw type; types 4-7 are the inactive variants
	private static final byte[][] frameTable = { new byte[] { 1, 4, 0, 3, 2, 0 }, new byte[] { 6, 9, 5, 8, 7, 5 },
			new byte[] { 11, 14, 10, 13, 12, 10 },
			new byte[] { 16, 19, 15, 18, 17, 15 },
			new byte[] { 21, 22, 23, 24 }, new byte[] { 5 }, new byte[] { 10 }, new byte[] { 20 }, };

	public Pickup() {
		// Each Pickup loads its own 25-frame sheet rather than sharing a cached one.
		bounds = new Sprite(SpriteSheet.load("/img/00.png", 25, 18, 38), (short) -7, (short) -29, (short) 6, (short) 6);
		type = 3;
		layer = 100;
	}

	/**
	 * Any move marks the hero as walking, which switches it from the standing frame set.
	 */
	public final void moveOnMap(int i, int i1) {
		super.moveOnMap(i, i1);
		walking = true;
	}

	public final void paint(Graphics g, int screenX, int screenY) {
		int drawX = (x >> 10) + screenX;
		int drawY = (y >> 10) + screenY;
		int drawType = 0;
		// Flags not listed fall back to draw type 0.
		switch (facing) {
		case 1048576:
			drawType = 3;
			break;
		case 2097152:
			drawType = 0;
			break;
		case 4194304:
			drawType = 1;
			break;
		case 8388608:
			drawType = 2;
			break;
		}
		if (!walking) {
			drawType += 4;
		}
		// Each frame is held for four counter ticks and wraps by the row length: a single-entry
		// row always shows the same frame.
		bounds.drawSkin(g, frameTable[drawType][(GameCanvas.frameCounter >> 2) % frameTable[drawType].length], drawX, drawY);
	}
}
