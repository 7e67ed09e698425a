/**
 * 地图上的对象链表，先按层、再按右边界排序
 * */
final class MapObjectList extends ChainList
{
  /**
   * @param unused 不被使用
   * */
  public MapObjectList(TileMap unused)
  {
    super((byte)1);
  }

  /**
   * Lower layers sort toward the head, and within a layer the right edge (x plus width) decides.
   * Example: x 1024 with width 10 against x 2048 with width 5 gives 11264 - 7168 > 0.
   */
  protected final int compare(Object item1, Object item2)
  {
    MapObject obj = (MapObject)item1;
    MapObject preObj = (MapObject)item2;
    if (obj.layer == preObj.layer)
      return (obj.x + (obj.bounds.regionWidth << 10))
        - (preObj.x + (preObj.bounds.regionWidth << 10));
    return obj.layer - preObj.layer;
  }
}
