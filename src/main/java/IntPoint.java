/**
 * Mutable pair of public integer coordinates, both zero when built without arguments.
 */
public final class IntPoint {
	public int posX;

	public int posY;

	public IntPoint() {
		posY = 0;
		posX = 0;
	}

	public IntPoint(int x, int y) {
		posX = x;
		posY = y;
	}
}
