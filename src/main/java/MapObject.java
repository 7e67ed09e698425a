/*
 * Base for objects placed on a TileMap. x and y are fixed-point with 10 fractional bits, as the <<
 * 10 scaling of region sizes shows. Subclasses draw themselves through paint, and moveOnMap needs
 * map to be set.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MapObject
{
  public int x, y;
  public Sprite bounds;
  public byte layer, kind;
  protected TileMap map;
  public byte type;
  private int flags = 1;

  public abstract void paint(Graphics g, int x, int y);

  public final boolean isActive(int var)
  {
    // 参数未使用，只检查最低位标志
    if ((flags & 1) != 0) return true;
    return false;
  }

  public void moveOnMap(int deltaX, int deltaY)
  {
    if (map == null)
    {
      System.out.println("[MapObject.moveOnMap()]: Object is not on any map");
      throw new IllegalArgumentException();
    }
    try { map.moveSprite(this, deltaX, deltaY); }
    catch (IllegalArgumentException ex)
    {
      System.out.println("[MapObject.moveOnMap()]: Object is not on any map");
      throw ex;
    }
  }

  public final boolean collidesWith(MapObject obj)
  {
    // Only obj's region size is used, so a.collidesWith(b) and b.collidesWith(a) can differ when
    // the two sizes differ.
    return ((Math.abs(x - obj.x) < (obj.bounds.regionWidth << 10))
        && (Math.abs(y - obj.y) < (obj.bounds.regionHeight << 10)));
  }
}
