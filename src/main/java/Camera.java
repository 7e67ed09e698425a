/*
 * Keeps a tile-aligned off-screen image of the map around the camera and paints it, then the
 * visible sprites, into a fixed 176x208 view. setPosition clamps a fixed-point position into
 * bounds computed by setViewSize and stores its pixel part. paint calls refresh, which rounds that
 * pixel position to the nearest tile corner and then reallocates the buffer, scrolls it with
 * copyArea, or leaves it alone, redrawing only the tiles that a shift exposed. setViewSize must
 * run before setPosition, because the clamp bounds stay zero until it does.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
    /**
     * Fixed-point camera centre, the pixel value shifted left by 10.
     */
    private int worldX;
    private int worldY;
    private int pixelX;
    private int pixelY;
    /**
     * Allowed range for the pixel centre is half a view in from each map edge, collapsing to the
     * map's midpoint when the map is smaller than the view on that axis.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private short viewWidth;
    private short viewHeight;
    /**
     * Image centred on the tile corner (cachedTileX, cachedTileY), spanning an even number of
     * tiles, two or three more than fit in the view on each axis.
     */
    private Image buffer;
    private boolean dirty = true;
    private int cachedTileX;
    private int cachedTileY;
    private final TileMap map;
    private final byte tileWidth;
    private final byte tileHeight;

    public Camera(final TileMap map) {
        super();
        this.map = map;
        this.tileWidth = map.tileWidth;
        this.tileHeight = map.tileHeight;
        this.setViewSize(176, 208);
        // Position (0, 0) is clamped up to (minX, minY), so on a map at least as large as the
        // view, the view starts at the map's top-left corner.
        this.setPosition(0, 0);
    }

    public final void paint(final Graphics g, final int x, final int y, final int anchor) {
        this.refresh();
        // offsetX/offsetY is the view centre on screen, so (x, y) is the view's top-left; e.g. x =
        // 0 gives offsetX = 88 and a clip running from 0 to 176.
        final int offsetX = x + (this.viewWidth >> 1);
        final int offsetY = y + (this.viewHeight >> 1);
        g.setClip(offsetX - (this.viewWidth >> 1), offsetY - (this.viewHeight >> 1), this.viewWidth, this.viewHeight);
        // The anchor centres the buffer image on its tile-aligned centre, shifted by how far the
        // camera sits from that centre.
        g.drawImage(this.buffer, offsetX - this.pixelX + this.cachedTileX, offsetY - this.pixelY + this.cachedTileY, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(offsetX - (this.viewWidth >> 1), offsetY - (this.viewHeight >> 1), this.viewWidth, this.viewHeight);
        // The offset reduces to offsetX - pixelX, which places world pixel pixelX at the view
        // centre; the rectangle is the view's extent in world pixels, which drawSprites uses to
        // skip off-screen objects.
        this.map.drawSprites(g, offsetX - (this.viewWidth >> 1) - this.pixelX + (this.viewWidth >> 1), offsetY - (this.viewHeight >> 1) - this.pixelY + (this.viewHeight >> 1), new Rect(this.pixelX - (this.viewWidth >> 1), this.pixelY - (this.viewHeight >> 1), this.viewWidth, this.viewHeight));
    }

    public final void setViewSize(final int width, final int height) {
        // The requested size is ignored; the view is fixed at the screen size.
        if (176 != this.viewWidth) {
            this.viewWidth = 176;
            this.dirty = true;
            // Example: a 320-pixel-wide map gives minX = 88 and maxX = 232; a 160-pixel map would
            // give 88 > 72, so both become 80 and the camera cannot move horizontally.
            this.maxX = this.map.pixelWidth() - (this.minX = this.viewWidth >> 1);
            if (this.minX > this.maxX) {
                this.maxX = this.map.pixelWidth() >> 1;
                this.minX = this.maxX;
            }
        }
        if (208 != this.viewHeight) {
            this.viewHeight = 208;
            this.dirty = true;
            this.maxY = this.map.pixelHeight() - (this.minY = this.viewHeight >> 1);
            if (this.minY > this.maxY) {
                this.maxY = this.map.pixelHeight() >> 1;
                this.minY = this.maxY;
            }
        }
    }

    public final void setPosition(final int newX, final int newY) {
        // World coordinates are fixed-point with 10 fractional bits.
        this.worldX = newX;
        if (this.worldX < this.minX << 10) {
            this.worldX = this.minX << 10;
            this.pixelX = this.minX;
        }
        else if (this.worldX > this.maxX << 10) {
            this.worldX = this.maxX << 10;
            this.pixelX = this.maxX;
        }
        else {
            this.pixelX = this.worldX >> 10;
        }
        this.worldY = newY;
        if (this.worldY < this.minY << 10) {
            this.worldY = this.minY << 10;
            this.pixelY = this.minY;
        }
        else if (this.worldY > this.maxY << 10) {
            this.worldY = this.maxY << 10;
            this.pixelY = this.maxY;
        }
        else {
            this.pixelY = this.worldY >> 10;
        }
    }

    public final void refresh() {
        int dirtyX1 = 0;
        int dirtyY1 = 0;
        int dirtyX2 = 0;
        int dirtyY2 = 0;
        boolean first = false;
        final int x = this.pixelX;
        final int y = this.pixelY;
        // Camera position rounded to the nearest tile corner
        final IntPoint pt = new IntPoint();
        // Example with 16-pixel tiles: x = 100 has remainder 4 < 8, giving 6 * 16 = 96; x = 104
        // has remainder 8, giving 7 * 16 = 112.
        pt.posX = ((x % this.tileWidth >= this.tileWidth >> 1) ? (x / this.tileWidth + 1) : (x / this.tileWidth));
        pt.posX *= this.tileWidth;
        pt.posY = ((y % this.tileHeight >= this.tileHeight >> 1) ? (y / this.tileHeight + 1) : (y / this.tileHeight));
        pt.posY *= this.tileHeight;
        if (this.dirty) {
            first = true;
            this.dirty = false;
            // Example: 176 / 16 = 11 tiles, plus 2 is 13, rounded up to 14, so the buffer is 224
            // pixels wide; an even count keeps its centre on a tile corner.
            final int bufferWidth = this.viewWidth / this.tileWidth + 2;
            final int w = ((bufferWidth % 2 == 0) ? bufferWidth : (bufferWidth + 1)) * this.tileWidth;
            final int bufferHeight = this.viewHeight / this.tileHeight + 2;
            final int h = ((bufferHeight % 2 == 0) ? bufferHeight : (bufferHeight + 1)) * this.tileHeight;
            if (this.buffer == null) {
                // All-zero dirty bounds make every tile count as outside the kept area, so the
                // loop below draws the whole new buffer.
                dirtyX2 = (dirtyX1 = (dirtyY1 = (dirtyY2 = 0)));
                this.buffer = Image.createImage(w, h);
                final Graphics g = this.buffer.getGraphics();
                g.setColor(0);
                g.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
            }
            else {
                final Image buffer = Image.createImage(w, h);
                dirtyX1 = (buffer.getWidth() >> 1) - (pt.posX - this.cachedTileX) - (this.buffer.getWidth() >> 1);
                dirtyY1 = (buffer.getHeight() >> 1) - (pt.posY - this.cachedTileY) - (this.buffer.getHeight() >> 1);
                dirtyX2 = dirtyX1 + this.buffer.getWidth() - this.tileWidth;
                dirtyY2 = dirtyY1 + this.buffer.getHeight() - this.tileHeight;
                final Graphics g2 = buffer.getGraphics();
                g2.setColor(0);
                g2.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                g2.drawImage(this.buffer, dirtyX1, dirtyY1, Graphics.TOP | Graphics.LEFT);
                this.buffer = buffer;
            }
        }
        else if (this.cachedTileX != pt.posX || this.cachedTileY != pt.posY) {
            first = true;
            // The buffer is shifted by the change in tile corner, and the dirty bounds mark the
            // part that is still valid. Example: moving from corner 96 to 112 gives dirtyX1 = -16,
            // so the image shifts 16 pixels left and only columns from sx = width - 16 on are
            // redrawn.
            dirtyX1 = this.cachedTileX - pt.posX;
            dirtyY1 = this.cachedTileY - pt.posY;
            dirtyX2 = dirtyX1 + this.buffer.getWidth();
            dirtyY2 = dirtyY1 + this.buffer.getHeight();
            this.buffer.getGraphics().copyArea(0, 0, this.buffer.getWidth(), this.buffer.getHeight(), dirtyX1, dirtyY1, Graphics.TOP | Graphics.LEFT);
        }
        this.cachedTileX = pt.posX;
        this.cachedTileY = pt.posY;
        if (!first) {
            return;
        }
        // Redraw only the tiles outside the area still valid in the buffer
        final int x2 = (this.cachedTileX - (this.buffer.getWidth() >> 1)) / this.tileWidth;
        final int xMax = (this.cachedTileX + (this.buffer.getWidth() >> 1)) / this.tileWidth;
        final int y2 = (this.cachedTileY - (this.buffer.getHeight() >> 1)) / this.tileHeight;
        final int yMax = (this.cachedTileY + (this.buffer.getHeight() >> 1)) / this.tileHeight;
        final Graphics g3 = this.buffer.getGraphics();
        for (int i = y2; i < yMax; ++i) {
            for (int j = x2; j < xMax; ++j) {
                final int sx = (j - x2) * this.tileWidth;
                final int sy = (i - y2) * this.tileHeight;
                if (sx < dirtyX1 || sx >= dirtyX2 || sy < dirtyY1 || sy >= dirtyY2) {
                    // A tile outside the map throws ArrayIndexOutOfBoundsException; it is skipped,
                    // and its area keeps its previous pixels, which are black in a freshly filled
                    // buffer.
                    try {
                        this.map.drawTile(g3, j, i, sx, sy, Graphics.TOP | Graphics.LEFT);
                    }
                    catch (ArrayIndexOutOfBoundsException ex) {}
                }
            }
        }
    }
}
