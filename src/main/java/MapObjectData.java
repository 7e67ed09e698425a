/**
 * Holds a fixed table of map objects in parallel arrays, one slot per record index. The static
 * initializer fills the table once, and spawn reads it. A record gives a room, an object kind, a
 * sprite or width value, a position in pixels, a game-state index and an extra byte. spawn turns
 * each record for a room into a Mob and adds it to the level.
 */
final class MapObjectData
{
  // 各房间中对象的静态记录表
  private static final byte[] ids = new byte[30]; // 所在房间
  private static final byte[] types = new byte[30]; // 1 门，2 精灵对象，3 区域
  private static final byte[] spriteIds = new byte[30];
  private static final short[] xs = new short[30];
  private static final short[] ys = new short[30];
  private static final byte[] extras = new byte[30];
  private static final byte[] subIds = new byte[30]; // 对应的游戏状态下标
  private static final String[] texts = new String[30]; // 门的提示文字

  /**
   * Slots never filled keep room 0 and type 0, and spawn has no case for type 0, so they produce
   * nothing.
   */
  static
  {
    setTextRecord(0, 2, 1, 0, 160, 48, 1, 7,
    "这扇门已经坏了，门锁上只有一个六角型的缺口。"
    );
    setTextRecord(1, 1, 1, 1, 200, 152, 0, 5,
    "门牢牢的锁着。"
    );
    setTextRecord(2, 4, 1, 2, 80, 48, 2, 0,
    "门牢牢的锁着，锁上环绕着一个月亮的标志。"
    );
    setTextRecord(3, 7, 1, 3, 328, 168, 3, 2,
    "上面有一个橙红色的锁孔。"
    );
    setTextRecord(4, 8, 1, 4, 64, 48, 4, 3,
    "门的把手已经没有了，空手是拧不动的。"
    );
    setTextRecord(5, 9, 1, 5, 472, 136, 6, 6,
    "上面有一个金黄色的锁孔。"
    );
    setTextRecord(6, 9, 1, 4, 80, 48, 5, 4,
    "门上有一个正方形的凹陷痕迹。"
    );
    setTextRecord(7, 16, 1, 0, 256, 48, 7, 1,
    "上面有一个绿色的锁孔。"
    );
    // An extras value of -1 marks this door as the level's puzzle door, the door GameCanvas removes.
    setTextRecord(22, 12, 1, 4, 224, 48, 26, -1,
      "快去找这扇门的钥匙吧！"
    );
    setTextRecord(20, 15, 1, 2, 272, 48, 21, -1,
      "我觉得这扇门可能和旁边的机关有所关联。"
    );
    setRecord(8, 1, 2, 6, 24, 216, 8, 0);
    setRecord(9, 1, 2, 7, 316, 216, 9, 1);
    setRecord(10, 3, 2, 8, 200, 216, 10, 2);
    setRecord(11, 6, 2, 9, 120, 98, 11, 3);
    setRecord(12, 7, 2, 10, 184, 280, 12, 4);
    setRecord(13, 16, 2, 18, 120, 88, 13, 9);
    setRecord(14, 13, 2, 12, 40, 280, 14, 6);
    setRecord(15, 14, 2, 13, 200, 216, 15, 7);
    setRecord(16, 11, 2, 14, 120, 120, 16, 8);
    setRecord(17, 7, 3, 1, 480, 160, 17, 3);
    setRecord(18, 14, 3, 1, 304, 192, 18, 3);
    setRecord(19, 16, 3, 2, 40, 208, 19, 1);
    setRecord(21, 12, 3, 3, 96, 160, 23, 1);
    setRecord(23, 1, 3, 2, 304, 64, 25, 1);
    setRecord(24, 9, 3, 1, 450, 112, 26, 3);
    setRecord(25, 10, 3, 2, 224, 48, 28, 1);
  }

  public static final void spawn(LevelLoader level, int roomId)
  {
    // 生成该房间中对应状态尚为 0 的对象
    for (int i = types.length; i > 0;)
    {
      i --;
      // A nonzero game-state entry at subIds[i] keeps the object from spawning.
      if ((ids[i] == roomId) && (GameMidlet.gameState[subIds[i]] == 0))
      {
        switch (types[i])
        {
          case 1: // 生成门
            Mob door = new Mob((byte)1);
            door.bounds = SpriteCache.getSprite(spriteIds[i]);
            // Pixel positions become fixed-point by << 10, the scale MapObject uses.
            door.x = xs[i] << 10;
            door.y = ys[i] << 10;
            door.stateIndex = subIds[i];
            door.requiredItem = extras[i];
            if (extras[i] == -1)
            {
              level.puzzleDoor = door;
            }
            door.label = texts[i];
            level.addSprite(door);
            break;

          case 2: // 按精灵生成对象
            Mob mob = new Mob((byte)2);
            mob.bounds = SpriteCache.getSprite(spriteIds[i]);
            mob.x = xs[i] << 10;
            mob.y = ys[i] << 10;

            mob.stateIndex = subIds[i];
            mob.itemIndex = extras[i];
            level.addSprite(mob);
            break;

          case 3: // 按地图格子尺寸生成空白区域
            Mob area = new Mob((byte)4);
            // For areas, spriteIds holds the width and extras the height in tiles. Because * binds
            // before >> 1, this is half the total size. Example: with 16-pixel tiles and record
            // 17's width of 1, hWidth is 8.
            short hWidth = (short)(level.tileWidth * spriteIds[i] >> 1);
            short hHeight = (short)(level.tileHeight * extras[i] >> 1);
            area.bounds = new BlankWidget((short)0, (short)0, hWidth, hHeight);
            // Adding the half sizes puts the stored position half the area's size past the
            // recorded coordinates.
            area.x = (xs[i] + hWidth) << 10;
            area.y = (ys[i] + hHeight) << 10;
            area.stateIndex = subIds[i];
            level.addSprite(area);
            break;
        }
      }
    }
  }

  /**
   * Argument order is index, room, type, sprite, x, y, state index, extra.
   */
  private static final void setRecord(int index, int p1, int p2, int p3, int p4, int p5, int p6, int p7)
  {
    ids[index] = (byte)p1;
    types[index] = (byte)p2;
    spriteIds[index] = (byte)p3;
    xs[index] = (short)p4;
    ys[index] = (short)p5;
    subIds[index] = (byte)p6;
    extras[index] = (byte)p7;
  }

  private static final void setTextRecord(int index, int p1, int p2, int p3, int p4, int p5, int p6, int p7, String p8)
  {
    ids[index] = (byte)p1;
    // The type is always stored as 1 here, so every text record spawns as a door.
    types[index] = (byte)1;
    spriteIds[index] = (byte)p3;
    xs[index] = (short)p4;
    ys[index] = (short)p5;
    subIds[index] = (byte)p6;
    extras[index] = (byte)p7;
    texts[index] = p8;
  }
}
