/**
 * Orders MapObjects by x plus bounds.regionWidth shifted into the same 10-bit fixed-point units as
 * x.
 */
final class DepthSorter extends ChainList{
	
	public DepthSorter(TileMap m) {
		super((byte)1);
	}
	
	protected final int compare(final Object a, final Object b) {
		return ((((MapObject)a).x + (((MapObject)a).bounds.regionWidth  << 10)) - (((MapObject)b).x + (((MapObject)b).bounds.regionWidth << 10)));
	}
	
}
