/*
 * Keeps up to 20 item ids in insertion order and draws a scrolling window of them. Each row shows
 * an icon and the ItemCatalog label looked up by id, and a red box marks the selection. A key
 * press moves the selection once and arms a direction flag, paint repeats the move while the key
 * stays held, and releasing the key disarms it. scrollOffset is adjusted with every move so the
 * selection stays inside the visible rows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList {

	private byte[] items;
	private int count;
	private int scrollOffset;
	private int selected;
	private int visibleRows = 6;
	private static int unitWidth = FontMetrics.boxCharWidth;
	private static int unitHeight = FontMetrics.fontHeight;
	public static final int itemWidth = unitWidth << 3;
	private int frameTick;
	private boolean scrollUp;
	private boolean scrollDown;

	public ItemList(int width, int height) {
		visibleRows=8;
		// Fixed capacity of 20; addItem drops any id beyond it.
		items = new byte[20];

		count = 0;
		selected = 0;
	}

	public final void clear() {
		// A fresh array of the same capacity drops every stored id, and resetSelection then clears
		// the scroll position and the held-key flags.
		items = new byte[items.length];
		count = 0;
		selected = 0;
		frameTick = 0;
		resetSelection();
	}

	public final void paint(Graphics graphics, int x, int y, Image[] icons) {
		frameTick++;

		graphics.setColor(0x000000);
		// Auto-repeat works off frameTick, which is zeroed on each press. A held key first repeats
		// on the 12th paint after the press and then on every second paint, one row each time. UP
		// wins if both flags are set.
		if (frameTick > 0xa && frameTick % 2 == 0) {
			if (scrollUp) {
				selected--;
				if (selected < 0) {
					selected = 0;
				}
				if (scrollOffset > selected) {
					scrollOffset = selected;
				}
			} else if (scrollDown) {
				selected++;
				if (selected >= count) {
					selected = count - 1;
				}
				if (selected < 0) {
					selected = 0;
				}
				// Keeps the selection on the last visible row. With 8 rows, selecting index 9
				// raises scrollOffset to 2, showing rows 2 to 9.
				if (scrollOffset < selected - visibleRows + 1) {
					scrollOffset = selected - visibleRows + 1;
				}
			}
		}

		// Falls back to the top row when the selection is not drawn, such as on an empty list.
		int highlightY = y;
		for (int vIdx = 0; vIdx < visibleRows; vIdx++) {
			if (scrollOffset + vIdx >= count) {
				break;
			}
			// Ids index both icons and ItemCatalog.items directly, so every stored id must be a
			// valid index into both.
			graphics.drawImage(
					icons[items[scrollOffset + vIdx]], x + (unitHeight >> 1), y + vIdx * unitHeight + (unitHeight >> 1),
					Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawString(
					ItemCatalog.items[items[scrollOffset + vIdx]].label, x + unitHeight + 10, y + vIdx * unitHeight,
					Graphics.LEFT | Graphics.TOP);
			if (scrollOffset + vIdx == selected) {
				highlightY = y + vIdx * unitHeight;
			}
		}
		graphics.setColor(0xff0000);
		graphics.drawRect(x, highlightY, itemWidth, unitHeight);
	}

	public final void resetSelection() {
		selected = 0;
		scrollOffset = 0;
		scrollUp = false;
		scrollDown = false;
	}

	public final byte getItemByIndex(int index) {
		try {
			// A bad index is logged, and the same exception is rethrown to the caller.
			return items[index];
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.out.println("[ItemList.getItemByIndex()]: Illeagle item index");
			throw ex;
		}
	}

	public final TextEntry currentItem() {
		return ItemCatalog.items[items[selected]];
	}

	public final byte currentItemId() {
		return items[selected];
	}

	public final int size() {
		return count;
	}

	public final void addItem(byte id) {
		// When 20 ids are already held the new one is ignored without notice; duplicate ids are
		// accepted.
		if (count < items.length) {
			items[count] = id;
			count++;
		}
	}

	public final boolean contains(int id) {
		// Scans only the filled part of the array; each byte entry widens to int for the
		// comparison.
		for (int i = 0; i < count; i++) {
			if (items[i] == id) {
				return true;
			}
		}
		return false;
	}

	public final void onKeyPressed(int gameAction) {
		// Moves one row at once and arms the repeat; other actions are ignored. On an empty list
		// the DOWN clamp gives count - 1 = -1, so the second clamp brings it back to 0.
		switch (gameAction) {
			case Canvas.UP:
				selected--;
				if (selected < 0) {
					selected = 0;
				}
				if (scrollOffset > selected) {
					scrollOffset = selected;
				}
				frameTick = 0;
				scrollUp = true;
				break;
			case Canvas.DOWN:
				selected++;
				if (selected >= count) {
					selected = count - 1;
				}
				if (selected < 0) {
					selected = 0;
				}
				if (scrollOffset < selected - visibleRows + 1) {
					scrollOffset = selected - visibleRows + 1;
				}
				frameTick = 0;
				scrollDown = true;
				break;
		}
	}

	public final void onKeyReleased(int gameAction) {
		switch (gameAction) {
			case Canvas.UP:
				// Only the released direction's flag is cleared; the selection and scroll offset
				// stay where they are.
				scrollUp = false;
				break;
			case Canvas.DOWN:
				scrollDown = false;
				break;
		}
	}
}
