/**
 * Compares two map objects by x minus their bounds' regionWidth, with the width shifted left 10 to
 * match x's fixed-point scale.
 */
final class DepthComparator extends ChainList {
	protected final int compare(Object o, Object o2) {
		return ((MapObject) o).x - (((MapObject) o).bounds.regionWidth << 10) - (((MapObject) o2).x - (((MapObject) o2).bounds.regionWidth << 10));
	}

	public DepthComparator(TileMap map) {
		super((byte) 1);
	}
}
