/*
 * Describes something drawable by an offset from the drawing point and two sizes: width and height
 * of the graphic, and regionWidth and regionHeight. The first constructor makes both pairs equal,
 * while the other two take the region sizes as separate arguments. The graphic is either a
 * SpriteSheet drawn frame by frame through drawSkin or a single Image drawn through drawImage.
 * When the needed graphic is missing, the draw method prints a message instead of drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public Sprite(short offsetX, short offsetY, short width, short height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        regionWidth = width;
        this.height = height;
        regionHeight = height;
    }

    public Sprite(SpriteSheet skin, short offsetX,
            short offsetY, short regionWidth, short regionHeight) {
        this.skin = skin;

        // Width and height come from the sheet through selectors 1 and 2, not from the region
        // arguments.
        width = skin.getFrameDimension((byte) 1);
        height = skin.getFrameDimension((byte) 2);

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.regionHeight = regionHeight;
        this.regionWidth = regionWidth;
    }

    public Sprite(Image image, short offsetX,
            short offsetY, short regionWidth, short regionHeight) {
        skin = null;
        this.image = image;

        width = (short) image.getWidth();
        height = (short) image.getHeight();

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.regionHeight = regionHeight;
        this.regionWidth = regionWidth;
    }

    public void drawImage(Graphics g, int centerX, int centerY, int frameIndex) {
        if (image != null) {
            // The anchor is top-left, so offsetX and offsetY place the image's corner relative to
            // the given centre point.
            g.drawImage(image, centerX + offsetX, centerY + offsetY,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            System.out.println("null skin");
        }
    }

    /**
     * Draws frame frameIndex of the sheet at the position shifted by the stored offsets.
     */
    public void drawSkin(Graphics g, int frameIndex, int x, int y) {
        if (skin != null) {
            skin.drawFrame(g, frameIndex, x + offsetX, y + offsetY);
        } else {
            System.out.println("null skin");
        }
    }

    private SpriteSheet skin = null;
    protected Image image = null;

    public final short offsetX;
    public final short offsetY;
    public final short width;
    public final short height;
    public final short regionWidth;
    public final short regionHeight;
}
