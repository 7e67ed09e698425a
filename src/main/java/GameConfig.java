/*
 * Holds global mutable settings and flags shared by the screens, along with layout constants for a
 * 176×208 screen. Most boxes are centred on the screen's midpoint (88, 104). Each box is sized
 * from FontMetrics, or from a sample string measured with smallFont, and then placed by
 * subtracting half its size from the centre. All values are static and are computed once when the
 * class loads.
 */
import javax.microedition.lcdui.Font;

public final class GameConfig {

	// 运行时参数
	public static boolean soundEffects = true;
	public static boolean hideScene = false;
	public static boolean blackout = false;
	public static boolean musicOn = true;
	public static boolean shaking = false;
	public static boolean playOpening = true;
	public static boolean fastMode = false;
	public static byte difficulty = 0;
	public static short tickCounter = 0;
	public static short scrollTicks = 0;
	// Red-flash counter: set to 4 by a shock and counted down while playing
	public static int flashTicks = 0;
	// The game is played by flashlight: all but the lit square is dark
	public static boolean lightMode = true;

	/**
	 * Read as pairs by index, the two arrays give four one-pixel offsets: (0,0), (1,1), (0,1) and
	 * (1,0).
	 */
	public static final int[] shakeX = { 0, 1, 0, 1 };
	public static final int[] shakeY = { 0, 1, 1, 0 };

	// 字体
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	// 房间名称
	public static final String[] roomNames = { "最开始的房间", "1", "2", "3", "4", "5", "见到拜伦的房间", "7", "宽阔的木头房间", "9",
		"10", "最终的房间", "12", "13", "14", "15" };

	/**
	 * The menu is six character widths wide, and menuX subtracts three of them from 88 to centre
	 * it. Its height fits seven text rows, one per title-menu entry in MenuScreen, plus 7 px of
	 * padding.
	 */
	public static final short menuWidth = (short) (FontMetrics.boxCharWidth * 6);
	public static final short menuHeight = (short) (FontMetrics.fontHeight * 7 + 7);
	public static final short menuX = (short) (88 - FontMetrics.boxCharWidth * 3);
	public static final short menuY = (short) (188 - menuHeight);
	public static final short panelHeight = (short) (FontMetrics.fontHeight * 3 + 6);
	/**
	 * The text panel ends 4 px above the bottom of the 208 px screen.
	 */
	public static final short panelY = (short) (208 - panelHeight - 4);
	/**
	 * The message box is ten character widths wide and one row plus 4 px tall. messageX centres it
	 * horizontally, and messageY puts its bottom edge at y = 196.
	 */
	public static final short messageWidth = (short) (FontMetrics.boxCharWidth * 10);
	public static final short messageHeight = (short) (FontMetrics.fontHeight + 4);
	public static final short messageX = (short) (88 - messageWidth / 2);
	public static final short messageY = (short) (196 - messageHeight);
	/**
	 * The hint box is the width of its widest line plus a 10 px margin, and three rows tall. It is
	 * centred on (88, 104) by subtracting half of each dimension.
	 */
	public static final short hintWidth = (short) (smallFont.stringWidth("按右软键返回游戏") + 10);
	public static final short hintHeight = (short) (FontMetrics.fontHeight * 3);
	public static final short hintX = (short) (88 - hintWidth / 2);
	public static final short hintY = (short) (104 - hintHeight / 2);

	/**
	 * This is the highest valid index into MenuText.menuItems. The dialog below reserves one
	 * lineGap, a row plus 2 px, for each entry.
	 */
	public static final short maxIndex = (short) (MenuText.menuItems.length - 1);
	public static final short lineGap = (short) (FontMetrics.fontHeight + 2);
	public static final short dialogWidth = (short) (FontMetrics.boxCharWidth * 5 + 8);
	public static final short dialogHeight = (short) (lineGap * MenuText.menuItems.length + 6);
	public static final short dialogX = (short) (88 - dialogWidth / 2);
	public static final short dialogY = (short) (104 - dialogHeight / 2);

	/**
	 * Eight rows, matching the visibleRows that ItemList's constructor sets. itemBoxWidth adds 8
	 * px to the list's eight-character width.
	 */
	private static short menuRows = 8;
	public static final short itemBoxWidth = (short) (ItemList.itemWidth + 8);
	public static final short itemBoxHeight = (short) (menuRows * FontMetrics.fontHeight + 6);
	public static final short itemBoxX = (short) (88 - itemBoxWidth / 2);
	public static final short itemBoxY = (short) (104 - itemBoxHeight / 2);
	/**
	 * Measured on the prompt text followed by two digits. overwriteX centres it, halving the width
	 * with a shift.
	 */
	public static final short overwriteWidth = (short) smallFont.stringWidth("真的要覆盖记录吗？10");
	public static final short overwriteX = (short) (88 - (overwriteWidth >> 1));

	/**
	 * Save slots are 136 px boxes starting at x = 20, which leaves 20 px on each side of the
	 * screen. A 55 px pitch puts 10 px between 45 px boxes.
	 */
	public static final short slotX = 20;
	public static final short slotY = 20;
	public static final short slotPitch = 55;
	public static final short slotBoxWidth = 136;
	public static final short slotBoxHeight = 45;
	public static final short slotTextX = 40;

	/**
	 * Three centred text lines. The first starts two rows above mid-screen, the second starts half
	 * a row above y = 104 so it straddles the midpoint, and the third starts one row below. Each x
	 * centres a sample string of the expected width.
	 */
	public static final int dateX = 88 - smallFont.stringWidth("2010年7月14日  罗马尼亚") / 2;
	public static final int dateY = 104 - (FontMetrics.fontHeight << 1);
	public static final int placeX = 88 - smallFont.stringWidth("德古拉城堡外") / 2;
	public static final int placeY = 104 - FontMetrics.fontHeight / 2;
	public static final int timerX = 88 - smallFont.stringWidth("00:00:01") / 2;
	public static final int timerY = 104 + FontMetrics.fontHeight;
}
