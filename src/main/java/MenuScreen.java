/*
 * Runs the title flow as a state machine in state. State 3 asks whether to play music, state 0
 * waits for ProgressLoader and then loads four title images, and state 1 slides those images into
 * place. State 2 is the main menu, state 4 starts a game, and states 5 to 7 are exit and link
 * pages. update advances the timed states, paint draws the current one, and keyPressed either
 * changes state or hands control to another Screen through the canvas navigator. During state 1,
 * menuCursor doubles as the animation phase and is set back to 0 before the menu uses it.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 标题界面屏幕
 */
public final class MenuScreen implements Screen {

	private final GameCanvas2 navigator;
	public static boolean showIntro = true;
	private static boolean showSoundPrompt = true;
	/**
	 * The entry order must match the menuCursor cases in keyPressed, and GameConfig.menuHeight
	 * leaves room for seven rows.
	 */
	private static String[] menuItems = { "读取进度", "新的游戏", "选项设置", "帮助说明", "关 于", "更多游戏", "退出游戏" };
	private static int lastMenuIndex = menuItems.length - 1;

	/**
	 * In state 2 this is the highlighted menu row; in state 1 it is the animation phase, 0 to 2.
	 */
	private int menuCursor = 0;
	/**
	 * Animated offsets for the title layers. logoY and buttonY are set to 60 and 80 when loading
	 * ends, and sliderY starts at 0.
	 */
	private int logoY;
	private int buttonY;
	private int sliderY;
	private byte state = 0;
	/**
	 * Title picture layers loaded from /img/50.png to /img/53.png. readEncodedImage returns null
	 * for any file it fails to read.
	 */
	private Image[] images = new Image[4];
	private Image gameLogo;
	private Image buttonImage;
	private ProgressLoader loader;
	private Image endImage;
	private String gameUrl = "http://portal.example/go";
	private MidiPlayer music;

	public MenuScreen() {
		navigator = GameMidlet.canvas;

		// showIntro is static and starts true, so normally the sound prompt (3) or loading (0)
		// comes first. showSoundPrompt is static, so the prompt appears once per run.
		if (!showIntro) {
			// When the intro is skipped, the layers are loaded here instead of at the end of
			// loading, and the menu opens at once.
			for (int i = 0; i < 4; i++) {
				images[i] = SpriteSheet.readEncodedImage("/img/" + (i + 50) + ".png");
			}
			menuCursor = 0;
			state = 2;
		} else {
			if (showSoundPrompt) {
				state = 3;
			} else {
				state = 0;
			}
		}

		// A failure here is only printed, and every image after the failing one stays null.
		try {
			endImage = Image.createImage("/last.png");
			gameLogo = Image.createImage("/logo/gameLogo.png");
			buttonImage = Image.createImage("/logo/button.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Loaded once per screen instance; update, showNotify and hideNotify start and stop it.
		music = MidiPlayer.load("/sound/menu.mid");
	}

	public final void update() {
		switch (state) {
			case 0:
				// Stopped on every loading tick, so no music plays while loading.
				music.stop();
				// The loader is created on the first tick only and dropped once ProgressLoader
				// reports that it is done.
				if (loader == null) {
					loader = new ProgressLoader(GameMidlet.instance, GameMidlet.canvas, 6);
				}

				if (ProgressLoader.isDone()) {
					loader = null;
					state = 1;
					for (int i = 0; i < 4; i++) {
						images[i] = SpriteSheet.readEncodedImage("/img/" + (i + 50) + ".png");
					}
					menuCursor = 0;
					GameConfig.tickCounter = 0;
					logoY = 60;
					buttonY = 80;
				}
				navigator.clearKeys();
				break;
			case 1:
				// Intro phases, counted in update ticks. Phase 0 waits 6 ticks (until tickCounter
				// exceeds 5), phase 1 runs for 31 ticks, and phase 2 holds for 5 before the menu
				// opens.
				switch (menuCursor) {
					case 0:
						if (++GameConfig.tickCounter > 5) {
							GameConfig.tickCounter = 0;
							menuCursor = 1;
						}
						break;
					case 1:
						// Over the first 20 ticks, logoY goes from 60 to 20 in steps of 2, buttonY
						// from 80 to 0 in steps of 4, and sliderY from 0 to 80 in steps of 4. The
						// phase's remaining ticks hold them still. These end values are the fixed
						// positions that phase 2 and the menu paint.
						if (logoY > 20) {
							logoY -= 2;
						}
						if (buttonY > 0) {
							buttonY -= 4;
						}
						if (sliderY < 80) {
							sliderY += 4;
						}
						if (++GameConfig.tickCounter > 30) {
							GameConfig.tickCounter = 0;
							menuCursor = 2;
						}
						break;
					case 2:
						if (++GameConfig.tickCounter >= 5) {
							menuCursor = 0;
							state = 2;
						}
						break;
				}
				break;
			case 2:
				// Each menu tick brings playback in line with GameConfig.musicOn, which
				// OptionsScreen can change while this screen waits as its parent.
				if (GameConfig.musicOn) {
					if (!music.playing) {
						music.play(true);
					}
				} else {
					if (music.playing) {
						music.stop();
					}
				}
				break;
			case 4:
				// Music stops before leaving; playOpening chooses between the story scene and a
				// direct reset of the game.
				if (music.playing) {
					music.stop();
				}
				if (GameConfig.playOpening) {
					navigator.setScreen(new StoryScene());
				} else {
					GameMidlet.resetGame();
				}
				break;
		}
	}

	public final void paint(Graphics graphics) {
		switch (state) {
			case 0:
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, 176, 208);
				break;
			case 1:
				// Phases 0 and 1 draw the layers at their animated offsets, and phase 2 at the
				// fixed end positions.
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 176, 208);
				switch (menuCursor) {
					case 0:
					case 1:
						graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
						graphics.drawImage(images[1], 0, logoY, Graphics.LEFT | Graphics.TOP);
						graphics.drawImage(images[2], 0, buttonY, Graphics.LEFT | Graphics.TOP);
						graphics.drawImage(images[3], 88, sliderY, Graphics.HCENTER | Graphics.BOTTOM);
						break;
					case 2:
						graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
						graphics.drawImage(images[1], 0, 0x14, Graphics.LEFT | Graphics.TOP);
						graphics.drawImage(images[2], 0, 0, Graphics.LEFT | Graphics.TOP);
						graphics.drawImage(images[3], 88, 80, Graphics.HCENTER | Graphics.BOTTOM);
						break;
				}
				break;
			case 2:
				graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
				graphics.drawImage(images[1], 0, 0x14, Graphics.LEFT | Graphics.TOP);
				graphics.drawImage(images[2], 0, 0, Graphics.LEFT | Graphics.TOP);
				graphics.drawImage(images[3], 88, 80, Graphics.HCENTER | Graphics.BOTTOM);
				graphics.setColor(0xffffff);
				// The menu box is drawn over the finished title picture. Each entry sits one
				// fontHeight below the previous one, starting 3 px inside the box.
				graphics.fillRect(GameConfig.menuX, GameConfig.menuY, GameConfig.menuWidth, GameConfig.menuHeight);
				graphics.setColor(0x000000);
				graphics.setFont(GameConfig.smallFont);
				for (int i = 0; i < menuItems.length; i++) {
					graphics.drawString(
							menuItems[i], 88, GameConfig.menuY + 3 + FontMetrics.fontHeight * i,
							Graphics.HCENTER | Graphics.TOP);
				}
				// Outlines the selected row. For example, menuCursor 3 puts it at menuY + 3 + 3 ×
				// fontHeight, inset 3 px from each side of the box.
				graphics.drawRect(
						GameConfig.menuX + 3, GameConfig.menuY + 3 + FontMetrics.fontHeight * menuCursor,
						GameConfig.menuWidth - 6, FontMetrics.fontHeight);
				DrawUtil.drawFrame(
						graphics, GameConfig.menuX, GameConfig.menuY, GameConfig.menuWidth, GameConfig.menuHeight);
				break;
			case 3:
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(gameLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(buttonImage, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
				break;
			case 5:
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 176, 208);
				graphics.setColor(0xffffff);
				// States 5 and 6 are confirmation pages, with the confirm label at the bottom left
				// and the cancel label at the bottom right.
				graphics.drawString("是否退出游戏", 88, 70, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("并激活联网", 88, 94, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("确定", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("取消", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 6:
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 176, 208);
				graphics.setColor(0xffffff);
				graphics.drawString("确定退出游戏？", 88, 104, Graphics.HCENTER | Graphics.BOTTOM);
				graphics.drawString("确定", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("取消", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 7:
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(endImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(0xffffff);
				graphics.drawString("更多精彩游戏", 88, 70, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("尽在游戏频道", 88, 94, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("wap.games.example", 88, 118, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("访问", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("退出", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
				break;
		}
	}

	public final void onEnter() {
	}

	public final void onLeave() {
	}

	public final void keyPressed(int keyCode) {
		switch (state) {
			case 3:
				// At the sound prompt, -7 turns music off and the other listed keys turn it on.
				// Either answer hides the prompt for the rest of the run and moves on to loading.
				switch (keyCode) {
					case -7:
						GameConfig.musicOn = false;
						showSoundPrompt = false;
						state = 0;
						break;
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						GameConfig.musicOn = true;
						showSoundPrompt = false;
						state = 0;
						break;
				}
				break;
			case 2:
				switch (keyCode) {
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						// The cursor index picks the action: 0 opens the load screen, 1 starts a
						// game on the next update through state 4, and 2 opens the options. 3 and
						// 4 open the two HelpScreen pages, and 5 and 6 open the confirmation
						// states.
						switch (menuCursor) {
							case 0:
								// The press that chose this entry is still unread; the load menu
								// must not take it as its own confirm.
								navigator.clearKeys();
								navigator.setScreen(new SaveMenu(null));
								break;
							case 1:
								state = 4;
								break;
							case 2:
								// OptionsScreen returns to this same instance, so state 2 and the
								// cursor position are kept.
								navigator.setScreen(new OptionsScreen(this));
								break;
							case 3:
								navigator.setScreen(new HelpScreen((byte) 0, this));
								break;
							case 4:
								navigator.setScreen(new HelpScreen((byte) 1, this));
								break;
							case 5:
								state = 5;
								break;
							case 6:
								state = 6;
								break;
						}
						break;
					case -1:
					case Canvas.KEY_NUM2:
						// The cursor stops at the first and last entries instead of wrapping.
						if (menuCursor > 0) {
							menuCursor--;
						}
						break;
					case -2:
					case Canvas.KEY_NUM8:
						if (menuCursor < lastMenuIndex) {
							menuCursor++;
						}
						break;
				}
				break;
			case 5:
				switch (keyCode) {
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						System.out.println("bbbb");
						// quit sits in finally, so the application quits whether or not
						// platformRequest throws.
						try {
							GameMidlet.instance.platformRequest(gameUrl);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						} finally {
							GameMidlet.instance.quit();
						}
						break;
					case -7:
						System.out.println("aaaa");
						state = 2;
						break;

				}
				break;
			case 6:
				switch (keyCode) {
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						// Confirming exit first shows the state 7 page, and only a key pressed
						// there quits.
						state = 7;
						break;
					case -7:
						state = 2;
						break;
				}
				break;
			case 7:
				switch (keyCode) {
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						try {
							GameMidlet.instance.platformRequest(gameUrl);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						} finally {
							GameMidlet.instance.quit();
						}
						break;
					case -7:
						// Here -7 quits without making the platform request.
						GameMidlet.instance.quit();
						break;
				}
		}
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * showNotify resumes the music when it is enabled, and hideNotify stops it.
	 */
	public final void showNotify() {
		if (!music.playing && GameConfig.musicOn) {
			music.play(true);
		}
	}

	public final void hideNotify() {
		music.stop();
	}
}
