/*
 * Lets the player switch music on or off, showing the two choices side by side with a box on the
 * current one. Input is polled in update through the canvas's consumePressed and consumeReleased
 * checks, not through the key callbacks. Each choice writes GameConfig.musicOn at once, and
 * releasing the third mask returns to the screen that opened this one.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen implements Screen {

	private final GameCanvas2 navigator;
	private Screen parent;
	private byte selected = 0;
	/**
	 * Each label's left edge sits half a character width left of 58 or 117, so a one-character
	 * label is centred on those points.
	 */
	private static final int[] xPositions = { 58 - (FontMetrics.boxCharWidth >> 1), 117 - (FontMetrics.boxCharWidth >> 1) };
	private static final int[] yPositions = { 124, 124 };
	private static final String[] labels = { "\u5f00", "\u5173" };

	public OptionsScreen(Screen parent) {
		navigator = GameMidlet.canvas;
		this.parent = parent;

		// Starts with the box on the choice that matches the current setting.
		if (GameConfig.musicOn) {
			selected = 0;
		} else {
			selected = 1;
		}
	}

	public final void update() {
		// An else-if chain, so at most one action is handled per update, in this order of
		// priority.
		if (navigator.consumePressed(4194304)) {
			selected = 0;
			GameConfig.musicOn = true;
		} else if (navigator.consumePressed(8388608)) {
			selected = 1;
			GameConfig.musicOn = false;
		} else if (navigator.consumeReleased(262144)) {
			navigator.setScreen(parent);
		}
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 176, 208);

		graphics.setFont(GameConfig.largeFont);
		// 标题带阴影
		graphics.setColor(0x000000);
		graphics.drawString("\u9009\u9879\u8bbe\u7f6e", 87, 53, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(0xffffff);
		graphics.drawString("\u9009\u9879\u8bbe\u7f6e", 88, 52, Graphics.HCENTER | Graphics.TOP);

		graphics.setFont(GameConfig.smallFont);

		graphics.setColor(0xffffff);
		// The 24 px box starts 5 px to the left of and 2 px above the selected label.
		graphics.drawRect(xPositions[selected] - 5, yPositions[selected] - 2, 24, 24);

		graphics.drawString("声音", xPositions[0] - 10, yPositions[0] - 20, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 2; i++) {
			graphics.drawString(labels[i], xPositions[i], yPositions[i], Graphics.LEFT | Graphics.TOP);
		}

		graphics.drawString(
				labels[selected], xPositions[selected], yPositions[selected], Graphics.LEFT | Graphics.TOP);

		DrawUtil.drawRightSoftKey(graphics, "\u8fd4\u56de");
	}

	public final void onEnter() {
	}

	public final void onLeave() {
	}

	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
	}
}
