/*
 * Holds a tile grid with per-tile flags and images, and keeps each object added through addSprite
 * in four orderings plus a draw list, so movement can be stopped by blocking tiles and by solid
 * objects. moveSprite handles the horizontal step, then the vertical one, limiting each to the
 * nearest blocking tile edge and solid object ahead. It posts contact and cell-change messages to
 * the MessageQueue and repositions the object in the orderings for that axis. drawSprites paints
 * draw-list objects whose bounds touch a rectangle; Camera uses it, drawTile and the pixel-size
 * queries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TileMap {
    /**
     * Indexed [row][column]; each entry selects an image in tileImages, and the array's dimensions
     * give the map size.
     */
    private short[][] tileIndices;
    /**
     * Indexed [row][column]; the edge methods read bits 0x1, 0x2, 0x4 and 0x8, and tileAttribute
     * reads bits 8 and up.
     */
    protected final short[][] tileFlags;
    private Image[] tileImages;
    public final byte tileWidth;
    public final byte tileHeight;
    private DepthComparator byLeftEdge;
    private DepthSorter byRightEdge;
    private DepthComparator2 byTopEdge;
    private SpriteComparator byBottomEdge;
    private MapObjectList drawList;

    public TileMap(final Image[] imgs, final short[][] tileMap, final short[][] tileAttributes) {
        super();
        this.tileImages = imgs;
        // Tile size comes from the first image, so all tile images are taken to share it; values
        // above 127 wrap negative in the byte cast.
        this.tileWidth = (byte)imgs[0].getWidth();
        this.tileHeight = (byte)imgs[0].getHeight();
        this.tileIndices = tileMap;
        this.tileFlags = tileAttributes;
        this.byLeftEdge = new DepthComparator(this);
        this.byRightEdge = new DepthSorter(this);
        this.byTopEdge = new DepthComparator2(this);
        this.byBottomEdge = new SpriteComparator(this);
        this.drawList = new MapObjectList(this);
    }

    /**
     * Only the draw list receives the object, so it is painted, but moveSprite's scans never meet
     * it as an obstacle.
     */
    public final void addToDrawList(final MapObject s) {
        this.drawList.insert(s);
        s.map = this;
    }

    public final void addSprite(final MapObject s) {
        this.byLeftEdge.insert(s);
        this.byRightEdge.insert(s);
        this.byTopEdge.insert(s);
        this.byBottomEdge.insert(s);
        this.drawList.insert(s);
        s.map = this;
    }

    /**
     * Removes the object from all five structures that addSprite filled and detaches it from this
     * map.
     */
    public final void removeSprite(final MapObject s) {
        this.byLeftEdge.remove(s);
        this.byRightEdge.remove(s);
        this.byTopEdge.remove(s);
        this.byBottomEdge.remove(s);
        this.drawList.remove(s);
        s.map = null;
    }

    // Positions are fixed-point with 10 fractional bits. Movement is clipped against
    // blocking tiles and solid objects; contacts are posted as messages 3 and 4,
    // a change of tile cell as message 5.
    final void moveSprite(final MapObject s, int dx, int dy) {
        // The start cell is taken before any movement, so the cell-change message can carry both
        // the old and new cells.
        final IntPoint start = new IntPoint((s.x >> 10) / this.tileWidth, (s.y >> 10) / this.tileHeight);
        final MessageQueue msg = MessageQueue.getInstance();
        if (dx < 0) {
            // regionWidth/regionHeight act as half-extents around (x, y) in pixels; colStart is
            // the box's left edge now, and colEnd is where it would be after the move.
            final int rowStart = (s.y >> 10) - s.bounds.regionHeight;
            final int rowEnd = (s.y >> 10) + s.bounds.regionHeight - 1;
            final int colStart = (s.x >> 10) - s.bounds.regionWidth;
            final int colEnd = (s.x + dx >> 10) - s.bounds.regionWidth;
            // Allowed distance in fixed-point units, starting at the full request and shrinking to
            // the nearest obstacle.
            int loopValue = -dx;
            // Tiles are checked only when isActive(1) holds; otherwise only objects can stop the
            // move.
            if (s.isActive(1)) {
                for (int i = colStart / this.tileWidth; i >= colEnd / this.tileWidth; --i) {
                    // Once a column has produced a nearer edge, columns farther away are not
                    // scanned.
                    if (loopValue < -dx) {
                        break;
                    }
                    for (int j = rowStart / this.tileHeight; j <= rowEnd / this.tileHeight; ++j) {
                        final int temp = s.x - (s.bounds.regionWidth << 10) - this.tileLeftEdge(i, j);
                        // Overlaps of up to 2 fixed-point units still count as contact; deeper
                        // overlaps are ignored, and a negative result is raised to 0 below.
                        if (temp >= -2 && temp < loopValue) {
                            loopValue = temp;
                        }
                    }
                }
            }
            this.byRightEdge.locate(s);
            MapObject other;
            // The scan walks backward from s and ends when the next object's gap is no smaller
            // than the distance still allowed.
            while ((other = (MapObject)this.byRightEdge.previous(false)) != null && s.x - other.x - (s.bounds.regionWidth + other.bounds.regionWidth << 10) < loopValue) {
                if (other == s) {
                    continue;
                }
                // Objects whose vertical extents do not overlap cannot be struck by a horizontal
                // move.
                if (Math.abs(other.y - s.y) >= (other.bounds.regionHeight + s.bounds.regionHeight << 10)) {
                    continue;
                }
                // Only a pair that both carry type bit 0x2 blocks; if either carries 0x4, the
                // contact is only reported, and the scan goes on past it.
                if ((other.type & s.type & 0x2) == 0x0) {
                    if (((other.type | s.type) & 0x4) == 0x0) {
                        continue;
                    }
                    msg.add(new ArgList(4, new MapObject[] { s, other }));
                }
                else {
                    // Blocking shortens the move to the gap between the two boxes, and scanning
                    // stops at this nearest solid object.
                    loopValue = s.x - other.x - (s.bounds.regionWidth + other.bounds.regionWidth << 10);
                    msg.add(new ArgList(3, new MapObject[] { s, other }));
                    break;
                }
            }
            if (loopValue < 0) {
                loopValue = 0;
            }
            // Example: dx = -3072 (3 pixels) with a wall 1024 away leaves loopValue = 1024, so x
            // drops by 1024; with nothing in the way, loopValue stays 3072 and x moves by dx.
            if (loopValue + dx < 0) {
                s.x -= loopValue;
            }
            else {
                s.x += dx;
            }
            // Both horizontal orderings are updated once x has changed, so later scans see the new
            // position; the draw list is repositioned only on vertical moves.
            this.byLeftEdge.reposition(s);
            this.byRightEdge.reposition(s);
        }
        else if (dx > 0) {
            final int rowStart = (s.y >> 10) - s.bounds.regionHeight;
            final int rowEnd = (s.y >> 10) + s.bounds.regionHeight - 1;
            // colStart is the box's rightmost pixel; the step is limited by the blocking edge that
            // tileRightEdge reports ahead of it.
            final int colStart = (s.x >> 10) + s.bounds.regionWidth - 1;
            final int colEnd = (s.x + dx >> 10) + s.bounds.regionWidth - 1;
            int loopValue = dx;
            if (s.isActive(1)) {
                for (int i = colStart / this.tileWidth; i <= colEnd / this.tileWidth; ++i) {
                    if (loopValue < dx) {
                        break;
                    }
                    for (int j = rowStart / this.tileHeight; j <= rowEnd / this.tileHeight; ++j) {
                        final int temp = this.tileRightEdge(i, j) - (s.x + (s.bounds.regionWidth << 10));
                        if (temp >= -2 && temp < loopValue) {
                            loopValue = temp;
                        }
                    }
                }
            }
            // The rightward scan uses the byLeftEdge ordering, while the leftward scan uses byRightEdge.
            this.byLeftEdge.locate(s);
            MapObject other;
            while ((other = (MapObject)this.byLeftEdge.next(false)) != null && other.x - s.x - (other.bounds.regionWidth + s.bounds.regionWidth << 10) < loopValue) {
                if (other == s) {
                    continue;
                }
                if (Math.abs(other.y - s.y) >= (other.bounds.regionHeight + s.bounds.regionHeight << 10)) {
                    continue;
                }
                if ((other.type & s.type & 0x2) == 0x0) {
                    if (((other.type | s.type) & 0x4) == 0x0) {
                        continue;
                    }
                    msg.add(new ArgList(4, new MapObject[] { s, other }));
                }
                else {
                    loopValue = other.x - s.x - (other.bounds.regionWidth + s.bounds.regionWidth << 10);
                    msg.add(new ArgList(3, new MapObject[] { s, other }));
                    break;
                }
            }
            if (loopValue < 0) {
                loopValue = 0;
            }
            // Example: dx = 2048 with a solid object 512 away gives loopValue = 512, so x grows by
            // 512 rather than 2048.
            if (loopValue - dx < 0) {
                s.x += loopValue;
            }
            else {
                s.x += dx;
            }
            this.byLeftEdge.reposition(s);
            this.byRightEdge.reposition(s);
        }
        if (dy < 0) {
            // This uses the x already updated above, so a diagonal move is resolved horizontally
            // first, then vertically from the new column.
            final int columnStart = (s.x >> 10) - s.bounds.regionWidth;
            final int columnEnd = (s.x >> 10) + s.bounds.regionWidth - 1;
            final int rowStart = (s.y >> 10) - s.bounds.regionHeight;
            final int rowEnd = (s.y + dy >> 10) - s.bounds.regionHeight;
            int loopValue = -dy;
            if (s.isActive(1)) {
                for (int i = rowStart / this.tileHeight; i >= rowEnd / this.tileHeight; --i) {
                    if (loopValue < -dy) {
                        break;
                    }
                    for (int j = columnStart / this.tileWidth; j <= columnEnd / this.tileWidth; ++j) {
                        final int temp = s.y - (s.bounds.regionHeight << 10) - this.tileTopEdge(j, i);
                        if (temp >= -2 && temp < loopValue) {
                            loopValue = temp;
                        }
                    }
                }
            }
            this.byBottomEdge.locate(s);
            MapObject other;
            // The upward scan uses byBottomEdge backward, and the downward scan uses byTopEdge
            // forward, mirroring the horizontal pair.
            while ((other = (MapObject)this.byBottomEdge.previous(false)) != null && s.y - other.y - (other.bounds.regionHeight + s.bounds.regionHeight << 10) < loopValue) {
                if (other == s) {
                    continue;
                }
                // Objects whose horizontal extents do not overlap cannot be struck by a vertical
                // move.
                if (Math.abs(other.x - s.x) >= (other.bounds.regionWidth + s.bounds.regionWidth << 10)) {
                    continue;
                }
                if ((other.type & s.type & 0x2) == 0x0) {
                    if (((other.type | s.type) & 0x4) == 0x0) {
                        continue;
                    }
                    msg.add(new ArgList(4, new MapObject[] { s, other }));
                }
                else {
                    loopValue = s.y - other.y - (s.bounds.regionHeight + other.bounds.regionHeight << 10);
                    msg.add(new ArgList(3, new MapObject[] { s, other }));
                    break;
                }
            }
            if (loopValue < 0) {
                loopValue = 0;
            }
            if (loopValue + dy < 0) {
                s.y -= loopValue;
            }
            else {
                s.y += dy;
            }
            this.byTopEdge.reposition(s);
            this.byBottomEdge.reposition(s);
            this.drawList.reposition(s);
        }
        else if (dy > 0) {
            final int columnStart = (s.x >> 10) - s.bounds.regionWidth;
            final int columnEnd = (s.x >> 10) + s.bounds.regionWidth - 1;
            final int rowStart = (s.y >> 10) + s.bounds.regionHeight - 1;
            final int rowEnd = (s.y + dy >> 10) + s.bounds.regionHeight - 1;
            int loopValue = dy;
            if (s.isActive(1)) {
                for (int i = rowStart / this.tileHeight; i <= rowEnd / this.tileHeight; ++i) {
                    if (loopValue < dy) {
                        break;
                    }
                    for (int j = columnStart / this.tileWidth; j <= columnEnd / this.tileWidth; ++j) {
                        // tileBottomEdge gives the top of a blocking cell below, or the map's
                        // bottom edge, so the gap is measured from the box's lower side.
                        final int temp = this.tileBottomEdge(j, i) - (s.y + (s.bounds.regionHeight << 10));
                        if (temp >= -2 && temp < loopValue) {
                            loopValue = temp;
                        }
                    }
                }
            }
            this.byTopEdge.locate(s);
            MapObject other;
            while ((other = (MapObject)this.byTopEdge.next(false)) != null && other.y - s.y - (other.bounds.regionHeight + s.bounds.regionHeight << 10) < loopValue) {
                if (other == s) {
                    continue;
                }
                if (Math.abs(other.x - s.x) >= (other.bounds.regionWidth + s.bounds.regionWidth << 10)) {
                    continue;
                }
                if ((other.type & s.type & 0x2) == 0x0) {
                    if (((other.type | s.type) & 0x4) == 0x0) {
                        continue;
                    }
                    msg.add(new ArgList(4, new MapObject[] { s, other }));
                }
                else {
                    loopValue = other.y - s.y - (other.bounds.regionHeight + s.bounds.regionHeight << 10);
                    msg.add(new ArgList(3, new MapObject[] { s, other }));
                    break;
                }
            }
            if (loopValue < 0) {
                loopValue = 0;
            }
            if (loopValue - dy < 0) {
                s.y += loopValue;
            }
            else {
                s.y += dy;
            }
            this.byTopEdge.reposition(s);
            this.byBottomEdge.reposition(s);
            this.drawList.reposition(s);
        }
        final IntPoint end = new IntPoint((s.x >> 10) / this.tileWidth, (s.y >> 10) / this.tileHeight);
        // With 16-pixel tiles, moving from pixel x = 15 to 16 changes the column from 0 to 1 and
        // posts the message; a move inside one cell posts nothing.
        if (start.posX != end.posX || start.posY != end.posY) {
            msg.add(new ArgList(5, new Object[] { s, start, end }));
        }
    }

    /**
     * Fixed-point limit for a leftward move into this cell: flag 0x8 gives the cell's right side,
     * 0x2 alone its left side, and no flag or a cell outside the grid gives 0, the map's left
     * edge.
     */
    private int tileLeftEdge(final int x, final int y) {
        int xPos = x * this.tileWidth;
        try {
            if ((this.tileFlags[y][x] & 0x8) != 0x0) {
                xPos += this.tileWidth;
            }
            else if ((this.tileFlags[y][x] & 0x2) == 0x0) {
                xPos = 0;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            xPos = 0;
        }
        return xPos << 10;
    }

    /**
     * Limit for a rightward move: flag 0x2 gives the cell's left side, otherwise 0x8 its right
     * side; with neither flag, or outside the grid, it gives the map's right edge, from row 0's
     * length.
     */
    private int tileRightEdge(final int x, final int y) {
        int xPos = x * this.tileWidth;
        try {
            if ((this.tileFlags[y][x] & 0x2) == 0x0) {
                if ((this.tileFlags[y][x] & 0x8) != 0x0) {
                    xPos += this.tileWidth;
                }
                else {
                    xPos = this.tileFlags[0].length * this.tileWidth;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            xPos = this.tileFlags[0].length * this.tileWidth;
        }
        return xPos << 10;
    }

    /**
     * Limit for a downward move: flag 0x1 gives the cell's top, otherwise 0x4 its bottom; with
     * neither flag, or outside the grid, it gives the map's bottom edge.
     */
    private int tileBottomEdge(final int x, final int y) {
        int yPos = y * this.tileHeight;
        try {
            if ((this.tileFlags[y][x] & 0x1) == 0x0) {
                if ((this.tileFlags[y][x] & 0x4) != 0x0) {
                    yPos += this.tileHeight;
                }
                else {
                    yPos = this.tileFlags.length * this.tileHeight;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            yPos = this.tileFlags.length * this.tileHeight;
        }
        return yPos << 10;
    }

    /**
     * Limit for an upward move: flag 0x4 gives the cell's bottom, otherwise 0x1 its top; with
     * neither flag, or outside the grid, it gives 0.
     */
    private int tileTopEdge(final int x, final int y) {
        int yPos = y * this.tileHeight;
        try {
            if ((this.tileFlags[y][x] & 0x4) != 0x0) {
                yPos += this.tileHeight;
            }
            else if ((this.tileFlags[y][x] & 0x1) == 0x0) {
                yPos = 0;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            yPos = 0;
        }
        return yPos << 10;
    }

    public final int pixelWidth() {
        // Row 0's length is used, so the grid is taken as rectangular with at least one row.
        return this.tileWidth * this.tileIndices[0].length;
    }

    public final int pixelHeight() {
        return this.tileHeight * this.tileIndices.length;
    }

    public final IntPoint cellOf(final MapObject s) {
        return new IntPoint((s.x >> 10) / this.tileWidth, (s.y >> 10) / this.tileHeight);
    }

    final void drawTile(final Graphics g, final int xIndex, final int yIndex, final int x, final int y, final int anchor) {
        // Indices are column then row into tileIndices, and the chosen image is drawn with its
        // top-left at (x, y).
        g.drawImage(this.tileImages[this.tileIndices[yIndex][xIndex]], x, y, Graphics.TOP | Graphics.LEFT);
    }

    final void drawSprites(final Graphics g, final int xOffset, final int yOffset, final Rect rect) {
        this.drawList.rewind();
        // Objects are painted in draw-list order, so later entries cover earlier ones.
        for (int totalObjects = this.drawList.getCount(), j = 0; j < totalObjects; ++j) {
            final MapObject sprite = (MapObject)this.drawList.next(true);
            final int x1 = (sprite.x >> 10) + sprite.bounds.offsetX;
            final int y1 = (sprite.y >> 10) + sprite.bounds.offsetY;
            final int x2 = x1 + sprite.bounds.width;
            final int y2 = y1 + sprite.bounds.height;
            // A sprite is skipped only when its box lies wholly outside rect; one that just
            // touches an edge is still drawn.
            if (x1 > rect.x + rect.width) {
                continue;
            }
            if (x2 < rect.x) {
                continue;
            }
            if (y1 > rect.y + rect.height) {
                continue;
            }
            if (y2 < rect.y) {
                continue;
            }
            sprite.paint(g, xOffset, yOffset);
        }
    }

    public final byte tileAttribute(final int x, final int y) {
        // Takes bits 8..15 of the flags word as a signed byte, so the result is negative when bit
        // 15 is set.
        return (byte)(this.tileFlags[y][x] >> 8);
    }
}
