/*
 * Runs one room of play as a screen: update() advances a state machine once per tick and paint()
 * draws what that state shows, with state 0 loading the next room, 1 free play, 2 a timed message,
 * 3 a scripted cutscene, 4 a paged dialog, 5 pause and 7 the game-over sequence. In play, key
 * input moves the static hero and its follower light, and then the collision and movement events
 * in MessageQueue pick the item, interaction target or trap in focus, fire story triggers and
 * request room changes. Dialogs, messages and cutscenes return control by setting state back to 1,
 * and a message can carry an event that is queued only once the message closes. Progress lives in
 * GameMidlet (gameState flags, items, energy, battery, switchBits), so loadRoom can rebuild the
 * LevelLoader and Camera while the hero and the flags carry over.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas implements Screen {
	/**
	 * world holds the current room and sceneRenderer views it; loadRoom replaces both with new
	 * objects.
	 */
	public LevelLoader world;
	public Camera sceneRenderer;
	private GameCanvas2 inputState;
	/**
	 * Shared by every GameCanvas instance: the constructor creates hero and light only while hero
	 * is still null, so they survive a new canvas until loadRoom moves the hero.
	 */
	public static Pickup hero;
	private static Player2 light;
	/**
	 * Counts play ticks and is stepped by the cutscene walks; loadRoom and the failure path reset
	 * it to 0, and in state 7 paint() reuses it as the step of the game-over sequence.
	 */
	public static int frameCounter;
	private boolean soundSuspended = false;
	/**
	 * Loaded once per canvas; onEnter and showNotify start it, and onLeave and hideNotify stop it.
	 */
	public final MidiPlayer bgm;
	private MessageQueue eventQueue = MessageQueue.getInstance();
	/**
	 * selectedItem is the pickup the hero overlaps, interactTarget is the kind-1 object from the
	 * last near-contact event, and focusObject is the trap, switch or save point last overlapped.
	 * The first and third are cleared once the hero stops colliding with them; interactTarget is
	 * cleared whenever the hero turns.
	 */
	private Mob selectedItem;
	private Mob interactTarget;
	private Mob focusObject;
	/**
	 * Ticks until the trap in focus may shock again. applyShock sets 16 and each play tick
	 * subtracts one, so a repeat shock needs 17 ticks (16 down to -1).
	 */
	private int cooldown;
	/**
	 * Index 0 to 3 into GameConfig.shakeX and shakeY; it cycles while GameConfig.shaking is set
	 * and is held at 0 otherwise, so paint offsets the scene only during shaking.
	 */
	private int animFrame;
	private byte state;
	/**
	 * Pages of text for the text box. Each inner array is set on textBox as one page, and
	 * lineIndex counts how many pages have been loaded so far.
	 */
	private String[][] dialogLines;
	private final TextBox textBox;
	private int lineIndex;
	private int entryIndex;
	private String floatingText;
	/**
	 * textTimer keeps the key hint on screen while it is positive. textOffsetY slides the hint up
	 * by 4 per tick to textMaxY and back down to -2, and the hint is drawn only while the offset
	 * is above 0. The tutorial also reuses textTimer to pick a pointer line in paint().
	 */
	private byte textTimer;
	private byte textOffsetY;
	private byte textMaxY;
	/**
	 * Event to queue once the current message closes, so the action it carries takes effect only
	 * after the message has been shown.
	 */
	private ArgList pendingMessage;
	private String message;
	/**
	 * Ticks left on the message; showMessage sets it to 20.
	 */
	private byte messageDelay;
	private boolean awaitingChoice;
	/**
	 * Portraits drawn beside the text box, indexed by storyIndex. paint() loads a missing entry
	 * from /img/(13 + index).png, and the game-over sequence replaces the array with five frames.
	 */
	private Image images[] = new Image[4];
	/**
	 * Current script token, which also selects the portrait slot in paint(); the dialog helpers
	 * reset it to 0 so dialogs show portrait 0.
	 */
	private int storyIndex;
	/**
	 * cutsceneType picks the scene run in state 3 and cutsceneStep is its position within that
	 * scene. stepTimer times the pauses, and storyReader is the open script, closed by the scene
	 * that opened it.
	 */
	private byte cutsceneType;
	private byte cutsceneStep;
	private int stepTimer;
	private TokenReader storyReader;
	/**
	 * Extra sprite placed beside the hero by cutscenes 1 to 3.
	 */
	private Mob extraSprite;
	/**
	 * Countdown used only in room 10. tenthsLeft loses 5 per play tick and borrows when it goes
	 * below 0, so one second passes every 20 ticks and the 3:00 start lasts 3600 ticks.
	 */
	private boolean timerActive = false;
	private int minutesLeft = 0;
	private int secondsLeft = 0;
	private int tenthsLeft = 0;
	private SpriteSheet digitImage;
	/**
	 * Recomputed at the end of every update() from GameMidlet.energy, so assigning it anywhere else
	 * lasts only until the next tick.
	 */
	private int health = 40;
	/**
	 * Status bar images, loaded on the first drawStatusBar call.
	 */
	private Image healthIcon;
	private Image batteryIcon;
	private Image batteryFill;
	private Image overlay;

	/**
	 * Clears the sprite and image caches before building the room. textBox must exist before the
	 * final loadRoom call, because loadRoom may start a cutscene, and startCutscene drains the
	 * text box.
	 */
	public GameCanvas() {
		// 清空精灵/图片缓存
		SpriteCache.clearCache();
		ImageCache.clearImages();
		// 创建角色模型
		if (GameCanvas.hero == null) {
			GameCanvas.hero = new Pickup();
			GameCanvas.light = new Player2();
		}
		this.animFrame = 0;
		GameConfig.shaking = false;
		this.inputState = GameMidlet.canvas;
		this.bgm = MidiPlayer.load("/sound/bgm.mid");
		// 信息提示文本框
		this.textBox = new TextBox(166, GameConfig.panelHeight, GameConfig.smallFont);
		// Slide limit for the hint: one font line plus 4 pixels above the bottom edge at y 208.
		this.textMaxY = (byte) (4 + FontMetrics.fontHeight);
		this.message = null;
		// 尝试进入指定坐标
		this.loadRoom(GameMidlet.room, GameMidlet.heroX, GameMidlet.heroY, GameMidlet.heroFacing);
	}

	/**
	 * 游戏逻辑
	 */
	public final void update() {
		// scrollTicks advances in every state, so the battery blink in drawStatusBar keeps its
		// rhythm during dialogs and messages too.
		GameConfig.scrollTicks++;
		if (GameConfig.shaking) {
			animFrame = (animFrame + 1) % 4;
		} else {
			this.animFrame = 0;
		}
		switch (this.state) {
		case 0:
			// entryIndex is the tile value captured by the move event in case 5. It indexes
			// ItemTable for the target room's kind, entry position and facing.
			this.loadRoom(ItemTable.rooms[entryIndex], ItemTable.entryX[entryIndex], ItemTable.entryY[entryIndex],
					ItemTable.facings[entryIndex]);
			break;
		case 1: {
			frameCounter++;
			Mob.tick++;
			this.cooldown--;
			if (GameConfig.flashTicks > 0) {
				GameConfig.flashTicks--;
			}
			// battery and energy both drain by one per play tick. Dialogs, messages, cutscenes and
			// pause do not tick, so time spent in them is free.
			GameMidlet.battery -= 1;
			GameMidlet.energy--;
			// 判断人物动作，调用移动函数，更新屏幕位置
			if (this.inputState.consumePressed(1048576)) {
				if (GameCanvas.hero.facing != 1048576) {
					GameCanvas.hero.facing = 1048576;
					this.interactTarget = null;
				} else {
					hero.moveOnMap(0, -4096);
				}
				// The light follows after every turn or step, so it tracks both the facing and the
				// position.
				light.follow(hero);
			} else if (this.inputState.consumePressed(2097152)) {
				if (GameCanvas.hero.facing != 2097152) {
					GameCanvas.hero.facing = 2097152;
					this.interactTarget = null;
				} else {
					hero.moveOnMap(0, 4096);
				}
				light.follow(hero);
			} else if (this.inputState.consumePressed(4194304)) {
				if (GameCanvas.hero.facing != 4194304) {
					GameCanvas.hero.facing = 4194304;
					this.interactTarget = null;
				} else {
					hero.moveOnMap(-4096, 0);
				}
				light.follow(hero);
			} else if (this.inputState.consumePressed(8388608)) {
				if (GameCanvas.hero.facing != 8388608) {
					GameCanvas.hero.facing = 8388608;
					this.interactTarget = null;
				} else {
					hero.moveOnMap(4096, 0);
				}
				light.follow(hero);
			} else {
				GameCanvas.hero.walking = false;
			}
			// The action key is checked in priority order: pick up an item, then interact with a
			// target, then open the save menu on a save point (kind 7). Only the first
			// non-null candidate acts.
			if (this.inputState.consumeReleased(16777216)) {
				if (this.selectedItem != null) {
					if (this.selectedItem.isActive(1)) {
						// stateIndex is used as the index of the object's persistent flag in
						// gameState, so a picked-up item stays gone after reload. itemIndex
						// indexes ItemCatalog for the item granted.
						GameMidlet.gameState[this.selectedItem.stateIndex] = 1;
						this.world.removeSprite(this.selectedItem);
						GameMidlet.items.addItem(ItemCatalog.items[this.selectedItem.itemIndex].kind);
						showMessage(new StringBuffer("得到了").append(ItemCatalog.items[this.selectedItem.itemIndex].label).toString(), null);
						this.selectedItem = null;
					}
				} else if (this.interactTarget != null) {
					if (this.interactTarget.isActive(1)) {
						switch (this.interactTarget.kind) {
						case 1:
							interactWithTarget();
							break;
						}
					}
				} else if ((this.focusObject != null) && (this.focusObject.kind == 7))
					this.inputState.setScreen(new SaveMenu(this));
			} else if (this.inputState.consumeReleased(262144)) {
				// These keys are read only when the action key was not released this tick. Pause
				// only switches the state, while the other keys replace the screen and pass this
				// canvas along.
				this.state = 5;
			} else if (this.inputState.consumeReleased(131072)) {
				this.inputState.setScreen(new MenuScreen2(this));
			} else if (this.inputState.consumeReleased(1024)) {
				this.inputState.setScreen(new MapScreen(this, this));
			} else if (this.inputState.consumeReleased(2048)) {
				this.inputState.setScreen(new BatteryScreen(this, this));
			}
			// While the room timer runs, the health and battery checks below are skipped.
			if (this.timerActive) {
				this.tenthsLeft -= 5;
				if (this.tenthsLeft < 0) {
					this.tenthsLeft += 100;
					this.secondsLeft -= 1;
					if (this.secondsLeft < 0) {
						this.secondsLeft += 60;
						this.minutesLeft -= 1;
						// For example, from 0:00 with tenths at 0, the next tick gives tenths 95
						// and seconds 59, and minutes fall to -1, which shows the message.
						if (this.minutesLeft < 0)
							showMessage("时间到了。", null);
					}
				}
			} else {
				if (this.health <= 0)
					showMessage("没有体力了。", null);
				// The warning shows once, guarded by flag 22. The battery-empty message sits in
				// the else branch of that flag test, so it can appear only on a later tick, and
				// only while the battery is still below 2000.
				if (GameMidlet.battery < 2000)
					if (GameMidlet.gameState[22] == 0) {
						GameMidlet.gameState[22] = 1;
						this.dialogLines = new String[2][1];
						this.dialogLines[0][0] = "电池快要没电了。";
						this.dialogLines[1][0] = "我最好更换电池，如果手电筒灭了的话游戏就会失败。";
						showDialog(this.dialogLines);
					} else if (GameMidlet.battery < 0) {
						showMessage("手电筒没电了。", null);
					}
			}
			// A trap that stays under the hero shocks again when its phase is on and the cooldown
			// has run out. Leaving the trap clears focusObject, so stepping back on counts as a
			// new overlap in case 4 below.
			if (this.focusObject != null) {
				if (GameCanvas.hero.collidesWith(this.focusObject)) {
					if ((this.focusObject.kind == 3) && (this.focusObject.isInPhase()) && (this.cooldown < 0))
						applyShock();
				} else {
					this.focusObject = null;
				}
			}
			if ((this.selectedItem != null) && (!GameCanvas.hero.collidesWith(this.selectedItem)))
				this.selectedItem = null;
			// The hint follows the same priority as the action key, so the prompt names what a
			// press would do. When nothing qualifies, the timer counts down and the text slides
			// away.
			if (this.selectedItem != null) {
				this.floatingText = MenuText.keyHelp[0];
				this.textTimer = 1;
			} else if (this.interactTarget != null) {
				this.floatingText = MenuText.keyHelp[1];
				this.textTimer = 1;
			} else if ((this.focusObject != null) && (this.focusObject.kind == 7)) {
				this.floatingText = MenuText.keyHelp[2];
				this.textTimer = 1;
			} else if (this.textTimer > 0) {
				this.textTimer = (byte)(this.textTimer - 1);
			}
			if (this.textTimer > 0) {
				if (this.textOffsetY < this.textMaxY)
					this.textOffsetY += 4;
			} else if (this.textOffsetY > -2)
				this.textOffsetY -= 4;
			// 事件队列处理
			while (!this.eventQueue.isEmpty()) {
				// Drains every event queued so far. A room change in case 5 clears the queue,
				// which ends the loop, and the new room loads only on the next update() through
				// state 0.
				ArgList event = this.eventQueue.poll();
				// The event type: 3 means near contact, 4 means overlap, 5
				// means the hero moved between two points.
				switch (event.type) {
				case 3: {
					MapObject obj = (MapObject) event.args[0];
					MapObject other = (MapObject) event.args[1];
					if (obj == GameCanvas.hero) {
						switch (other.kind) {
						case 1:
							this.interactTarget = (Mob) other;
							break;
						}
					}
					break;
				}
				case 4: {
					MapObject obj = (MapObject) event.args[0];
					MapObject other = (MapObject) event.args[1];
					if (obj == GameCanvas.hero) {
						if (obj.collidesWith(other)) {
							switch (other.kind) {
							case 2:
								this.selectedItem = (Mob) other;
								break;
							case 3: {
								Mob mob = (Mob) other;
								// 如果机关与角色重叠,并且冷却时间已经大于0,这时不进行电击
								if ((this.focusObject != mob) || (this.cooldown < 0)) {
									if (mob.isInPhase())
										this.applyShock();
									// Recording the trap here lets the per-tick check above keep
									// shocking while the hero stays on it.
									this.focusObject = mob;
								}
								break;
							}
							case 4: {
								Mob mob;
								// Trigger zones use stateIndex as a story id. Zones 17 to 19 remove
								// themselves after use; zones 25, 26, 23 and 28 stay and fire on
								// every overlap while their conditions hold.
								switch ((mob = (Mob) other).stateIndex) {
								case 17:
									if (GameMidlet.gameState[17] == 0)
										startCutscene(2);
									this.world.removeSprite(other);
									break;
								case 18:
									if (GameMidlet.gameState[18] == 0) {
										GameMidlet.gameState[18] = 1;
										this.dialogLines = new String[2][];
										this.dialogLines[0] = new String[1];
										this.dialogLines[0][0] = "好可怕的机关……";
										this.dialogLines[1] = new String[2];
										this.dialogLines[1][0] = "但是对面似乎有什么东西……";
										this.dialogLines[1][1] = "摸清这个机关的变化规律，抓紧时机跑过去吧。";
										showDialog(this.dialogLines);
									}
									this.world.removeSprite(other);
									break;
								case 19:
									if (GameMidlet.gameState[19] == 0) {
										GameMidlet.gameState[19] = 1;
										this.dialogLines = new String[2][1];
										this.dialogLines[0][0] = "这里遍地都是尖刺。";
										this.dialogLines[1][0] = "通过时要小心一点，不要被刺到。";
										showDialog(this.dialogLines);
									}
									this.world.removeSprite(other);
									break;
								case 25:
									if (!GameMidlet.items.contains(1))
										startCutscene(4);
									break;
								case 26:
									if ((GameMidlet.gameState[27] > 0) && (!GameMidlet.items.contains(8)))
										startCutscene(6);
									break;
								case 23:
									startCutscene(5);
									break;
								case 28:
									this.inputState.setScreen(new StoryScreen());
									break;
								}
								break;
							}
							case 6:
								// The focusObject test makes a switch toggle once per step onto
								// it. Further overlap events while standing on it change nothing
								// until the hero steps off, which clears focusObject.
								if (this.focusObject != other) {
									this.focusObject = ((Mob) other);
									// Stepping onto a switch advances its frame by 3, modulo 6,
									// and toggles its switchBit bit mask into GameMidlet.switchBits. The
									// expression a&~m | m&~a is a XOR. For example, frame 0b101
									// with mask 0b011 gives 0b110.
									this.focusObject.frame = ((this.focusObject.frame + 3) % 6);
									GameMidlet.switchBits = (GameMidlet.switchBits & ~this.focusObject.switchBit
											| this.focusObject.switchBit & ~GameMidlet.switchBits);
									// 只保留低22位
									GameMidlet.switchBits &= 0x3FFFFF;
									// tickCounter counts presses for the hint below. loadRoom
									// resets switchBits but not this count, and the tutorial also
									// writes this counter.
									GameConfig.tickCounter++;
									// When the toggled bits equal the switch code, the door object
									// (world.puzzleDoor) is removed once. Otherwise, after more than
									// 50 presses, a one-time hint is shown.
									if ((GameMidlet.switchBits == GameMidlet.switchCode)
											&& (GameMidlet.gameState[21] == 0)) {
										GameMidlet.gameState[21] = 1;
										// Dropping the door reference after removal keeps later
										// code from removing or using the door again.
										this.world.removeSprite(this.world.puzzleDoor);
										this.dialogLines = new String[1][1];
										this.dialogLines[0][0] = "听到了开门的声音。";
										showDialog(this.dialogLines);
										this.world.puzzleDoor = null;
										this.images[0] = null;
									} else if ((GameConfig.tickCounter > 50)
											&& (GameMidlet.gameState[20] == 0)) {
										GameMidlet.gameState[20] = 1;
										this.dialogLines = new String[1][1];
										if (GameMidlet.items.contains(9))
											this.dialogLines[0][0] = "这机关是不是和刚才捡到的卷轴有所关联？";
										else
											this.dialogLines[0][0] = "真是复杂的机关。不如先折返回去找找线索吧。";
										showDialog(this.dialogLines);
									}
								}
								break;
							case 7:
								this.focusObject = ((Mob) other);
								break;
							}
						}
					}
					break;
				}
				case 5:
					MapObject mover = (MapObject) event.args[0];
					IntPoint from = (IntPoint) event.args[1];
					IntPoint to = (IntPoint) event.args[2];
					if (mover == GameCanvas.hero) {
						// The tile attributes at both ends are compared, so a change starts only
						// when the hero crosses onto a different exit value from 1 to 34. Walking
						// inside one exit region does not trigger it again.
						int fromTile = this.world.tileAttribute(from.posX, from.posY);
						int toTile;
						if (((toTile = this.world.tileAttribute(to.posX, to.posY)) > 0)
								&& (fromTile != toTile) && (toTile < 35)) {
							MessageQueue.clear();
							this.state = 0;
							this.entryIndex = toTile;
						}
					}
					break;
				}
			}
			this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
			break;
		}
		case 2:
			// With the 20 that showMessage sets, the message lasts 21 ticks, because the
			// pre-decrement must reach -1.
			if (--this.messageDelay < 0) {
				if ((health <= 0) || (GameMidlet.battery < 0)) {
					// 如果没电了或者体力清空了，进入游戏失败
					frameCounter = 0;
					// This is the only way into state 7, so depleted health or battery always
					// first shows its message for the full delay.
					state = 7;
				} else {
					// 否则回到游戏，并投递事件
					this.state = 1;
					this.message = null;
					if (this.pendingMessage != null) {
						this.eventQueue.add(this.pendingMessage);
						this.pendingMessage = null;
					}
				}
			}
			break;
		case 3:
			switch (this.cutsceneType) {
			case 1:
				playIntroScene();
				break;
			case 2:
				playSecondScene();
				break;
			case 3:
				playThirdScene();
				break;
			case 4:
				// Cutscenes 4 to 6 share one shape. Step 0 loads one page, step 1 waits for key
				// presses to empty the text box, and step 2 walks the hero 3000 units per tick
				// until a coordinate limit, then returns to play.
				switch (this.cutsceneStep) {
				case 0:
					this.dialogLines = new String[1][1];
					this.dialogLines[0][0] = "到达每一个房间，都最好仔细调查一番。先看看这个房间能够找到什么吧！";
					this.textBox.setText(this.dialogLines[0]);
					this.cutsceneStep = 1;
					this.storyIndex = 0;
					break;
				case 1:
					// 17170432 equals 16777216 + 262144 + 131072, so releasing any of the masks
					// that in play trigger the action, pause or menu advances the text.
					if (this.inputState.consumeReleased(17170432))
						this.textBox.advance();
					if (this.textBox.isEmpty())
						this.cutsceneStep = 2;
					break;
				case 2:
					// 90112 is 88 map units at the 1024 scale. The limits 153600 and 460800 below
					// are 150 and 450.
					if (GameCanvas.hero.y < 90112) {
						frameCounter++;
						GameCanvas.hero.facing = 2097152;
						GameCanvas.hero.moveOnMap(0, 3000);
						GameCanvas.hero.walking = true;
						light.follow(hero);
						this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
					} else {
						GameCanvas.hero.walking = false;
						this.state = 1;
						this.dialogLines = null;
					}
					break;
				}
				break;
			case 5:
				// 第五个剧情
				switch (this.cutsceneStep) {
				case 0:
					// 0：载入对话框
					this.dialogLines = new String[1][1];
					this.dialogLines[0][0] = "这里快要塌了，赶快逃出去吧。";
					this.textBox.setText(this.dialogLines[0]);
					this.cutsceneStep = 1;
					this.storyIndex = 0;
					break;
				case 1:
					if (this.inputState.consumeReleased(17170432))
						if (!this.textBox.isEmpty())
							this.textBox.advance();
					if (this.textBox.isEmpty())
						this.cutsceneStep = 2;
					break;
				case 2:
					if (GameCanvas.hero.y > 153600) {
						frameCounter++;
						GameCanvas.hero.facing = 1048576;
						GameCanvas.hero.moveOnMap(0, -3000);
						GameCanvas.hero.walking = true;
						light.follow(hero);
						this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
					} else {
						GameCanvas.hero.walking = false;
						this.state = 1;
						this.dialogLines = null;
					}
					break;
				}
				break;
			case 6:
				// 第六个剧情
				switch (this.cutsceneStep) {
				case 0:
					// 0：载入对话框
					this.dialogLines = new String[1][1];
					this.dialogLines[0][0] = "我还没有找到钥匙。";
					this.textBox.setText(this.dialogLines[0]);
					this.cutsceneStep = 1;
					this.storyIndex = 0;
					break;
				case 1:
					if (this.inputState.consumeReleased(17170432))
						if (!this.textBox.isEmpty())
							this.textBox.advance();
					if (this.textBox.isEmpty())
						this.cutsceneStep = 2;
					break;
				case 2:
					if (GameCanvas.hero.x > 460800) {
						frameCounter++;
						GameCanvas.hero.facing = 4194304;
						GameCanvas.hero.moveOnMap(-3000, 0);
						GameCanvas.hero.walking = true;
						light.follow(hero);
						this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
					} else {
						GameCanvas.hero.walking = false;
						this.state = 1;
						this.dialogLines = null;
					}
					break;
				}
				break;
			}
			break;
		case 4:
			// Keys only page through the text until every page has been loaded and fully shown.
			// Only after that do they close the dialog or answer its question.
			if ((this.lineIndex >= this.dialogLines.length) && (this.textBox.isAllShown())) {
				if (this.awaitingChoice) {
					// 16908288 is 16777216 + 131072, and it accepts; 262144 on its own declines
					// and leaves the target in place.
					if (this.inputState.consumeReleased(16908288)) {
						// Accepting uses the target's required item (requiredItem), sets its
						// persistent flag and removes it. A type-5 move event is queued so the
						// room-change check runs from the hero's label to the target's label.
						GameMidlet.gameState[this.interactTarget.stateIndex] = 1;
						this.world.removeSprite(this.interactTarget);
						showMessage(new StringBuffer("使用了")
								.append(ItemCatalog.items[this.interactTarget.requiredItem].label).toString(),
								new ArgList(5,
										new Object[] { hero, this.world.cellOf(GameCanvas.hero),
												this.world.cellOf(this.interactTarget) }));
						this.interactTarget = null;
						this.images[0] = null;
						this.dialogLines = null;
					} else if (this.inputState.consumeReleased(262144)) {
						this.images[0] = null;
						this.state = 1;
						this.dialogLines = null;
					}
				} else if (this.inputState.consumeReleased(17170432)) {
					this.images[0] = null;
					this.state = 1;
					this.dialogLines = null;
				}
			} else if (this.inputState.consumeReleased(17170432)) {
				this.textBox.advance();
			}
			// Loads the next page whenever the box is empty. showDialog and interactWithTarget
			// leave the box drained and lineIndex at 0, so the first page appears on the first
			// dialog tick.
			if ((this.textBox.isEmpty()) && (this.lineIndex < this.dialogLines.length))
				this.textBox.setText(this.dialogLines[(this.lineIndex++)]);
			break;
		case 5:
			// 263168 is 262144 + 1024, so a release of either mask resumes play.
			if (this.inputState.consumeReleased(263168))
				this.state = 1;
			break;
		case 7:
			// -1 has every bit set, so any released key counts, but only after paint() has pushed
			// frameCounter past 13 and drawn the failure text.
			if ((frameCounter > 13 && this.inputState.consumeReleased(-1))) {
				this.inputState.setScreen(new SaveMenu(null));
			}
			break;
		}
		// For example, with energy 40000 health is 40, and each shock of 5000 takes 5. Health
		// reaches 0 once energy drops below 1000; integer division truncates.
		health = 40 * GameMidlet.energy / 40000;
	}

	/**
	 进入游戏时的剧情 
	 */
	private void playIntroScene() {
		// The intro plays two scripts. /story3.txt shows portrait pages while the scene is blacked
		// out or hidden, then /tutor.txt runs timed pages that can draw a pointer line. A bad
		// number or failed read only prints, and the step stays unchanged, so the next tick reads
		// the next token.
		switch (this.cutsceneStep) {
		case 0:
			GameConfig.blackout = true;
			this.stepTimer = 0;
			this.cutsceneStep = 1;
			break;
		case 1:
			// Black-screen pauses use stepTimer over 10 ticks while blackout blanks the view.
			if (++this.stepTimer > 10) {
				this.stepTimer = 0;
				this.cutsceneStep = 2;
			}
			break;
		case 2:
			this.world.removeSprite(GameCanvas.hero);
			// 225280 and 147456 are 220 and 144 map units. The extra sprite stands 36 units to the
			// left, at 184.
			GameCanvas.hero.x = 225280;
			GameCanvas.hero.y = 147456;
			GameCanvas.hero.facing = 4194304;
			this.world.addSprite(GameCanvas.hero);
			light.follow(hero);
			this.extraSprite = new Mob((byte) 1);
			this.extraSprite.bounds = SpriteCache.getSprite(21);
			this.extraSprite.x = 188416;
			this.extraSprite.y = 147456;
			this.world.addSprite(this.extraSprite);
			this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
			this.sceneRenderer.refresh();
			// Preloads portraits 0 to 3 for the page numbers in the script.
			this.images[0] = SpriteSheet.readEncodedImage("/img/13.png");
			this.images[1] = SpriteSheet.readEncodedImage("/img/14.png");
			this.images[2] = SpriteSheet.readEncodedImage("/img/15.png");
			this.images[3] = SpriteSheet.readEncodedImage("/img/16.png");
			this.storyReader = TokenReader.open("/story3.txt");
			this.stepTimer = 0;
			GameConfig.hideScene = true;
			GameConfig.blackout = false;
			this.cutsceneStep = 3;
			break;
		case 3:
			if (this.inputState.consumeReleased(17170432))
				if (!this.textBox.isEmpty())
					this.textBox.advance();
			if (this.textBox.isEmpty())
				try {
					// A number below 5 starts a page from the tokens that follow on the same line,
					// at most three, and doubles as the portrait index. 6 reveals the scene and
					// keeps reading, and 5 or anything above 6 ends the script with a blackout.
					// For example, token 2 followed by two tokens on its line shows those two
					// strings as one page beside portrait 2.
					this.storyIndex = Integer.parseInt(this.storyReader.nextToken());
					if (this.storyIndex < 5) {
						int lineNo = this.storyReader.getLineNumber();
						int count = 0;
						String[] lines = new String[3];
						while (this.storyReader.getLineNumber() == lineNo)
							lines[count++] = this.storyReader.nextToken();
						this.dialogLines = new String[1][count];
						System.arraycopy(lines, 0, this.dialogLines[0], 0, count);
						this.textBox.setText(this.dialogLines[0]);
						return;
					}
					if (this.storyIndex == 6) {
						GameConfig.hideScene = false;
						return;
					}
					this.cutsceneStep = 6;
					GameConfig.blackout = true;
					this.stepTimer = 0;
				} catch (NumberFormatException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				} catch (IOException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				}
			break;
		case 6:
			if (++this.stepTimer > 10) {
				this.stepTimer = 0;
				this.world.removeSprite(this.extraSprite);
				GameCanvas.hero.facing = 8388608;
				light.follow(hero);
				GameConfig.blackout = false;
				// Flag 24 marks the intro as seen, which stops loadRoom from starting it again for
				// room 1.
				GameMidlet.gameState[24] = 1;
				this.cutsceneStep = 7;
			}
			break;
		case 7:
			if (++this.stepTimer > 5) {
				this.storyReader.close();
				// The tutorial script replaces the story script. textTimer is cleared so no
				// pointer line shows until the script asks for one.
				this.storyReader = TokenReader.open("/tutor.txt");
				this.storyIndex = 0;
				this.images = new Image[4];
				this.textTimer = 0;
				while (!this.textBox.isEmpty())
					this.textBox.advance();
				this.cutsceneStep = 8;
			}
			break;
		case 8:
			// stepTimer counts ticks since the page appeared and must exceed
			// GameConfig.tickCounter, which the page's own number set, before a key may advance.
			// Any remaining page is forced fully shown at once.
			this.stepTimer += 1;
			if ((this.inputState.consumeReleased(17170432)) && (!this.textBox.isEmpty())
					&& (this.stepTimer > GameConfig.tickCounter)) {
				this.textBox.advance();
				this.stepTimer = 0;
				if (!this.textBox.isEmpty())
					while (!this.textBox.isFinished())
						this.textBox.advance();
			}
			if (this.textBox.isEmpty())
				try {
					int token;
					String[] lines;
					int lineNo;
					int count;
					// Tokens 0 to 2 set the pointer line in paint() (none, left or right), 3 ends
					// the tutorial, and any other number is both the page's minimum display time
					// in ticks and the start of a new page.
					switch (token = Integer.parseInt(this.storyReader.nextToken())) {
					case 0:
					case 1:
					case 2:
						this.textTimer = (byte) token;
						break;
					case 3:
						this.cutsceneStep = 9;
						this.stepTimer = 0;
						this.textTimer = 0;
						break;
					default:
						GameConfig.tickCounter = (short) token;
						this.stepTimer = 0;
						lineNo = this.storyReader.getLineNumber();
						count = 0;
						lines = new String[3];
						while (this.storyReader.getLineNumber() == lineNo)
							lines[(count++)] = this.storyReader.nextToken();
						this.dialogLines = new String[1][count];
						System.arraycopy(lines, 0, this.dialogLines[0], 0, count);
						this.textBox.setText(this.dialogLines[0]);
						while (!this.textBox.isFinished())
							this.textBox.advance();
						break;
					}
				} catch (NumberFormatException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				} catch (IOException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				}
			break;
		case 9:
			// Closing the reader and returning to state 1 ends the intro.
			this.storyReader.close();
			this.storyReader = null;
			this.dialogLines = null;
			this.state = 1;
		}
	}

	/**
	 第二段剧情，结束时获得物品
	 */
	private void playSecondScene() {
		// Blacks out for one tick, stages the hero at 464 map units and the extra sprite at 312 on
		// the same row, walks the hero left to 345, plays /story7.txt and ends by granting item 5.
		switch (this.cutsceneStep) {
		case 0:
			GameConfig.blackout = true;
			this.cutsceneStep = 1;
			break;
		case 1:
			this.world.removeSprite(GameCanvas.hero);
			GameCanvas.hero.x = 475136;
			GameCanvas.hero.y = 172032;
			GameCanvas.hero.facing = 4194304;
			this.world.addSprite(GameCanvas.hero);
			light.follow(hero);
			this.extraSprite = new Mob((byte) 1);
			this.extraSprite.bounds = SpriteCache.getSprite(21);
			this.extraSprite.x = 319488;
			this.extraSprite.y = 172032;
			this.world.addSprite(this.extraSprite);
			this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
			this.sceneRenderer.refresh();
			this.images[0] = SpriteSheet.readEncodedImage("/img/13.png");
			this.images[1] = SpriteSheet.readEncodedImage("/img/15.png");
			this.cutsceneStep = 2;
			break;
		case 2:
			if (++this.stepTimer > 10) {
				this.cutsceneStep = 3;
				this.stepTimer = 0;
				GameConfig.blackout = false;
			}
			break;
		case 3:
			if (GameCanvas.hero.x > 353280) {
				frameCounter++;
				GameCanvas.hero.moveOnMap(-3000, 0);
				GameCanvas.hero.walking = true;
				light.follow(hero);
				this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
			} else {
				this.storyReader = TokenReader.open("/story7.txt");
				GameCanvas.hero.walking = false;
				this.cutsceneStep = 4;
			}
			break;
		case 4:
			if ((this.inputState.consumeReleased(17170432)) && (!this.textBox.isEmpty()))
				this.textBox.advance();
			if (this.textBox.isEmpty())
				try {
					this.storyIndex = Integer.parseInt(this.storyReader.nextToken());
					if (this.storyIndex < 5) {
						int lineNo = this.storyReader.getLineNumber();
						int count = 0;
						String[] lines = new String[3];
						while (this.storyReader.getLineNumber() == lineNo)
							lines[count++] = this.storyReader.nextToken();
						this.dialogLines = new String[1][count];
						System.arraycopy(lines, 0, this.dialogLines[0], 0, count);
						this.textBox.setText(this.dialogLines[0]);
					} else {
						// Any number of 5 or more ends this script; unlike the intro, there is no
						// separate reveal token.
						this.cutsceneStep = 5;
						GameConfig.blackout = true;
						this.stepTimer = 0;
					}
				} catch (NumberFormatException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				} catch (IOException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				}
			break;
		case 5:
			if (++this.stepTimer > 10) {
				this.storyReader.close();
				this.storyReader = null;
				this.stepTimer = 0;
				this.world.removeSprite(this.extraSprite);
				GameCanvas.hero.facing = 8388608;
				light.follow(hero);
				GameConfig.blackout = false;
				// Flag 17 is the flag that trigger zone 17 checks, so the zone no longer starts
				// this scene. showMessage moves to state 2, and the end of the message returns to
				// play, which is how this cutscene exits.
				GameMidlet.gameState[17] = 1;
				GameMidlet.items.addItem(ItemCatalog.items[5].kind);
				this.images = new Image[4];
				showMessage(new StringBuffer("得到了").append(ItemCatalog.items[5].label).toString(), null);
			}
		}
	}

	/**
	 第三段剧情
	 */
	private void playThirdScene() {
		// Stages the hero at 248 map units with the extra sprite at 200 and waits 16 ticks. It
		// then reads one of three scripts, chosen by flag 27 and item 8, whose tokens can shake
		// the screen, open the door or leave the scene.
		switch (this.cutsceneStep) {
		case 0:
			GameConfig.blackout = true;
			this.cutsceneStep = 1;
			break;
		case 1:
			this.world.removeSprite(GameCanvas.hero);
			GameCanvas.hero.x = 253952;
			GameCanvas.hero.y = 90112;
			GameCanvas.hero.facing = 4194304;
			this.world.addSprite(GameCanvas.hero);
			light.follow(hero);
			this.extraSprite = new Mob((byte) 1);
			this.extraSprite.bounds = SpriteCache.getSprite(21);
			this.extraSprite.x = 204800;
			this.extraSprite.y = 90112;
			this.world.addSprite(this.extraSprite);
			this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
			this.sceneRenderer.refresh();
			this.images[0] = SpriteSheet.readEncodedImage("/img/13.png");
			this.images[1] = SpriteSheet.readEncodedImage("/img/15.png");
			this.cutsceneStep = 2;
			GameConfig.blackout = false;
			break;
		case 2:
			if (++this.stepTimer > 15) {
				this.cutsceneStep = 3;
				this.stepTimer = 0;
			}
			break;
		case 3:
			if (GameMidlet.gameState[27] == 0) {
				if (GameMidlet.items.contains(8))
					this.storyReader = TokenReader.open("/story12.txt");
				else
					this.storyReader = TokenReader.open("/story13.txt");
			} else
				this.storyReader = TokenReader.open("/story14.txt");
			GameCanvas.hero.walking = false;
			this.cutsceneStep = 4;
			break;
		case 4:
			if ((this.inputState.consumeReleased(17170432)) && (!this.textBox.isEmpty()))
				this.textBox.advance();
			if (this.textBox.isEmpty())
				try {
					int lineNo;
					int count;
					String[] lines;
					this.storyIndex = Integer.parseInt(this.storyReader.nextToken());
					// Script tokens 0 to 4 are pages, 7 enables shaking, 5 exits within the
					// room, 6 removes the door and sets flag 26, and 8 reloads room entry 24.
					switch (this.storyIndex) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						lineNo = this.storyReader.getLineNumber();
						count = 0;
						lines = new String[3];
						while (this.storyReader.getLineNumber() == lineNo)
							lines[(count++)] = this.storyReader.nextToken();
						this.dialogLines = new String[1][count];
						System.arraycopy(lines, 0, this.dialogLines[0], 0, count);
						this.textBox.setText(this.dialogLines[0]);
						break;
					case 7:
						GameConfig.shaking = true;
						break;
					case 5:
						this.cutsceneStep = 5;
						GameConfig.blackout = true;
						this.stepTimer = 0;
						break;
					case 6:
						GameMidlet.gameState[26] = 1;
						this.world.removeSprite(this.world.puzzleDoor);
						this.world.puzzleDoor = null;
						break;
					case 8:
						this.cutsceneStep = 8;
						GameConfig.blackout = true;
						this.stepTimer = 0;
					}
				} catch (NumberFormatException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				} catch (IOException ex) {
					System.out.println("AUTO PLAY :FILE EXCEPTION");
					ex.printStackTrace();
				}
			break;
		case 5:
			if (++this.stepTimer > 10) {
				this.storyReader.close();
				this.storyReader = null;
				this.stepTimer = 0;
				this.world.removeSprite(this.extraSprite);
				this.world.removeSprite(GameCanvas.hero);
				GameCanvas.hero.x = 229376;
				GameCanvas.hero.y = 90112;
				GameCanvas.hero.facing = 1048576;
				this.world.addSprite(GameCanvas.hero);
				light.follow(hero);
				GameConfig.blackout = false;
				// Both exits set flag 27, so a later run reads /story14.txt. Exit 5 stays in the
				// room and places the hero at 224, 88 map units with facing 1048576; exit 8 goes
				// through loadRoom instead.
				GameMidlet.gameState[27] = 1;
				this.images = new Image[4];
				this.state = 1;
			}
			break;
		case 8:
			if (++this.stepTimer > 10) {
				this.storyReader.close();
				this.storyReader = null;
				this.stepTimer = 0;
				GameConfig.blackout = false;
				GameMidlet.gameState[27] = 1;
				this.images = new Image[4];
				// The entry x is moved 20 map units to the left before loadRoom scales it by 1024.
				this.loadRoom(ItemTable.rooms[24], ItemTable.entryX[24] - 20, ItemTable.entryY[24],
						ItemTable.facings[24]);
			}
			break;
		}
	}

	/**
	 显示事件信息
	 @param message 要显示的文字
	 @param event 产生的事件
	 */
	private void showMessage(String message, ArgList event) {
		this.messageDelay = 20;
		this.message = message;
		this.pendingMessage = event;
		// -2 hides the key hint at once instead of letting it slide down under the message box.
		this.textOffsetY = -2;
		this.state = 2;
		this.inputState.clearKeys();
	}

	/**
	 显示面板，询问使用指定物品
	 */
	private void interactWithTarget() {
		// Requires interactTarget to be set. The dialog branch of update() reads awaitingChoice to
		// decide whether the yes key uses the item.
		this.state = 4;
		this.lineIndex = 0;
		this.storyIndex = 0;
		this.inputState.clearKeys();
		while (!this.textBox.isEmpty())
			this.textBox.advance();
		// A yes/no question is added only when the required item (requiredItem) is held. Otherwise
		// only the label is shown.
		if (GameMidlet.items.contains(this.interactTarget.requiredItem)) {
			this.dialogLines = new String[2][1];
			this.dialogLines[0][0] = this.interactTarget.label;
			this.dialogLines[1][0] = new StringBuffer("要使用")
					.append(ItemCatalog.items[this.interactTarget.requiredItem].label).append("吗？").toString();
			this.awaitingChoice = true;
		} else {
			this.dialogLines = new String[1][1];
			this.dialogLines[0][0] = this.interactTarget.label;
			this.awaitingChoice = false;
		}
	}

	/**
	 显示对话框
	 */
	private void showDialog(String[][] dialogLines) {
		this.state = 4;
		this.lineIndex = 0;
		this.storyIndex = 0;
		this.inputState.clearKeys();
		while (!this.textBox.isEmpty())
			this.textBox.advance();
		this.awaitingChoice = false;
		// The caller's array is kept as given. Its first page loads on the next update() through
		// the empty-box check in state 4.
		this.dialogLines = dialogLines;
	}

	/**
	 开始过场动画
	 @param index 过场动画类型
	 */
	private void startCutscene(int index) {
		// Clears hideScene and blackout so every cutscene starts from the visible scene. For the
		// intro and room 12, loadRoom sets blackout again right after this call.
		GameConfig.hideScene = false;
		GameConfig.blackout = false;
		this.awaitingChoice = false;
		this.cutsceneType = (byte) index;
		this.cutsceneStep = 0;
		this.stepTimer = 0;
		while (!this.textBox.isEmpty())
			this.textBox.advance();
		this.state = 3;
	}

	/**
	 减少人物的能量
	 */
	private void applyShock() {
		// A shock costs 5000 energy, which is 5 health, and sets the red flash counter and the
		// re-shock cooldown.
		GameMidlet.energy -= 5000;
		GameConfig.flashTicks = 4;
		this.cooldown = 16;
	}

	/**
	 * x and y arrive in map units and are scaled by 1024, and roomIndex counts from 1, as
	 * unlocked[roomIndex - 1] shows. It builds a fresh LevelLoader and Camera, adds the hero as a
	 * sprite but the light only to the draw list, and resets the per-room state: hint, frame
	 * counter, switchBits, queued events and timer.
	 */
	private void loadRoom(int roomIndex, int x, int y, int direction) {
		GameCanvas.hero.x = (x << 10);
		GameCanvas.hero.y = (y << 10);
		GameCanvas.hero.facing = direction;
		this.world = new LevelLoader(roomIndex);
		this.world.addSprite(GameCanvas.hero);
		this.world.addToDrawList(light);
		light.follow(hero);
		this.sceneRenderer = new Camera(this.world);
		// A 176 by 208 view, the same area that the flash, blackout and overlay fills in paint()
		// cover.
		this.sceneRenderer.setViewSize(176, 208);
		this.sceneRenderer.setPosition(GameCanvas.hero.x, GameCanvas.hero.y);
		this.sceneRenderer.refresh();
		GameMidlet.unlocked[(roomIndex - 1)] = true;
		this.floatingText = null;
		frameCounter = 0;
		GameMidlet.switchBits = 0;
		MessageQueue.clear();
		timerActive = false;
		if (roomIndex == 10) {
			this.timerActive = true;
			this.minutesLeft = 3;
			this.secondsLeft = 0;
			this.tenthsLeft = 0;
			this.digitImage = SpriteSheet.load("/img/80.png", 11, 12, 21);
		}
		// Room 1 starts the intro once, guarded by flag 24, and only when playOpening is set. Room
		// 12 replays cutscene 3 until flag 26 is set and afterwards only shakes. Every other path
		// goes straight to play.
		if ((roomIndex == 1) && (GameMidlet.gameState[24] == 0) && (GameConfig.playOpening)) {
			startCutscene(1);
			GameConfig.blackout = true;
		} else if (roomIndex == 12) {
			if (GameMidlet.gameState[26] == 0) {
				startCutscene(3);
				GameConfig.blackout = true;
			} else {
				GameConfig.shaking = true;
				this.state = 1;
			}
		} else {
			this.state = 1;
		}

	}

	/**
	 * 根据当前状态进行绘制画面
	 */
	public final void paint(Graphics graphics) {
		switch (this.state) {
		case 0:
			// State 0 lasts one tick between rooms, and the black fill covers the old room.
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			break;
		case 1:
			this.sceneRenderer.paint(graphics, GameConfig.shakeX[this.animFrame],
					GameConfig.shakeY[this.animFrame], Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 240, 320);
			if (this.timerActive) {
				// Digit d is drawn as frame (d + 9) % 10, so 0 uses frame 9 and 7 uses frame 6,
				// with frame 10 between the groups. The minutes digit is skipped once it goes
				// negative, and tenthsLeft (0 to 95) shows as two digits.
				if (this.minutesLeft >= 0)
					this.digitImage.drawFrame(graphics, (this.minutesLeft + 9) % 10, 46, 2);
				this.digitImage.drawFrame(graphics, 10, 58, 2);
				this.digitImage.drawFrame(graphics, (this.secondsLeft / 10 + 9) % 10, 70, 2);
				this.digitImage.drawFrame(graphics, (this.secondsLeft + 9) % 10, 82, 2);
				this.digitImage.drawFrame(graphics, 10, 94, 2);
				this.digitImage.drawFrame(graphics, (this.tenthsLeft / 10 + 9) % 10, 106, 2);
				this.digitImage.drawFrame(graphics, (this.tenthsLeft + 9) % 10, 118, 2);
			} else {
				drawStatusBar(graphics);
			}
			graphics.drawImage(this.overlay, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			// The screen flashes red on odd values while GameConfig.flashTicks counts down
			// from 4 after a shock.
			if (GameConfig.flashTicks % 2 == 1) {
				graphics.setColor(0xFF0000);
				graphics.fillRect(0, 0, 176, 208);
			}
			graphics.setColor(0xFFFFFF);
			if ((this.textOffsetY > 0) && (this.floatingText != null)) {
				graphics.setFont(GameConfig.smallFont);
				graphics.drawString(this.floatingText, 88, 208 - this.textOffsetY, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 2:
			this.sceneRenderer.paint(graphics, GameConfig.shakeX[this.animFrame],
					GameConfig.shakeY[this.animFrame], Graphics.TOP | Graphics.LEFT);
			drawStatusBar(graphics);
			graphics.drawImage(this.overlay, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			// The message box is drawn with the clip narrowed to the box, so centred text that is
			// too wide is cut at its edges.
			graphics.setClip(GameConfig.messageX, GameConfig.messageY, GameConfig.messageWidth,
					GameConfig.messageHeight);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(GameConfig.messageX, GameConfig.messageY, GameConfig.messageWidth,
					GameConfig.messageHeight);
			graphics.setColor(0);
			graphics.setFont(GameConfig.smallFont);
			graphics.drawString(this.message, 88, GameConfig.messageY + 3, Graphics.TOP | Graphics.HCENTER);
			graphics.drawRect(GameConfig.messageX, GameConfig.messageY, GameConfig.messageWidth,
					GameConfig.messageHeight);
			break;
		case 3:
		case 4:
			// hideScene blanks the world under the text, while blackout covers everything
			// including the text box. With neither set, the scene shows through.
			if (GameConfig.hideScene) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
			} else {
				this.sceneRenderer.paint(graphics, GameConfig.shakeX[this.animFrame],
						GameConfig.shakeY[this.animFrame], Graphics.TOP | Graphics.LEFT);
			}
			drawStatusBar(graphics);
			graphics.drawImage(this.overlay, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			if (GameConfig.blackout) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
			} else if (!this.textBox.isEmpty()) {
				// Only storyIndex values 0 to 3 have a portrait, so page 4 shows without one.
				if (this.storyIndex < 4) {
					if (this.images[this.storyIndex] == null)
						this.images[this.storyIndex] = SpriteSheet
								.readEncodedImage(new StringBuffer().append("/img/").append(13 + this.storyIndex)
										.append(".png").toString());
					graphics.drawImage(this.images[this.storyIndex], 165, GameConfig.panelY, Graphics.BOTTOM | Graphics.RIGHT);
				}
				// Pointer lines appear only in cutscenes, chosen by textTimer 1 or 2 as the
				// tutorial script sets it.
				if (this.state == 3) {
					graphics.setColor(0xDCDA75);
					switch (this.textTimer) {
					case 1:
						graphics.drawLine(6, 24, 70, 24);
						graphics.drawLine(26, 24, 88, GameConfig.panelY + 4);
						break;
					case 2:
						graphics.drawLine(153, 26, 169, 26);
						graphics.drawLine(164, 26, 88, GameConfig.panelY + 4);
					}
				}
				graphics.setClip(5, GameConfig.panelY, 166, GameConfig.panelHeight);
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(5, GameConfig.panelY, 166, GameConfig.panelHeight);
				graphics.setColor(0);
				this.textBox.draw(graphics, 9, GameConfig.panelY + 3);
				DrawUtil.drawFrame(graphics, 5, GameConfig.panelY, 165, GameConfig.panelHeight - 1);
				graphics.setClip(0, 0, 240, 320);
				// The yes and no soft keys show only once the last page is fully shown, which is
				// the same moment update() starts accepting the answer.
				if (this.textBox.isAllShown()) {
					if (this.lineIndex < this.dialogLines.length) {
						return;
					}
					if (this.awaitingChoice) {
						DrawUtil.drawLeftSoftKey(graphics, "是");
						DrawUtil.drawRightSoftKey(graphics, "否");
					}

				} else if ((this.textBox.isFinished()) && (this.cutsceneType == 1)) {
					return;
				}
			}
			break;
		case 5:
			this.sceneRenderer.paint(graphics, GameConfig.shakeX[this.animFrame],
					GameConfig.shakeY[this.animFrame], Graphics.TOP | Graphics.LEFT);
			drawStatusBar(graphics);
			graphics.drawImage(this.overlay, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.setClip(GameConfig.hintX, GameConfig.hintY, GameConfig.hintWidth, GameConfig.hintHeight);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(GameConfig.hintX, GameConfig.hintY, GameConfig.hintWidth, GameConfig.hintHeight);
			graphics.setColor(0);
			graphics.setFont(GameConfig.mediumFont);
			graphics.drawString("游戏暂停", 88, 102, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.setFont(GameConfig.smallFont);
			graphics.drawString("按右软键返回游戏", 88, 106, Graphics.TOP | Graphics.HCENTER);
			DrawUtil.drawFrame(graphics, GameConfig.hintX, GameConfig.hintY, GameConfig.hintWidth - 1,
					GameConfig.hintHeight - 1);
			break;
		case 7:
			// update() sets frameCounter to 0 when entering state 7, and each paint then steps the
			// sequence. Values 0 to 3 only count, 4 resets scrollTicks, 5 alternates red and the
			// scene until scrollTicks passes 10, 6 blacks out, 7 loads /img/20.png to /img/24.png,
			// 8 to 12 show those images for 7 paints each, and 13 draws the failure text once.
			// Values past 13 only count, which is what update() waits for before it takes a key.
			switch (frameCounter) {
			case 4:
				GameConfig.scrollTicks = 0;
				frameCounter++;
				break;
			case 5:
				if ((++GameConfig.scrollTicks) % 2 == 0) {
					graphics.setColor(0xFF0000);
					graphics.fillRect(0, 0, 176, 208);
				} else {
					this.sceneRenderer.paint(graphics, GameConfig.shakeX[this.animFrame],
							GameConfig.shakeY[this.animFrame], Graphics.TOP | Graphics.LEFT);
				}
				if (GameConfig.scrollTicks > 10) {
					frameCounter = 6;
				}
				break;

			case 6:
				// 填黑
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				frameCounter = 7;
				break;

			case 7:
				images = new Image[5];
				for (int i = 0; i < 5; i++) {
					this.images[i] = SpriteSheet.readEncodedImage(new StringBuffer().append("/img/").append(i + 20).append(".png").toString());
				}
				GameConfig.scrollTicks = 0;
				frameCounter = 8;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:

				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(this.images[(frameCounter - 8)], 100, 114, Graphics.BOTTOM | Graphics.RIGHT);
				if ((++GameConfig.scrollTicks) > 6) {
					GameConfig.scrollTicks = 0;
					frameCounter++;
				}
				break;
			case 13:
				graphics.setColor(0xff0000);
				graphics.setFont(GameConfig.largeFont);
				graphics.drawString("游戏失败", 88, 69, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.setColor(0xffff00);
				graphics.setFont(GameConfig.smallFont);
				graphics.drawString("按任意键读取进度", 88, 138, Graphics.TOP | Graphics.HCENTER);
				frameCounter++;
				break;
			default:
				frameCounter++;
				break;
			}
			break;
		}
	}

	/**
	 绘制状态栏
	 */
	public final void drawStatusBar(Graphics graphics) {
		// The images load on first use. In states 2 to 5 the callers draw overlay only after this
		// call, so overlay is ready by then.
		if (this.healthIcon == null)
			this.healthIcon = ImageCache.getImage(23);
		if (this.batteryIcon == null)
			this.batteryIcon = ImageCache.getImage(24);
		if (this.batteryFill == null)
			this.batteryFill = ImageCache.getImage(25);
		if (this.overlay == null) {
			this.overlay = SpriteSheet.readEncodedImage("/img/42.png");
		}
		// Health is clamped at 0 for drawing. For example, health 20 draws two lines from x 28 to
		// 48 inside the frame that starts at x 26.
		int health;
		if (this.health < 0)
			health = 0;
		else
			health = this.health;
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(26, 10, 43, 5);
		graphics.setColor(0x0B380E);
		graphics.drawRect(27, 11, 41, 3);
		graphics.setColor(0x3BC445);
		graphics.drawLine(28, 12, 28 + health, 12);
		graphics.setColor(0x5FED67);
		graphics.drawLine(28, 13, 28 + health, 13);
		graphics.drawImage(this.healthIcon, 22, 6, Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(149);

		// The battery icon blinks in 7-tick halves once the battery falls below 2000.
		if ((GameMidlet.battery >= 2000) || (GameConfig.scrollTicks % 14 >= 7)) {
			graphics.drawImage(this.batteryIcon, 156, 6, Graphics.TOP | Graphics.LEFT);
			int level;
			// 16 pixels of fill cover a battery of 20000. For example, 10000 shows 8 pixels, clipped up
			// from the bottom at y 23.
			if ((level = 16 * GameMidlet.battery / 20000) > 0) {
				graphics.setClip(156, 23 - level, 11, level);
				graphics.drawImage(this.batteryFill, 156, 6, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Input is read through inputState in update(), so the direct key callbacks do nothing.
	 */
	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * 播放游戏背景中的音乐
	 */
	public final void onEnter() {
		if ((GameConfig.musicOn) && (!this.bgm.playing))
			this.bgm.play(true);
	}

	/**
	 停止播放游戏背景音乐
	 */
	public final void onLeave() {
		// Marks sound as suspended so that showNotify can restart the music later.
		if (this.bgm.playing)
			this.bgm.stop();
		this.soundSuspended = true;
	}

	/**
	 恢复播放背景音乐
	 */
	public final void showNotify() {
		// Restarts only after onLeave or hideNotify has set soundSuspended, and only while music
		// is enabled.
		if ((!this.bgm.playing) && (GameConfig.musicOn) && (this.soundSuspended))
			this.bgm.play(true);
	}

	/**
	 暂停游戏并停止背景音乐
	 */
	public final void hideNotify() {
		// A message that is showing is closed early and its event queued, so the action it carried
		// still happens. Play, including a message closed here, then turns into pause; dialogs,
		// cutscenes and game over keep their state.
		if (this.state == 2) {
			this.state = 1;
			this.message = null;
			if (this.pendingMessage != null) {
				this.eventQueue.add(this.pendingMessage);
				this.pendingMessage = null;
			}
		}
		if (this.state == 1)
			this.state = 5;
		if (this.bgm.playing)
			this.bgm.stop();
		this.soundSuspended = true;
	}
}
