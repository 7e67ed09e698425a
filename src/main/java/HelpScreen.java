/*
 * Shows the help text for mode 0, or the about text for any other mode, in a text box that two
 * keys scroll and a third closes, returning to the parent screen. The constructor reads every
 * token and advances the box until all text is shown, so the used height and the scroll limit are
 * known before the first paint. update then moves scrollPos in steps of 6, and paint shifts the
 * clipped text up by that amount.
 */
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements Screen {
	private final GameCanvas2 keys;

	private Screen parent;

	private TextBox textBox = new TextBox(166, 1000, GameConfig.smallFont);

	private int maxScroll;

	private int viewHeight = 178;

	private int scrollPos = 0;

	public HelpScreen(byte mode, Screen screen) {
		keys = GameMidlet.canvas;
		parent = screen;
		TokenReader tokenReader = null;
		if (mode == 0) {
			tokenReader = TokenReader.open("/help.txt");
		} else {
			tokenReader = TokenReader.open("/about.txt");
		}
		// The file may hold at most 100 tokens.
		String[] strTmp = new String[100];
		int i = 0;
		boolean reading = true;
		while (reading) {
			try {
				strTmp[i] = tokenReader.nextToken();
				i++;
			} catch (EOFException e) {
				reading = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String[] strings = new String[i];
		System.arraycopy(strTmp, 0, strings, 0, i);
		textBox.setText(strings);
		while (!textBox.isAllShown()) {
			textBox.advance();
		}
		// This is negative when the text is shorter than the 178-pixel view, which blocks
		// scrolling down and hides the lower arrow.
		maxScroll = textBox.getUsedHeight() - viewHeight;
	}

	public final void update() {
		if (keys.consumePressed(1048576)) {
			if (scrollPos > 0) {
				scrollPos = scrollPos - 6;
				return;
			}
			return;
		}
		if (keys.consumePressed(2097152)) {
			// Steps of 6 can pass maxScroll by up to 5, e.g. 18 goes to 24 when maxScroll is 20.
			if (scrollPos < maxScroll) {
				scrollPos = scrollPos + 6;
				return;
			}
			return;
		}
		if (keys.consumeReleased(262144)) {
			keys.setScreen(parent);
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		if (textBox != null && !textBox.isEmpty()) {
			g.setColor(0xFFFFFF);
			if (scrollPos > 0) {
				g.fillTriangle(88, 2, 94, 8, 82, 8);
			}
			if (scrollPos < maxScroll) {
				g.fillTriangle(88, 206, 94, 200, 82, 200);
			}
			g.setClip(4, 11, 168, viewHeight);
			textBox.draw(g, 5, 12 - scrollPos);
		}
		g.setClip(0, 0, 320, 320);
		DrawUtil.drawRightSoftKey(g, "返回");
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
	}

	public final void hideNotify() {
	}
}
