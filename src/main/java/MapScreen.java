/*
 * Shows a scrollable map of 16 area cells, with lines between pairs of unlocked areas and a
 * pulsing highlight on the cell given by the world's level index. update applies at most one input
 * per frame, moving the scroll centre 4 pixels, clamping it, or returning to the owner screen.
 * paint translates the clipped window so the scroll centre lands at a fixed screen point. Layout
 * comes from the static cellX/cellY and links tables.
 */
import javax.microedition.lcdui.Graphics;

public final class MapScreen implements Screen {
    private final Screen owner;
    private final GameCanvas2 game;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private int scrollX;
    private int scrollY;
    private int frame;
    private int selected;
    /**
     * Top-left corner of each area's cell in map coordinates, indexed like GameMidlet.unlocked;
     * every cell is 46x24.
     */
    private static final short[] cellX = {
        120, 90, 30, 96, 70, 15, 125, 96, 70, 125, 70, 180, 15, 180, 180, 150
    };
    private static final short[] cellY = {
        208, 174, 174, 140, 106, 106, 106, 72, 38, 38, 4, 38, 38, 106, 140, 174
    };
    /**
     * One line per connection, drawn only when both areas it refers to are unlocked.
     */
    private static final FrameData[] links = new FrameData[17];

    public MapScreen(final GameCanvas canvas, final Screen owner) {
        super();
        this.owner = owner;
        this.game = GameMidlet.canvas;
        // Scroll range is 83..157 horizontally and 83..177 vertically.
        this.maxX = 240 - (this.minX = 83);
        this.maxY = 260 - (this.minY = 83);
        this.selected = canvas.world.levelIndex;
        // Starts at the selected cell's centre, since 23 and 12 are half of 46x24. Example: level
        // 0 gives (143, 220), which the clamp in update pulls back to (143, 177).
        this.scrollX = 23 + cellX[this.selected];
        this.scrollY = 12 + cellY[this.selected];
        this.update();
    }

    @Override
    public final void update() {
        // The exit check is reached only when none of the four movement codes was consumed this
        // frame.
        if (this.game.consumePressed(1048576)) {
            this.scrollY -= 4;
        }
        else if (this.game.consumePressed(2097152)) {
            this.scrollY += 4;
        }
        else if (this.game.consumePressed(4194304)) {
            this.scrollX -= 4;
        }
        else if (this.game.consumePressed(8388608)) {
            this.scrollX += 4;
        }
        else if (this.game.consumeReleased(263168)) {
            this.game.setScreen(this.owner);
        }
        if (this.scrollX < this.minX) {
            this.scrollX = this.minX;
        }
        if (this.scrollX > this.maxX) {
            this.scrollX = this.maxX;
        }
        if (this.scrollY < this.minY) {
            this.scrollY = this.minY;
        }
        if (this.scrollY > this.maxY) {
            this.scrollY = this.maxY;
        }
        ++this.frame;
    }

    @Override
    public final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(5, 21, 166, 166);
        // This puts map point (scrollX, scrollY) at screen (88, 119), inside the 166x166 window at
        // (5, 21).
        g.translate(88 - this.scrollX, 119 - this.scrollY);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 17; ++i) {
            // Here type and layer index GameMidlet.unlocked, while srcX, srcY, width and height
            // serve as the two endpoints of the line.
            if (GameMidlet.unlocked[MapScreen.links[i].type] && GameMidlet.unlocked[MapScreen.links[i].layer]) {
                g.drawLine(MapScreen.links[i].srcX, MapScreen.links[i].srcY, MapScreen.links[i].width, MapScreen.links[i].height);
            }
        }
        for (int i = 0; i < 16; ++i) {
            if (GameMidlet.unlocked[i]) {
                g.setColor(0xAAAAAA);
                g.fillRect(MapScreen.cellX[i], MapScreen.cellY[i], 46, 24);
                g.setColor(0x3333FF);
                g.drawRect(MapScreen.cellX[i], MapScreen.cellY[i], 46, 24);
            }
        }
        // Pulsing highlight of the current area
        final int shade = 0x0000FF | 0x111100 * (11 - Math.abs((this.frame % 32 >> 1) - 8));
        g.setColor(shade);
        g.fillRect(MapScreen.cellX[this.selected], MapScreen.cellY[this.selected], 46, 24);
        g.setColor(0x3333FF);
        g.drawRect(MapScreen.cellX[this.selected], MapScreen.cellY[this.selected], 46, 24);
        // Undoing the translation and restoring the full clip lets the title and soft key use
        // screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.setFont(GameConfig.largeFont);
        g.drawString("\u5730 \u56fe", 88, 10, Graphics.TOP | Graphics.HCENTER);
        g.setFont(GameConfig.smallFont);
        DrawUtil.drawRightSoftKey(g, "\u8fd4\u56de");
    }

    @Override
    public final void keyPressed(final int key) {
    }

    @Override
    public final void keyReleased(final int key) {
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onLeave() {
    }

    @Override
    public final void showNotify() {
    }

    @Override
    public final void hideNotify() {
    }

    static {
        MapScreen.links[0] = new FrameData(0, 130, 208, 1, 130, 174);
        MapScreen.links[1] = new FrameData(0, 160, 208, 15, 160, 174);
        MapScreen.links[2] = new FrameData(1, 90, 186, 2, 54, 186);
        MapScreen.links[3] = new FrameData(1, 112, 174, 3, 112, 166);
        MapScreen.links[4] = new FrameData(15, 188, 174, 14, 188, 166);
        MapScreen.links[5] = new FrameData(3, 108, 140, 4, 108, 124);
        MapScreen.links[6] = new FrameData(3, 130, 140, 6, 130, 124);
        MapScreen.links[7] = new FrameData(14, 210, 140, 13, 210, 124);
        MapScreen.links[8] = new FrameData(6, 171, 118, 14, 180, 118);
        MapScreen.links[9] = new FrameData(4, 70, 118, 5, 61, 118);
        MapScreen.links[10] = new FrameData(4, 108, 106, 7, 108, 96);
        MapScreen.links[11] = new FrameData(6, 130, 106, 7, 130, 96);
        MapScreen.links[12] = new FrameData(7, 108, 72, 8, 108, 62);
        MapScreen.links[13] = new FrameData(8, 70, 50, 12, 61, 50);
        MapScreen.links[14] = new FrameData(8, 116, 50, 9, 126, 50);
        MapScreen.links[15] = new FrameData(9, 171, 50, 11, 180, 50);
        MapScreen.links[16] = new FrameData(8, 80, 38, 10, 80, 28);
    }
}
