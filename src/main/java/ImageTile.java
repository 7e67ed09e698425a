/*
 * Sprite over a whole tile set image whose draw methods ignore the index and draw the full image
 * centred on the given point; Sprite receives an 8 by 8 region.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageTile extends Sprite{
	
	public ImageTile(Image tileSet) {
		super(tileSet, (short)0, (short)0, (short)8, (short)8);
	}
	
	public final void drawImage(Graphics g, int pixelX, int pixelY, int index) {
		g.drawImage(image, pixelX, pixelY, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * The frame index is ignored; this draws exactly as drawImage does.
	 */
	public final void drawSkin(Graphics g, int frameIndex, int pixelX, int pixelY) {
		g.drawImage(image, pixelX, pixelY, Graphics.HCENTER | Graphics.VCENTER);
	}
	
}
