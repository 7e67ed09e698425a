/**
 * A rectangle in map pixels; Camera hands the visible area to TileMap.drawSprites with it.
 */
public final class Rect {
	/**
	 * The fields are public and unchecked, so a zero or negative size is kept as given.
	 */
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
