/*
 * Plays a scripted cutscene from paint, which runs a state machine: it loads images and a token
 * script, then reads one numeric command per step and stays in a drawing state until that step is
 * done. Commands 0-4 type a text into the panel, 6 shows date, place and a running clock, 7
 * scrolls the background, 8 holds a black screen, 9 and 11 switch the backdrop or turn on the
 * shake offsets, and any other command ends the scene. Ending releases the resources over two
 * paints, after which update stops the music and resets the game.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene implements Screen {
	private final GameCanvas2 keys;

	private String[][] lines;

	private final TextBox typewriter;

	private final int panelHeight;

	private final int panelWidth;

	private final int panelX;

	private final int panelY;

	private Image[] icons = new Image[4];

	private SpriteSheet[] sprites = new SpriteSheet[2];

	private int frameIndex;

	private TokenReader script;

	private TextBox dateText;

	private TextBox locationText;

	private int hours;

	private int minutes;

	private int seconds;

	private int scrollY;

	private Image background;

	private Image frameImage;

	private Image overlay;

	private Image currentImage;

	private int state;

	private int command;

	private MidiPlayer music;

	public StoryScene() {
		keys = GameMidlet.canvas;
		panelHeight = FontMetrics.fontHeight * 3 + 6;
		// Centres the 166-pixel panel on the 176-pixel screen: 88 - 83 = 5.
		panelX = (176 >> 1) - (panelWidth = 166) / 2;
		panelY = 208 - panelHeight - 4;
		typewriter = new TextBox(panelWidth, panelHeight, GameConfig.smallFont);
		music = MidiPlayer.load("/sound/story.mid");
	}

	public final void update() {
		// State 22 comes only after case 21 has dropped the images and closed the script, so the
		// collection can reclaim them before the game resets.
		if (state == 22) {
			System.gc();
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (music.playing) {
				music.stop();
			}
			GameMidlet.resetGame();
		}
	}

	// Runs the cutscene state machine: reads script commands and draws the scene.
	public final void paint(Graphics g) {
		int lineNo, i;
		switch (state) {
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			state = 1;
			return;
		case 1:
			// Composes a full-screen backdrop from two images; command 9 selects it.
			frameImage = Image.createImage(176, 208);
			Graphics frameGraphics = frameImage.getGraphics();
			frameGraphics.setColor(0);
			frameGraphics.drawRect(0, 0, 176, 208);
			frameGraphics.drawImage(SpriteSheet.readEncodedImage("/img/50.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			frameGraphics.drawImage(SpriteSheet.readEncodedImage("/img/51.png"), 0, 30, Graphics.TOP | Graphics.LEFT);
			background = SpriteSheet.readEncodedImage("/img/49.png");
			overlay = SpriteSheet.readEncodedImage("/img/52.png");
			// Only icons 1 and 3 load here; 0 and 2 load lazily in state 3.
			sprites[0] = SpriteSheet.load("/img/19.png", 2, 16, 38);
			sprites[1] = SpriteSheet.load("/img/17.png", 1, 10, 40);
			icons[1] = SpriteSheet.readEncodedImage("/img/14.png");
			icons[3] = SpriteSheet.readEncodedImage("/img/16.png");
			script = TokenReader.open("/story1.txt");
			if (GameConfig.musicOn) {
				music.play(true);
			}
			state = 2;
			return;
		case 2:

			try {
				// A token that is not a number is caught below with state still 2, so the next
				// paint reads the token after it.
				command = Integer.parseInt(script.nextToken());
				switch (command) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Gathers the remaining tokens on the command's line as one typewriter text;
					// the array holds at most three.
					lineNo = script.getLineNumber();
					i = 0;
					String[] tokens = new String[3];
					while (script.getLineNumber() == lineNo) {
						tokens[i] = script.nextToken();
						i++;
					}
					lines = new String[1][i];
					System.arraycopy(tokens, 0, lines[0], 0, i);
					typewriter.setText(lines[0]);
					state = 3;
					GameConfig.tickCounter = 0;
					return;
				case 7:
					currentImage = background;
					scrollY = 0;
					GameConfig.tickCounter = 0;
					state = 5;
					return;
				case 6:
					// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
					int playTime = Integer.parseInt(script.nextToken());
					seconds = playTime % 60;
					minutes = playTime / 60 % 60;
					hours = playTime / 3600;
					String[] dateContext = new String[1];
					dateContext[0] = "2010年7月14日  罗马尼亚";
					dateText = new TextBox(240, FontMetrics.fontHeight + 4, GameConfig.smallFont);
					dateText.setText(dateContext);
					String[] placeContext = new String[1];
					placeContext[0] = "德古拉城堡外";
					locationText = new TextBox(240, FontMetrics.fontHeight + 4, GameConfig.smallFont);
					locationText.setText(placeContext);
					GameConfig.tickCounter = 0;
					state = 4;
					return;
				case 8:
					state = 6;
					GameConfig.tickCounter = 0;
					return;
				// Cases 9 and 11 leave state at 2, so the next paint reads another command at
				// once.
				case 9:
					scrollY = 0;
					currentImage = frameImage;
					return;
				case 11:
					GameConfig.shaking = true;
					frameIndex = 0;
					return;
				default:
					state = 20;
					return;
				}
			} catch (NumberFormatException e) {
				System.out.println("AUTO PLAY :" + "FILE EXCEPTION");
				e.printStackTrace();
				return;
			} catch (IOException e) {
				System.out.println("AUTO PLAY :" + "FILE EXCEPTION");
				e.printStackTrace();
				return;
			}
		case 3:

			// While shaking, a fully typed page advances by itself once the counter passes 20, and
			// the counter is not reset between pages of one text, so later pages advance as soon
			// as they are shown. Otherwise a release in key mask 17170432 advances it.
			if (GameConfig.shaking && typewriter.isAllShown()) {
				if (++GameConfig.tickCounter > 20 && !typewriter.isEmpty()) {
					typewriter.advance();
				}
			} else if (keys.consumeReleased(17170432) && !typewriter.isEmpty()) {
				typewriter.advance();
			}
			// An emptied box returns to state 2 for the next command.
			if (typewriter.isEmpty()) {
				state = 2;
				return;
			}
			if (GameConfig.shaking) {
				// Cycles frameIndex through 0-3 of the shakeX and shakeY offsets, shifting every
				// layer by the same amount.
				frameIndex = (frameIndex + 1) % 4;
				if (currentImage != null) {
					g.drawImage(currentImage, GameConfig.shakeX[frameIndex], GameConfig.shakeY[frameIndex] - scrollY,
							Graphics.LEFT | Graphics.TOP);
				}
				sprites[1].drawFrame(g, 0, (88 + GameConfig.shakeX[frameIndex]) - 30,
						(208 + GameConfig.shakeY[frameIndex]) - scrollY - 30);
				sprites[0].drawFrame(g, 0, 88 + 30 + GameConfig.shakeX[frameIndex],
						(208 + GameConfig.shakeY[frameIndex]) - scrollY - 30);
				g.drawImage(overlay, GameConfig.shakeX[frameIndex], GameConfig.shakeY[frameIndex] + 40 - (scrollY >> 1),
						Graphics.LEFT | Graphics.TOP);
			} else {
				if (currentImage != null) {
					g.drawImage(currentImage, 0, -scrollY, Graphics.LEFT | Graphics.TOP);
				}
				sprites[1].drawFrame(g, 0, 58, 208 - scrollY - 30);
				sprites[0].drawFrame(g, 0, 118, 208 - scrollY - 30);
				g.drawImage(overlay, 0, 40 - (scrollY >> 1), Graphics.LEFT | Graphics.TOP);
			}
			// Commands 0-3 draw /img/13.png to /img/16.png just above the panel, with the icon's
			// right edge 6 pixels inside the panel's right edge; command 4 draws no icon.
			if (command < 4) {
				if (icons[command] == null) {
					icons[command] = SpriteSheet.readEncodedImage("/img/" + (13 + command) + ".png");
				}
				g.drawImage(icons[command], panelX + panelWidth - 6, panelY, Graphics.BOTTOM | Graphics.RIGHT);
			}
			g.setColor(0xFFFFFF);
			g.fillRect(panelX, panelY, panelWidth, panelHeight);
			g.setColor(0);
			typewriter.draw(g, panelX + 4, panelY + 3);
			DrawUtil.drawFrame(g, panelX, panelY, panelWidth - 1, panelHeight - 1);
			g.setClip(0, 0, 240, 320);
			return;
		case 6:
			// Holds black for 16 paints, since the counter starts at 0 and must exceed 15.
			if (++GameConfig.tickCounter > 15) {
				state = 2;
			}
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			return;
		case 4:
			// Draws only on even counts; the place appears once the date is fully shown, and the
			// clock once the place is.
			if (++GameConfig.tickCounter % 2 == 0) {
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				g.setColor(0xFFFFFF);
				dateText.draw(g, GameConfig.dateX, GameConfig.dateY);
				if (dateText.isAllShown()) {
					locationText.draw(g, GameConfig.placeX, GameConfig.placeY);
				}
				if (locationText.isAllShown()) {
					String time;
					// Pads each field to two digits, e.g. 1, 2, 5 becomes 01:02:05.
					if (hours < 10) {
						time = new StringBuffer().append('0').append(hours).append(':').toString();
					} else {
						time = new StringBuffer().append(hours).append(':').toString();
					}
					if (minutes < 10) {
						time = new StringBuffer().append(time).append('0').append(minutes).append(':').toString();
					} else {
						time = new StringBuffer().append(time).append(minutes).append(':').toString();
					}
					if (seconds < 10) {
						time = new StringBuffer().append(time).append('0').append(seconds).toString();
					} else {
						time = new StringBuffer().append(time).append(seconds).toString();
					}
					g.drawString(time, GameConfig.timerX, GameConfig.timerY, Graphics.TOP | Graphics.LEFT);
					// With both texts shown early, the clock gains a second at count 70, and the
					// step ends at 82, the first even count above 80 that is not 10 mod 20.
					if (GameConfig.tickCounter > 50 && GameConfig.tickCounter % 20 == 10) {
						if (++seconds >= 60) {
							seconds = 0;
							if (++minutes >= 60) {
								minutes = 0;
								hours++;
							}
						}
					} else if (GameConfig.tickCounter > 80) {
						dateText = locationText = null;
						state = 2;
					}
				}
			}
			return;
		case 5:
			// Waits 25 paints, then scrolls up a pixel per paint until scrollY reaches 40 at count
			// 65, and goes back to reading at count 81.
			if (++GameConfig.tickCounter > 25) {
				if (scrollY < 40) {
					scrollY++;
				} else if (GameConfig.tickCounter > 80) {
					state = 2;
				}
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				g.drawImage(currentImage, 0, -scrollY, Graphics.LEFT | Graphics.TOP);
				sprites[1].drawFrame(g, 0, 58, 208 - scrollY - 40);
				sprites[0].drawFrame(g, 0, 118, 208 - scrollY - 40);
				g.drawImage(overlay, 0, 40 - (scrollY >> 1), Graphics.LEFT | Graphics.TOP);
				return;
			}
			return;
		case 20:
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			state = 21;
			return;
		case 21:
			frameImage = null;
			background = null;
			overlay = null;
			sprites[0] = null;
			sprites[1] = null;
			icons[1] = null;
			icons[3] = null;
			script.close();
			script = null;
			state = 22;
			break;
		}
	}

	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void onEnter() {
	}

	public final void onLeave() {
	}

	public final void showNotify() {
		// Resumes the looping music when the screen returns, only if music is enabled and not
		// already playing.
		if (!music.playing && GameConfig.musicOn) {
			music.play(true);
		}
	}

	public final void hideNotify() {
		if (music.playing) {
			music.stop();
		}
	}
}
