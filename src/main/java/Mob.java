/*
 * Map object whose kind code fixes its type and draw layer and selects how paint draws it. Kind 3
 * switches between skins 0 and 1 on the shared tick cycle, kinds 5 and 6 show their stored frame,
 * kind 7 steps through three frames every two ticks, and other kinds draw the plain image.
 * Coordinates are 10-bit fixed point, shifted down to pixels and offset by the camera.
 */
import javax.microedition.lcdui.Graphics;

public final class Mob extends MapObject {
	public static int tick;

	// Frame 0 is shown while (tick + phaseOffset) % period is below activeWindow
	public int phaseOffset;

	public int period;

	public int activeWindow;

	public int switchBit;

	public int requiredItem, stateIndex;

	public int itemIndex;

	public int frame;

	public String label;

	public final boolean isInPhase() {
		// A period of 0 throws ArithmeticException here, which paint catches for kind 3.
		int index = (tick + phaseOffset) % period;
		return index < activeWindow;
	}

	/**
	 * The kind code sets type and layer; codes not listed, such as 5, keep the inherited
	 * defaults.
	 */
	public Mob(byte kind) {
		this.kind = kind;
		switch (kind) {
		case 3:
		case 6:
			type = 4;
			layer = 30;
			break;
		case 2:
			type = 4;
			layer = 50;
			break;
		case 4:
			type = 4;
			layer = 80;
			break;
		case 1:
			type = 2;
			layer = 10;
			break;
		case 7:
			type = 4;
			layer = 70;
			break;
		default:
			break;
		}
	}

	public final void paint(Graphics g, int cameraX, int cameraY) {
		int drawX = (x >> 10) + cameraX;
		int drawY = (y >> 10) + cameraY;
		switch (kind) {
		case 3:
			try {
				if (isInPhase()) {
					bounds.drawSkin(g, 0, drawX, drawY);
					break;
				}
				bounds.drawSkin(g, 1, drawX, drawY);
			} catch (ArithmeticException e) {
				System.out.println("spCycle = 0 !!!!!");
			}
			break;
		case 5:
		case 6:
			bounds.drawSkin(g, frame, drawX, drawY);
			break;
		case 7:
			bounds.drawSkin(g, (tick >> 1) % 3, drawX, drawY);
			break;
		default:
			bounds.drawImage(g, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}
}
