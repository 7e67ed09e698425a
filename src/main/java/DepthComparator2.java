// 对 MapObject 对象进行 Z 索引排序
final class DepthComparator2 extends ChainList {
    
    public DepthComparator2(TileMap map) {
        super((byte) 1);
    }
    
    /**
     * Sorts by y minus depth times 1024, so a depth step outweighs a y difference of up to 1023. A
     * large difference can overflow the int.
     */
    protected final int compare(Object a, Object b) {
        return ((MapObject) a).y - (((MapObject) a).bounds.regionHeight << 10)
                - (((MapObject) b).y - (((MapObject) b).bounds.regionHeight << 10));
    }
}// end of class DepthComparator2
