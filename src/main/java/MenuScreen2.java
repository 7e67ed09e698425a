/*
 * Shows a list menu drawn over the parent GameCanvas's scene and lets the player pick an entry
 * with released keys. update polls the shared GameCanvas2 from GameMidlet.canvas and moves
 * selectedIndex between 0 and GameConfig.maxIndex. On confirm it hands control to another screen,
 * passing itself so that screen can return here. paint redraws the scene and status bar, then a
 * white dialog, the MenuText items and a box around the selected row. onEnter restarts looping
 * background music when music is enabled.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 implements Screen {
	private final GameCanvas parent;
	private final GameCanvas2 keys;
	private int selectedIndex;

	public MenuScreen2(GameCanvas parent) {
		this.parent = parent;
		this.keys = GameMidlet.canvas;
	}

	public final void update() {
		GameConfig.scrollTicks++;

		// At most one action happens per update: once a key mask is consumed, the later checks are
		// skipped, even when the index is already at its limit and does not move.
		if (this.keys.consumeReleased(2097152)) {
			if (this.selectedIndex < GameConfig.maxIndex) {
				this.selectedIndex++;
				return;
			}
		} else if (this.keys.consumeReleased(1048576)) {
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
				return;
			}
		} else {
			// Choices 3 and 5 stop the parent's music before leaving; an index above 5 does
			// nothing.
			if (this.keys.consumeReleased(16908288)) {
				switch (this.selectedIndex) {
				case 0:
					this.keys.setScreen(this.parent);
					return;
				case 1:
					this.keys.setScreen(new BatteryScreen(this.parent, this));
					return;
				case 2:
					this.keys.setScreen(new MapScreen(this.parent, this));
					return;
				case 3:
					if (this.parent.bgm.playing) {
						this.parent.bgm.stop();
					}
					this.keys.setScreen(new OptionsScreen(this));
					return;
				case 4:
					this.keys.setScreen(new HelpScreen((byte) 0, this));
					return;
				case 5:
					if (this.parent.bgm.playing) {
						this.parent.bgm.stop();
					}
					this.keys.setScreen(new MenuScreen());
					return;
				}
			} else if (this.keys.consumeReleased(262144)) {
				this.keys.setScreen(this.parent);
				return;
			}
		}
	}

	public final void paint(Graphics gfx) {
		this.parent.sceneRenderer.paint(gfx, 0, 0, Graphics.TOP | Graphics.LEFT);
		this.parent.drawStatusBar(gfx);

		gfx.setColor(0xFFFFFF);
		gfx.fillRect(GameConfig.dialogX, GameConfig.dialogY, GameConfig.dialogWidth, GameConfig.dialogHeight);

		gfx.setFont(GameConfig.smallFont);
		gfx.setColor(0);

		for (int i = 0; i < MenuText.menuItems.length; i++) {
			gfx.drawString(MenuText.menuItems[i], 88, GameConfig.dialogY + 4 + GameConfig.lineGap * i, Graphics.TOP | Graphics.HCENTER);
		}

		// The box uses the same row formula as the text; for example, selectedIndex 2 puts it at
		// dialogY + 4 + 2 * lineGap.
		gfx.drawRect(GameConfig.dialogX + 4, GameConfig.dialogY + 4 + GameConfig.lineGap * this.selectedIndex,
				GameConfig.dialogWidth - 8, FontMetrics.fontHeight);

		DrawUtil.drawLeftSoftKey(gfx, "确定");
		DrawUtil.drawRightSoftKey(gfx, "返回");
		DrawUtil.drawFrame(gfx, GameConfig.dialogX, GameConfig.dialogY, GameConfig.dialogWidth, GameConfig.dialogHeight);
	}

	/**
	 * Input is read by polling keys in update, so these callbacks stay empty.
	 */
	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void onEnter() {
		if (GameConfig.musicOn && !this.parent.bgm.playing)
			this.parent.bgm.play(true);
	}

	public final void onLeave() {
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
	}
}
