/*
 * Exercises play in the rooms through the game host, with tests running in name order and sharing
 * the static game field. Because of that sharing, items, saves and settings from earlier tests
 * carry into later ones: d loads the save made by c, and e through h go on from d's reloaded game.
 * Most tests either place the hero with play, which waits for state 1, or continue on the current
 * screen. The helpers act only by tapping and holding keys and polling fields until a condition
 * holds: one pages dialogs, one moves the inventory selection, and one walks until the hero rests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play in the rooms: items, doors, saving and loading, the in-game menu, inventory, map, pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	/**
	 * The canvas from the latest play call, replaced in d by the reloaded one; conditions compare
	 * the current screen with it.
	 */
	private static Object game;

	@BeforeClass
	public static void newGame() {
		GameHost.newGame();
	}

	/**
	 * Waits until this canvas is on screen and in state 1, so a test never sends keys to a screen
	 * that is still switching.
	 */
	private static Object play(int room, int x, int y, int facing) throws Exception {
		game = GameHost.play(room, x, y, facing);
		GameHost.waitFor("play", () -> GameHost.screen() == game && GameHost.state() == 1);
		return game;
	}

	/** Turns the dialog's pages with fire until its last page is shown. */
	private static void readDialog() throws Exception {
		GameHost.waitFor("a dialog", () -> GameHost.state() == 4);
		Object text = GameHost.of(game, "textBox");
		// The dialog counts as still being read while state stays 4 and either lines remain past
		// lineIndex or the current text is not all shown.
		GameHost.Condition reading = () -> GameHost.state() == 4
				&& (GameHost.num(game, "lineIndex") < GameHost.length(GameHost.of(game, "dialogLines"))
						|| !(Boolean) GameHost.call(text, "isAllShown"));
		// Fire only on a full page: a press on a page still typing could land on the question.
		while (reading.holds()) {
			GameHost.waitFor("a full page", () -> GameHost.state() != 4 || (Boolean) GameHost.call(text, "isFinished"));
			// Checked again because the page just waited for may be the last one, and a further
			// tap would go to whatever follows the dialog.
			if (reading.holds()) {
				GameHost.tap(GameHost.FIRE);
			}
		}
	}

	/** Moves the inventory's selection to an item: down, or up from the last one. */
	private static void select(Object list, int item) {
		// Starts moving down and switches to up once the last row is reached. With 5 rows,
		// starting on row 2 for an item on row 0: down to 3 and 4, then up through 3, 2, 1 and 0.
		int key = GameHost.DOWN;
		while ((Byte) GameHost.call(list, "currentItemId") != item) {
			int from = GameHost.num(list, "selected");
			if (from == GameHost.num(list, "count") - 1) {
				key = GameHost.UP;
			}
			// Each hold lasts until the selection changes, so every pass moves at least one row.
			GameHost.hold(key, "the selection to move", () -> GameHost.num(list, "selected") != from);
		}
	}

	@Test
	public void a_fiveTakesTheItemUnderTheHero() throws Exception {
		play(1, 316, 196, GameHost.FACE_DOWN);
		// selectedItem becomes non-null once the hero stands on item 1, which brings up the pickup
		// prompt.
		GameHost.hold(GameHost.DOWN, "standing on item 1", () -> GameHost.of(game, "selectedItem") != null);
		GameHost.waitFor("the prompt", () -> "按5键拾取".equals(GameHost.of(game, "floatingText")));
		GameHost.tap('5', "the message", () -> GameHost.state() == 2);
		assertEquals("得到了玛瑙钥匙", GameHost.of(game, "message"));
		assertTrue(GameHost.holds(1));
		// Slot 9 of the state array records the pickup, and the room lookup below no longer finds
		// the item.
		assertEquals(1, GameHost.gameState()[9]);
		assertNull("taken from the room", GameHost.mob(2, 9));
	}

	@Test
	public void b_doorsShowTheirTextAndOpenWithTheirKey() throws Exception {
		play(2, 160, 100, GameHost.FACE_UP);
		GameHost.hold(GameHost.UP, "the door", () -> GameHost.of(game, "interactTarget") != null);
		assertEquals("stopped by the door", 70, GameHost.heroY());
		GameHost.tap('5', "the door's text", () -> GameHost.state() == 4);
		assertEquals("这扇门已经坏了，门锁上只有一个六角型的缺口。", ((String[][]) GameHost.of(game, "dialogLines"))[0][0]);
		assertFalse("no key, no question", (Boolean) GameHost.of(game, "awaitingChoice"));
		readDialog();
		// readDialog can return with the dialog already closed, so fire is tapped only if it is
		// still open.
		if (GameHost.state() == 4) {
			GameHost.tap(GameHost.FIRE, "play", () -> GameHost.state() == 1);
		}

		// Holding item 7 makes the door ask a question; the first pass answers with right soft and
		// the second with left soft.
		GameHost.give(7);
		for (int answer : new int[] { GameHost.RIGHT_SOFT, GameHost.LEFT_SOFT }) {
			GameHost.tap('5', "the door's text", () -> GameHost.state() == 4);
			assertEquals("要使用摇把吗？", ((String[][]) GameHost.of(game, "dialogLines"))[1][0]);
			readDialog();
			GameHost.tap(answer, "the answer", () -> GameHost.state() != 4);
			// Right soft leaves the door shut and still found; the left soft pass uses the item
			// and moves the hero on.
			if (answer == GameHost.RIGHT_SOFT) {
				assertEquals("no leaves it shut", 1, GameHost.state());
				assertNotNull(GameHost.mob(1, 1));
			}
		}
		assertEquals("使用了摇把", GameHost.of(game, "message"));
		// Slot 1 of the state array stays set, so the door does not come back; the hero then
		// arrives in room 4 at 160,304.
		assertEquals("the door is gone for good", 1, GameHost.gameState()[1]);
		GameHost.waitFor("the room behind the door", () -> GameHost.room() == 4);
		assertEquals(160, GameHost.heroX());
		assertEquals(304, GameHost.heroY());

		// Rows at y 136, 152, 168 and 184 are cells 8 to 11; starting each at x 296 and walking
		// right must stop short of 320 on all four rows.
		for (int y = 136; y <= 184; y += 16) {
			play(7, 296, y, GameHost.FACE_RIGHT);
			walkUntilStopped(GameHost.RIGHT);
			assertTrue("door 3 keeps the hero west of the wall on row " + y / 16, GameHost.heroX() < 320);
		}
		// From the last row the loop left, item 2 plus a left soft answer sets slot 3, and the
		// hero can then pass x 344.
		GameHost.give(2);
		GameHost.tap('5', "door 3's text", () -> GameHost.state() == 4);
		readDialog();
		GameHost.tap(GameHost.LEFT_SOFT, "the answer", () -> GameHost.state() != 4);
		assertEquals(1, GameHost.gameState()[3]);
		GameHost.waitFor("play", () -> GameHost.state() == 1);
		GameHost.hold(GameHost.RIGHT, "through door 3", () -> GameHost.heroX() > 344);
	}

	/** Holds a key until the hero has not moved for ten frames. */
	private static void walkUntilStopped(int key) {
		// Holds the last x, y and the frame they changed; -1 forces the first poll to record. With
		// no movement since frame 100, the hold ends at frame 111, because 111 - 100 > 10.
		int[] last = { -1, -1, 0 };
		GameHost.hold(key, "the hero to stop", () -> {
			int frame = GameHost.frames();
			if (GameHost.heroX() != last[0] || GameHost.heroY() != last[1]) {
				last[0] = GameHost.heroX();
				last[1] = GameHost.heroY();
				last[2] = frame;
			}
			return frame - last[2] > 10;
		});
	}

	@Test
	public void c_savePointSavesIntoASlot() throws Exception {
		play(1, 280, 180, GameHost.FACE_DOWN);
		// focusObject is set once the hero is next to the save point, which brings up the save
		// prompt.
		GameHost.hold(GameHost.DOWN, "the save point", () -> GameHost.of(game, "focusObject") != null);
		GameHost.waitFor("the prompt", () -> "按5键保存".equals(GameHost.of(game, "floatingText")));
		GameHost.tap('5', "the save menu", () -> "SaveMenu".equals(GameHost.screenName()));
		Object menu = GameHost.screen();
		assertTrue((Boolean) GameHost.of(menu, "saveMode"));
		// flags[0] and dates[0] are read after saving, so the checks rely on these arrays showing
		// the new save.
		byte[] flags = (byte[]) GameHost.get("GameMidlet", "slotRooms");
		String[] dates = (String[]) GameHost.get("GameMidlet", "recordDates");

		// Slot 0 is still empty, so fire saves at once and goes straight to state 2 with no
		// question.
		GameHost.tap(GameHost.FIRE, "saved at once", () -> GameHost.num(menu, "state") == 2);
		assertEquals("保存成功。", GameHost.of(menu, "message"));
		assertEquals("最开始的房间", ((String[]) GameHost.get("GameConfig", "roomNames"))[flags[0]]);
		assertTrue(java.util.Arrays.toString(dates) + java.util.Arrays.toString((String[]) GameHost.get("GameMidlet", "recordDates")) + GameHost.of(menu, "cursor"), dates[0].contains("月") && dates[0].contains(":"));
		GameHost.tap(GameHost.FIRE, "the slots", () -> GameHost.num(menu, "state") == 0);

		// Slot 0 now holds a save, so fire asks in state 1; right soft goes back to the slots, and
		// left soft confirms and saves.
		GameHost.tap(GameHost.FIRE, "真的要覆盖记录吗？", () -> GameHost.num(menu, "state") == 1);
		GameHost.tap(GameHost.RIGHT_SOFT, "not overwritten", () -> GameHost.num(menu, "state") == 0);
		GameHost.tap(GameHost.FIRE, "真的要覆盖记录吗？", () -> GameHost.num(menu, "state") == 1);
		GameHost.tap(GameHost.LEFT_SOFT, "overwritten", () -> GameHost.num(menu, "state") == 2);
		GameHost.tap(GameHost.FIRE, "the slots", () -> GameHost.num(menu, "state") == 0);
		GameHost.tap(GameHost.RIGHT_SOFT, "play", () -> GameHost.screen() == game);
	}

	@Test
	public void d_loadFromTheTitleBringsTheSaveBack() throws Exception {
		// Position, facing and energy are taken from where c saved; moving and changing slot 30
		// makes the load prove it restores both.
		int x = GameHost.heroX(), y = GameHost.heroY(), facing = GameHost.facing();
		int energyThen = (Integer) GameHost.get("GameMidlet", "energy");
		GameHost.hold(GameHost.LEFT, "a step away", () -> GameHost.heroX() < x - 8);
		GameHost.gameState()[30] = 1;
		GameHost.tap(GameHost.LEFT_SOFT, "the in-game menu", () -> "MenuScreen2".equals(GameHost.screenName()));
		Object inGame = GameHost.screen();
		// Entry 5 of the in-game menu leads back to the title.
		while (GameHost.num(inGame, "selectedIndex") < 5) {
			GameHost.tap(GameHost.DOWN);
		}
		GameHost.tap(GameHost.FIRE, "the title", () -> "MenuScreen".equals(GameHost.screenName()));
		// State 2 is the main menu, as StartTest checks, and entry 0 opens the save menu for
		// loading.
		GameHost.waitFor("the main menu", () -> GameHost.state() == 2);
		GameHost.choose(0);
		Object load = GameHost.screen();
		assertEquals("SaveMenu", load.getClass().getName());
		assertEquals("the press that opened it does not load", 0, GameHost.num(load, "state"));
		GameHost.tap(GameHost.FIRE, "the saved game", () -> "GameCanvas".equals(GameHost.screenName()));
		game = GameHost.screen();
		assertEquals(1, GameHost.room());
		assertEquals(x, GameHost.heroX());
		assertEquals(y, GameHost.heroY());
		assertEquals(facing, GameHost.facing());
		// Energy keeps draining, so it only has to be at or below the saved value and less than
		// 200 under it.
		assertTrue("health as saved", energyThen - GameHost.energy() < 200 && GameHost.energy() <= energyThen);
		assertEquals("flags as saved", 0, GameHost.gameState()[30]);
		assertTrue(GameHost.holds(1) && GameHost.holds(10));
		assertNull("a taken item stays gone", GameHost.mob(2, 9));
		// Loading must leave the record store closed.
		assertFalse("the load closed the store", (Boolean) GameHost.call(GameHost.store(), "isOpen"));
	}

	@Test
	public void e_inGameMenuEntries() throws Exception {
		GameHost.waitFor("play", () -> GameHost.state() == 1);
		GameHost.tap(GameHost.LEFT_SOFT, "the in-game menu", () -> "MenuScreen2".equals(GameHost.screenName()));
		Object menu = GameHost.screen();
		Object bgm = GameHost.of(game, "bgm");
		// 400 is the MIDP Player STARTED state, so any other state means the music is not playing.
		assertTrue("music is off", (Integer) GameHost.call(GameHost.of(bgm, "player"), "getState") != 400);
		GameHost.tap(GameHost.DOWN);
		// The tap reaches the menu itself: the screen stays the same and the selection moves to 1.
		assertSame("the press that opened it picks nothing", menu, GameHost.screen());
		assertEquals(1, GameHost.num(menu, "selectedIndex"));
		String[] opens = { "BatteryScreen", "MapScreen", "OptionsScreen", "HelpScreen" };
		// Fire on entries 1 to 4 opens their screens, and right soft returns to the same menu
		// object; on entry 3, holding left turns music on.
		for (int entry = 1; entry <= 4; entry++) {
			final int index = entry;
			while (GameHost.num(menu, "selectedIndex") < index) {
				GameHost.tap(GameHost.DOWN);
			}
			GameHost.tap(GameHost.FIRE, opens[entry - 1], () -> GameHost.screenName().equals(opens[index - 1]));
			if (entry == 3) {
				GameHost.hold(GameHost.LEFT, "music on", () -> GameHost.flag("GameConfig", "musicOn"));
			}
			GameHost.tap(GameHost.RIGHT_SOFT, "the menu again", () -> GameHost.screen() == menu);
		}
		// The host's MIDI player reports no "started" event, so the player's own state tells.
		GameHost.waitFor("the music the option turned on", () -> (Integer) GameHost.call(GameHost.of(bgm, "player"), "getState") == 400);
		// Moves back to entry 0, where fire resumes the same game.
		while (GameHost.num(menu, "selectedIndex") > 0) {
			GameHost.tap(GameHost.UP);
		}
		GameHost.tap(GameHost.FIRE, "play", () -> GameHost.screen() == game);
	}

	@Test
	public void f_inventoryShowsItemsTheScrollAndSwapsBatteries() throws Exception {
		GameHost.give(9);
		GameHost.tap('#', "the inventory", () -> "BatteryScreen".equals(GameHost.screenName()));
		Object inventory = GameHost.screen();
		Object list = GameHost.of(inventory, "inventory");
		// Item 9 added above makes the five rows: battery, three keys and the scroll.
		assertEquals("battery, three keys, scroll", 5, GameHost.call(list, "size"));

		select(list, 1);
		GameHost.tap(GameHost.FIRE, "its text", () -> GameHost.num(inventory, "state") == 1);
		assertEquals(((String) GameHost.of(((Object[]) GameHost.get("ItemCatalog", "items"))[1], "text")),
				((String[]) GameHost.of(GameHost.of(inventory, "dialog"), "paragraphs"))[0]);
		while (GameHost.num(inventory, "state") == 1) {
			GameHost.tap(GameHost.FIRE);
		}

		select(list, 9);
		GameHost.tap(GameHost.FIRE, "the pattern", () -> GameHost.num(inventory, "state") == 2);
		// The pattern draws the 22 low bits of switchCode. Bit b's cell is at 48+41+x+5, 48+4+y+5
		// using offset 21-b, so bit 0 uses the last offset; a set bit paints black and a clear bit
		// white.
		int seed = (Integer) GameHost.get("GameMidlet", "switchCode");
		short[] xs = (short[]) GameHost.get("BatteryScreen", "xOffsets");
		short[] ys = (short[]) GameHost.get("BatteryScreen", "yOffsets");
		// Waits until the first cell is no longer 0x999999, so the checks read a painted pattern.
		GameHost.waitFor("the pattern painted", () -> GameHost.pixel(48 + 41 + xs[0] + 5, 48 + 4 + ys[0] + 5) != 0x999999);
		for (int bit = 0; bit < 22; bit++) {
			int colour = GameHost.pixel(48 + 41 + xs[21 - bit] + 5, 48 + 4 + ys[21 - bit] + 5);
			assertEquals("cell of bit " + bit, (seed & (1 << bit)) != 0 ? 0 : 0xFFFFFF, colour);
		}
		while (GameHost.num(inventory, "state") == 2) {
			GameHost.tap(GameHost.FIRE);
		}

		select(list, 10);
		int inUse = GameHost.battery(), spare = (Integer) GameHost.get("GameMidlet", "spareBattery");
		GameHost.tap(GameHost.FIRE, "change batteries?", () -> GameHost.num(inventory, "state") == 3);
		GameHost.readText(GameHost.of(inventory, "dialog"));
		// Left soft swaps the battery in use with the spare, which the two asserts check both
		// ways.
		GameHost.tap(GameHost.LEFT_SOFT, "swapped", () -> GameHost.num(inventory, "state") == 0);
		assertEquals(spare, GameHost.battery());
		assertEquals(inUse, GameHost.get("GameMidlet", "spareBattery"));

		GameHost.set(GameHost.type("GameMidlet"), "spareBattery", 1500);
		GameHost.tap(GameHost.FIRE, "a spare nearly empty", () -> GameHost.num(inventory, "state") == 3);
		// 1500 of 20000 is 7.5%, shown as 7%.
		assertEquals("1500 of 20000", "电量：7%", ((String[]) GameHost.of(GameHost.of(inventory, "dialog"), "paragraphs"))[1]);
		GameHost.readText(GameHost.of(inventory, "dialog"));
		GameHost.tap(GameHost.RIGHT_SOFT, "kept", () -> GameHost.num(inventory, "state") == 0);

		// Four more items make nine rows, and selecting item 6 on the ninth row scrolls the list
		// by one.
		for (int item = 3; item <= 6; item++) {
			GameHost.give(item);
		}
		select(list, 6);
		assertEquals("the ninth row scrolls the list", 1, GameHost.num(list, "scrollOffset"));
		GameHost.tap('#', "play", () -> GameHost.screen() == game);
		GameHost.tap('#', "the inventory again", () -> "BatteryScreen".equals(GameHost.screenName()));
		// Closing with # and reopening resets scrollOffset to 0.
		assertEquals("opens on the first row, shown", 0, GameHost.num(list, "scrollOffset"));
		GameHost.tap('#', "play", () -> GameHost.screen() == game);
	}

	@Test
	public void g_mapShowsTheRoomsAndScrollsWithinItsBounds() {
		GameHost.tap('*', "the map", () -> "MapScreen".equals(GameHost.screenName()));
		Object map = GameHost.screen();
		assertEquals("the current room", 0, GameHost.num(map, "selected"));
		boolean[] unlocked = (boolean[]) GameHost.get("GameMidlet", "unlocked");
		assertTrue("visited rooms", unlocked[0] && unlocked[1] && unlocked[3]);
		// Right and up are held to the scroll bounds 157 and 83; right is then held past frame 40
		// to show scrollX stays at 157.
		GameHost.hold(GameHost.RIGHT, "the right bound", () -> GameHost.num(map, "scrollX") == 157);
		GameHost.hold(GameHost.UP, "the top bound", () -> GameHost.num(map, "scrollY") == 83);
		GameHost.hold(GameHost.RIGHT, "more right", () -> GameHost.num(map, "frame") > 40);
		assertEquals(157, GameHost.num(map, "scrollX"));
		GameHost.tap('*', "play", () -> GameHost.screen() == game);
	}

	@Test
	public void h_pauseStopsTheDrain() throws Exception {
		for (int resume : new int[] { GameHost.RIGHT_SOFT, '*' }) {
			// Right soft pauses into state 5; over 300 ms neither battery nor energy may change,
			// and play resumes once with right soft and once with star.
			GameHost.tap(GameHost.RIGHT_SOFT, "游戏暂停", () -> GameHost.state() == 5);
			int battery = GameHost.battery(), energy = GameHost.energy();
			Thread.sleep(300);
			assertEquals(battery, GameHost.battery());
			assertEquals(energy, GameHost.energy());
			GameHost.tap(resume, "play", () -> GameHost.state() == 1);
		}
		assertSame(game, GameHost.screen());
	}
}
