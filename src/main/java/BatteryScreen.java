/*
 * Shows the inventory over the game scene and runs a small state machine in update, driven by key
 * bits consumed from GameMidlet.canvas. In state 0 the confirm key opens a text box for the
 * selected item. Item 10 goes to state 3, where confirming swaps GameMidlet.spareBattery and
 * GameMidlet.battery. Item 9 goes to state 2, which also draws a 22-cell grid from
 * GameMidlet.switchCode, and any other item shows its own text in state 1. The back key in state 0
 * returns to the parent screen through setScreen, and paint draws the scene and status bar before
 * the inventory and the state's box.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BatteryScreen implements Screen{
	// 游戏引擎
	private final GameCanvas engine;
	// 返回时切换到的屏幕
	private final Screen parent;
	// 物品栏
	private ItemList inventory;
	// 图片素材
	private Image[] icons;
	// 游戏画布
	private final GameCanvas2 canvas;
	// 状态：0 物品栏，1 查看，2 阅读图案，3 电池确认
	private byte state;
	// 文本框
	private int boxWidth;
	private int boxHeight;
	private int boxX;
	private int boxY;
	// 电池文本框
	private TextBox dialog;
	// 物品栏
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	// 图片坐标
	private static final short[]
			xOffsets = new short[] {
				-25, -13, 1, 13,
				-37, -13, 1, 25,
				-37, -25, -13, 1, 13, 25,
				-37, -13, 1, 25,
				-25, -13, 1, 13
			},
			yOffsets = new short[] {
				0, 0, 0, 0,
				12, 12, 12, 12,
				24, 24, 24, 24, 24, 24,
				36, 36, 36, 36,
				48, 48, 48, 48
			};

	/**
	 * The parent argument is the screen restored when leaving; the inventory selection is
	 * reset on every construction.
	 */
	public BatteryScreen(GameCanvas gameCanvas, Screen parent) {
		boxWidth = 120;
		boxHeight = 52;
		boxX = 28;
		boxY = 78;

		// The text box is 4 pixels narrower than the box because paint draws the text at boxX + 4;
		// its height is the full 52.
		dialog = new TextBox(boxWidth - 4, boxHeight, GameConfig.smallFont);

		menuX = GameConfig.itemBoxX;
		menuY = GameConfig.itemBoxY;
		menuWidth = GameConfig.itemBoxWidth;
		menuHeight = GameConfig.itemBoxHeight;

		// Eleven icon slots are filled from image cache ids 11 to 19, then 21 and 22, and all are
		// handed to the inventory's paint.
		icons = new Image[11];

		engine = gameCanvas;
		this.parent = parent;
		canvas = GameMidlet.canvas;
		inventory = GameMidlet.items;
		inventory.resetSelection();

		icons[0] = ImageCache.getImage(11);
		icons[1] = ImageCache.getImage(12);
		icons[2] = ImageCache.getImage(13);
		icons[3] = ImageCache.getImage(14);
		icons[4] = ImageCache.getImage(15);
		icons[5] = ImageCache.getImage(16);
		icons[6] = ImageCache.getImage(17);
		icons[7] = ImageCache.getImage(18);
		icons[8] = ImageCache.getImage(19);
		icons[9] = ImageCache.getImage(21);
		icons[10] = ImageCache.getImage(22);
	}

	/**
	 * GameConfig.scrollTicks advances once per frame in every state, and then only the keys the
	 * current state listens to are read; each consumeReleased call clears the bits it matched, so
	 * one press acts once.
	 */
	public final void update() {
		GameConfig.scrollTicks++;
		switch (state) {
			case 0:
				// 物品栏
				// 检查确认键
				if (canvas.consumeReleased(16908288)) {
					// 电池
					if (inventory.currentItemId() == 10) {
						// Below 2000 the text shows the charge as a percentage of a full 20000; e.g.
						// a spare charge of 1500 gives 7 %.
						if (GameMidlet.spareBattery < 2000) {
							String[] sa = new String[]{"这块电池已经快没电了。", "电量：" + GameMidlet.spareBattery * 100 / 20000 + "%"};
							dialog.setText(sa);
						} else {
							String[] sa = new String[]{ "一块手电筒的电池。" };
							dialog.setText(sa);
						}
						state = 3;
					}
					// 阅读物品
					else if (inventory.currentItemId() == 9) {
						String[] sa = new String[]{ "纸上面有一些奇怪的图案" };
						dialog.setText(sa);
						state = 2;
					}
					// 阅读详细信息
					else {
						String[] sa = new String[]{ inventory.currentItem().text };
						dialog.setText(sa);
						state = 1;
					}
					// 重置选择框的按键状态
					inventory.onKeyReleased(Canvas.UP);
					inventory.onKeyReleased(Canvas.DOWN);
					// 清除输入
					canvas.clearKeys();
				} else
				// 检查返回键
				if (canvas.consumeReleased(264192)) {
					canvas.setScreen(parent);
				}
				break;
				
			case 1:
			case 2:
				// 检查翻页键
			if (canvas.consumeReleased(17170432)) {
					if (!dialog.isEmpty()) {
						dialog.advance();
					}
				}

				// 文本显示完毕后回到物品栏
				if (dialog.isEmpty()) {
					state = 0;
					while (!dialog.isEmpty()) {
						dialog.advance();
					}
				}
				break;
				
			case 3:
				// 文本是否已全部显示
				if (!dialog.isAllShown()) {
					if (canvas.consumeReleased(17170432) && !dialog.isEmpty()) {
						dialog.advance();
					}
				} else {
					// 检查确认键
					if (canvas.consumeReleased(16908288)) {
						// Confirming swaps the spare and the battery in use, so a second swap restores the original
						// values.
						int aux = GameMidlet.spareBattery;
						GameMidlet.spareBattery = GameMidlet.battery;
						GameMidlet.battery = aux;
						state = 0;
						while (!dialog.isEmpty()) {
							dialog.advance();
						}
					} else
					// 检查返回键
					if (canvas.consumeReleased(262144)) {
						state = 0;
						while (!dialog.isEmpty()) {
							dialog.advance();
						}
					}
				}
				break;
		}	
	}

	/**
	 * The scene and status bar are drawn first so that the inventory panel and then the item box
	 * paint over them.
	 */
	public final void paint(Graphics g) {
		engine.sceneRenderer.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		engine.drawStatusBar(g);
		
		// 背景
		g.setFont(GameConfig.smallFont);
		g.setColor(0xFFFFFF);
		g.fillRect(menuX, menuY, menuWidth, menuHeight);
		DrawUtil.drawFrame(g, menuX, menuY, menuWidth, menuHeight);
		
		// 内容
		inventory.paint(g, menuX + 4, menuY + 4, icons);
		
		// 按状态绘制文本框和软键
		switch (state) {
			case 0:
				DrawUtil.drawLeftSoftKey(g, "查看");
				DrawUtil.drawRightSoftKey(g, "返回");
				break;

			case 1:
			case 3:

				g.setColor(0xFFFFFF);
				g.fillRect(boxX, boxY, boxWidth, boxHeight);
				DrawUtil.drawFrame(g, boxX, boxY, boxWidth, boxHeight);
				g.setColor(0);
				dialog.draw(g, boxX + 4, boxY + 4);

				if (state == 3) {
					DrawUtil.drawLeftSoftKey(g, "更换电池");
				}
				DrawUtil.drawRightSoftKey(g, "返回");
				break;

			// 图案
			case 2:
				// The pattern panel starts 36 pixels above the normal box, at (28, 42), and is 124
				// tall so the grid and the text below it fit; the grey area starts at (48, 48) and
				// is 80 by 64.
				final int x = boxX, y = boxY - 36, w = 120, h = 124;

				g.setColor(0xFFFFFF);
				g.fillRect(x, y, w, h);

				int dx = 48;
				int dy = y + 6;
				int dw = 80;
				int dh = 64;

				// 图案底色
				g.setColor(0x999999);
				g.fillRect(dx, dy, dw, dh);

				int size = 10;

				// Each bit of the switch code fills cell 21 - bit, so bit 21 is the top-left cell and bit 0 the
				// bottom-right; the offset tables hold exactly 22 entries in rows of 4, 4, 6, 4,
				// 4.
				for (int bit = 0; bit < 22; bit++) {
					if ((GameMidlet.switchCode & (1 << bit)) != 0) {
						g.setColor(0);
					}
					else {
						g.setColor(0xFFFFFF);
					}

					int cell = 21 - bit;

					// Cells are placed around dx + 41 = 89: with xOffsets from -37 to 25 and
					// 10-pixel cells the grid spans x 52 to 124, and with yOffsets 0 to 48 it
					// spans y 52 to 110, inside the grey area of 48..128 by 48..112.
					g.fillRect(dx + 41 + xOffsets[cell], dy + 4 + yOffsets[cell], size, size);
				}

				g.setColor(0);
				g.drawRect(dx, dy, dw, dh);

				// 框架
				DrawUtil.drawFrame(g, x, y, w, h);

				g.setColor(0);
				// The text goes at y = boxY + 40 = 118, just under the grey area that ends at 112.
				dialog.draw(g, boxX + 4, boxY + 40);

				DrawUtil.drawRightSoftKey(g, "返回");
				break;
		}
	}

	/**
	 * List navigation reacts only in state 0, but keyReleased forwards every release, so a key
	 * pressed on the list and released while a box is open still reaches the inventory.
	 */
	public final void keyPressed(int keyCode) {
		if (state == 0) {
			inventory.onKeyPressed(canvas.getGameAction(keyCode));
		}
	}

	public final void keyReleased(int keyCode) {
		inventory.onKeyReleased(canvas.getGameAction(keyCode));
	}

	public final void onEnter() {}

	public final void onLeave() {}

	public final void showNotify() {}

	public final void hideNotify() {}
}
