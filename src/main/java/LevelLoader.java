/**
 * Builds a level's tile map from MapLoader data for the given index. It then scans every tile from
 * the bottom-right cell to the top-left and turns certain attribute codes into Mob objects centred
 * on their tile in 10-bit fixed point; e.g. column 2 with 16-pixel tiles gives
 * (32<<10)+(16<<9)=40960, which is pixel 40. Codes 35-42 become kind-5 decorations with frame
 * code-35 that go only to the draw list. Codes 43-47 become differently timed kind-3 mobs, 48
 * becomes kind-6 mobs that each take the next single bit (1, 2, 4...), and 49 becomes a kind-7
 * mob, all added as sprites. levelIndex keeps the argument minus one, while MapObjectData.spawn
 * gets it unchanged.
 */
public final class LevelLoader extends TileMap {
	public Mob puzzleDoor;

	public final int levelIndex;

	public LevelLoader(int levelIndex) {
		super(MapLoader.loadTiles(levelIndex), MapLoader.loadMap(levelIndex), MapLoader.loadBounds(levelIndex));
		this.levelIndex = levelIndex - 1;
		int bit = 0;
		Mob mob;
		int y = tileFlags.length;
		while (y > 0) {
			--y;
			int x = tileFlags[0].length;
			while (x > 0) {
				--x;
				byte type = tileAttribute(x, y);
				mob = null;

				switch (type) {
				default:
					break;
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
					// These only go to the draw list, not to the sprite list
					mob = new Mob((byte) 5);
					mob.bounds = SpriteCache.getSprite(15);
					mob.frame = type - 35;
					mob.x = (x * tileWidth << 10) + (tileWidth << 9);
					mob.y = (y * tileHeight << 10) + (tileHeight << 9);
					addToDrawList(mob);
					mob = null;
					break;
				case 48:
					mob = new Mob((byte) 6);
					mob.bounds = SpriteCache.getSprite(16);
					mob.frame = 0;
					mob.activeWindow = 1;
					mob.period = 1;
					mob.switchBit = 1 << bit++;
					break;
				case 49:
					mob = new Mob((byte) 7);
					mob.bounds = SpriteCache.getSprite(20);
					break;
				case 43:
					mob = new Mob((byte) 3);
					mob.bounds = SpriteCache.getSprite(17);
					mob.phaseOffset = 0;
					mob.activeWindow = 1;
					mob.period = 1;
					break;
				case 44:
					mob = new Mob((byte) 3);
					mob.bounds = SpriteCache.getSprite(17);
					mob.phaseOffset = 0;
					mob.activeWindow = 15;
					mob.period = 30;
					break;
				case 45:
					mob = new Mob((byte) 3);
					mob.bounds = SpriteCache.getSprite(17);
					mob.phaseOffset = 10;
					mob.activeWindow = 10;
					mob.period = 50;
					break;
				case 46:
					mob = new Mob((byte) 3);
					mob.bounds = SpriteCache.getSprite(17);
					mob.phaseOffset = 20;
					mob.activeWindow = 10;
					mob.period = 50;
					break;
				case 47:
					mob = new Mob((byte) 3);
					mob.bounds = SpriteCache.getSprite(17);
					mob.phaseOffset = 30;
					mob.activeWindow = 10;
					mob.period = 50;
					break;
				}
				if (mob == null) {
					continue;
				}
				mob.x = (x * tileWidth << 10) + (tileWidth << 9);
				mob.y = (y * tileHeight << 10) + (tileHeight << 9);
				addSprite(mob);
			}
		}
		MapObjectData.spawn(this, levelIndex);
	}
}
