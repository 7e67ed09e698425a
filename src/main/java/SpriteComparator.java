/**
 * 地图对象比较器（按深度和y坐标排序）
 */
final class SpriteComparator extends ChainList {

	/**
	 * 构造
	 */
	public SpriteComparator(TileMap tileMap) {
		super((byte) 1);
	}

	/**
	 * 比较
	 */
	protected final int compare(Object o1, Object o2) {
		// Orders by regionHeight times 1024 plus y, so height dominates while y stays below 1024;
		// for example, y 100 and height 2 give 2148.
		return (((MapObject) o1).y + (((MapObject) o1).bounds.regionHeight << 10))
				- (((MapObject) o2).y + (((MapObject) o2).bounds.regionHeight << 10));
	}

}
