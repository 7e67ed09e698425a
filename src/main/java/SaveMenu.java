/*
 * Shows three save slots and lets the player save to one or load from one: built with a GameCanvas
 * it saves, and built with null it loads. update polls released keys on GameMidlet.canvas and
 * steps a small state machine: 0 browsing, 1 overwrite question, 2 result message, 3 and 4
 * loading. paint draws the slots, then the panel for the current state. A slot counts as empty
 * when its GameMidlet.slotRooms entry is outside 0 to 15.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveMenu implements Screen {

  private final GameCanvas game;
  private final GameCanvas2 navigator;
  private final boolean saveMode;

  private final int slotCount;
  private int cursor = 0;

  private byte state;

  private String message = "保存成功。";

  private Image[] slotIcons = new Image[2];

  public SaveMenu(GameCanvas game) {
    this.game = game;
    navigator = GameMidlet.canvas;
    if(this.game == null){
      saveMode = false;
    }else{
      saveMode = true;
    }
    slotCount = 3;
    slotIcons[0] = SpriteSheet.readEncodedImage("/img/43.png");
    slotIcons[1] = SpriteSheet.readEncodedImage("/img/44.png");
    GameMidlet.initSaveSlots();
  }

  public final void update() {
    switch (state) {
      case 0:
        if (navigator.consumeReleased(2097152)) {
          // The cursor is clamped to 0..slotCount-1; a key press past either end leaves it where
          // it is.
          if (cursor < slotCount - 1) cursor++;
        } else if (navigator.consumeReleased(1048576)) {
          if (cursor > 0) cursor--;
        } else if (navigator.consumeReleased(16908288)) {
          if (saveMode) {
            // An empty slot is written at once; an occupied one first goes to state 1 to ask
            // before overwriting.
            if (0 > GameMidlet.slotRooms[cursor] || GameMidlet.slotRooms[cursor] >= 16) {
              saveSlot();
              message = "保存成功。";
              state = 2;
            } else {
              state = 1;
            }
          } else {
            // Loading ignores empty slots, so confirming on one does nothing.
            if (0 <= GameMidlet.slotRooms[cursor] && GameMidlet.slotRooms[cursor] < 16) {
              state = 3;
            }
          }
        } else if (navigator.consumeReleased(262144)) {
          // Going back returns to the game that opened the menu when saving, and to a new
          // MenuScreen otherwise.
          if (saveMode) {
            navigator.setScreen(game);
          } else {
            navigator.setScreen(new MenuScreen());
          }
        }
        break;
      case 1:
        if (navigator.consumeReleased(16908288)) {
          // Confirming saves just as for an empty slot; the other key returns to browsing without
          // saving.
          saveSlot();
          message = "保存成功。";
          state = 2;
        } else if (navigator.consumeReleased(262144)) {
          state = 0;
        }
        break;
      case 2:
        // The message stays up until a key in this mask is released.
        if (navigator.consumeReleased(17170432)) {
          state = 0;
        }
        break;
      case 3:
        // State 3 only moves on to 4, so loadGame runs one update later; paint shows a black
        // screen in both states.
        state = 4;
        break;
      case 4:
        GameMidlet.loadGame(cursor);
      default:
        break;
    }
  }

  private static final int boxWidth = GameConfig.slotBoxWidth;
  private static final int boxHeight = GameConfig.slotBoxHeight;

  public final void paint(Graphics g) {
    g.setFont(GameConfig.smallFont);
    g.setColor(23 << 16 | 38 << 8 | 61);
    g.fillRect(0, 0, 176, 208);
    for (int i = 0; i < slotCount; i++) {
      if (cursor == i) {
        short cornerX = GameConfig.slotX;
        int cornerY = GameConfig.slotY + i * GameConfig.slotPitch;
        // A NullPointerException anywhere below, such as from a missing icon or room name, stops
        // drawing this slot only; the loop goes on with the next slot.
        try {
          int tX = cornerX;
          int tY = cornerY;
          g.setColor(74 << 16 | 146 << 8 | 255);
          g.fillRect(tX, tY, boxWidth, boxHeight);
          // 选中的存档格向左上错开，露出底下的阴影
          tX -= 3;
          tY -= 3;
          g.setColor(187 << 16 | 187 << 8 | 187);
          g.fillRect(tX, tY, boxWidth, boxHeight);
          String key;
          if (0 > GameMidlet.slotRooms[i] || GameMidlet.slotRooms[i] >= 16) {
            key = "无记录";
            g.setColor(0);
            // An empty slot gets an outline the size of slotIcons[0] in place of the icon.
            g.drawRect(tX + 3, tY + 4, slotIcons[0].getWidth() - 1, slotIcons[0].getHeight() - 1);
          } else {
            key = GameConfig.roomNames[GameMidlet.slotRooms[i]];
            // The selected occupied slot uses slotIcons[0], while unselected occupied slots use
            // slotIcons[1].
            g.drawImage(slotIcons[0], tX + 3, tY + 4, Graphics.LEFT | Graphics.TOP);
            g.setColor(255 << 8 | 24);
            // The save date goes at half the box height, under the room name drawn at tY + 6.
            g.drawString(GameMidlet.recordDates[i], tX + GameConfig.slotTextX, tY + GameConfig.slotBoxHeight / 2, Graphics.LEFT | Graphics.TOP);
          }
          g.setColor(54 << 16 | 129 << 8);
          g.drawString(key, tX + GameConfig.slotTextX, tY + 6, Graphics.LEFT | Graphics.TOP);
          g.setColor(0);
          g.drawRect(tX, tY, boxWidth, boxHeight);
          g.drawRect(tX + GameConfig.slotTextX - 4, tY + 4, boxWidth - GameConfig.slotTextX, boxHeight - 8);
        } catch (NullPointerException e) {
          // ignore
        }
      } else {
        short cornerX = GameConfig.slotX;
        int cornerY = GameConfig.slotY + i * GameConfig.slotPitch;
        try {
          g.setColor(36 << 16 | 54 << 8 | 81);
          g.fillRect(cornerX, cornerY, boxWidth, boxHeight);
          g.setColor(0);
          String key;
          if (0 > GameMidlet.slotRooms[i] || GameMidlet.slotRooms[i] >= 16) {
            key = "无记录";
            g.drawRect(cornerX + 3, cornerY + 4, slotIcons[0].getWidth() - 1, slotIcons[0].getHeight() - 1);
          } else {
            key = GameConfig.roomNames[GameMidlet.slotRooms[i]];
            g.drawImage(slotIcons[1], cornerX + 3, cornerY + 4, Graphics.LEFT | Graphics.TOP);
            g.drawString(GameMidlet.recordDates[i], cornerX + GameConfig.slotTextX, cornerY + GameConfig.slotBoxHeight / 2, Graphics.LEFT | Graphics.TOP);
          }
          g.drawString(key, cornerX + GameConfig.slotTextX, cornerY + 6, Graphics.LEFT | Graphics.TOP);
          g.drawRect(cornerX, cornerY, boxWidth, boxHeight);
          g.drawRect(cornerX + GameConfig.slotTextX - 4, cornerY + 4, boxWidth - GameConfig.slotTextX, boxHeight - 8);
        } catch (NullPointerException e) {
          // ignore
        }
      }
    }
    switch (state) {
      case 0:
        if (saveMode) {
          DrawUtil.drawLeftSoftKey(g, "保存");
        } else {
          DrawUtil.drawLeftSoftKey(g, "读取");
        }
        DrawUtil.drawRightSoftKey(g, "返回");
        break;
      case 1:
        g.setColor(0xffffff);
        // The question and result panels share one box, 52 pixels high from y 78, with text
        // centred at x 88, half the 176-pixel screen width.
        g.fillRect(GameConfig.overwriteX, 78, GameConfig.overwriteWidth, 52);
        DrawUtil.drawFrame(g, GameConfig.overwriteX, 78, GameConfig.overwriteWidth, 52);
        g.setColor(0x000000);
        g.drawString("真的要覆盖记录吗？", 88, 104, Graphics.HCENTER | Graphics.BASELINE);

        DrawUtil.drawLeftSoftKey(g, "是");
        DrawUtil.drawRightSoftKey(g, "否");
        break;
      case 2:
        g.setColor(0xffffff);
        g.fillRect(GameConfig.overwriteX, 78, GameConfig.overwriteWidth, 52);
        DrawUtil.drawFrame(g, GameConfig.overwriteX, 78, GameConfig.overwriteWidth, 52);
        g.setColor(0x000000);
        g.drawString(message, 88, 104, Graphics.HCENTER | Graphics.BASELINE);
        DrawUtil.drawOutlinedText(g, "继续", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
        break;
      // States 3 and 4 clear the whole screen to black.
      default:
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        break;
    }

  }

  private void saveSlot() {
    // Only reached in save mode, where game is not null. The room is stored as levelIndex + 1, and
    // hero coordinates are turned back from fixed-point into pixels by >> 10.
    GameMidlet.room = game.world.levelIndex + 1;
    GameMidlet.heroX = GameCanvas.hero.x >> 10;
    GameMidlet.heroY = GameCanvas.hero.y >> 10;
    GameMidlet.heroFacing = GameCanvas.hero.facing;
    GameMidlet.saveGame(cursor);
  }

  /**
   * Input is polled in update through navigator, so these Screen callbacks stay empty.
   */
  public final void keyPressed(int key) {

  }

  public final void keyReleased(int key) {

  }

  public final void onEnter() {

  }

  public final void onLeave() {

  }

  public final void showNotify() {

  }

  public final void hideNotify() {

  }

}
