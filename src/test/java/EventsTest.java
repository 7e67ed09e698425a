/*
 * Drives the game's events through play in one emulator session that newGame opens once. Tests run
 * in name order and share its items, gameState and battery, so f_ first clears gameState entries
 * 26 and 27 that e_ set. Each test starts with play, which puts the hero in a room at a pixel
 * position and facing, shows a fresh canvas screen and keeps it in game. Checks read the game's
 * fields by reflection through GameHost, turn dialog pages with playThrough, and cross the switch
 * grid with walk and step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's events: hazards, battery, game over, switches, story zones, final room, timed room, ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {
	/**
	 * The screen that the latest play opened, or that a load opened in c_; dialog and playThrough
	 * read it.
	 */
	private static Object game;

	@BeforeClass
	public static void newGame() {
		// Runs once for the class, so every test plays on in the same game rather than a fresh
		// one.
		GameHost.newGame();
	}

	private static void play(int room, int x, int y, int facing) throws Exception {
		game = GameHost.play(room, x, y, facing);
		// Waiting for the new screen to be shown and out of state 0 keeps a test from pressing
		// keys before that screen has moved on.
		GameHost.waitFor("room " + room, () -> GameHost.screen() == game && GameHost.state() != 0);
	}

	private static String[][] dialog() {
		// Tests compare element [0][0], the first line of the dialog now shown.
		return (String[][]) GameHost.of(game, "dialogLines");
	}

	/** Turns the pages of dialogs and scenes with fire until play or a message; returns each first line shown. */
	private static List<String> playThrough() {
		List<String> pages = new ArrayList<String>();
		// Loops while this screen stays shown with a state above 2. It ends on play (1) or a
		// message (2), which c_ and e_ then check, or when another screen takes over.
		for (Object screen; (screen = GameHost.screen()) == game && GameHost.num(screen, "state") > 2;) {
			String[] text = (String[]) GameHost.of(GameHost.of(game, "textBox"), "paragraphs");
			int state = GameHost.num(screen, "state");
			// Only states 3 and 4 with text are paged; other states above 2 are left to pass by
			// themselves.
			if (text != null && (state == 3 || state == 4)) {
				// A page stays up over many polls, so each first line is kept once, and a later
				// page starting with the same line is not added again.
				if (!pages.contains(text[0])) {
					pages.add(text[0]);
				}
				// tap holds fire until the game has read it, so each turn of the loop turns at
				// most one page.
				GameHost.tap(GameHost.FIRE);
			}
			Thread.yield();
		}
		return pages;
	}

	@Test
	public void a_hazardsShockOnceACooldownAndTimedOnesOnlyInPhase() throws Exception {
		// Facing down in room 16, the hero walks onto spikes. Energy is 1000 a point, so the wait
		// ends on a loss of 5000, and the bound below 5100 rules out a second shock in that time.
		play(16, 40, 136, GameHost.FACE_DOWN);
		int before = GameHost.energy();
		GameHost.hold(GameHost.DOWN, "a shock from the spikes", () -> GameHost.energy() <= before - 5000);
		int shock = GameHost.frames(), after = GameHost.energy();
		assertTrue("5 health", before - after < 5100);
		GameHost.waitFor("the red flash", () -> GameHost.pixel(88, 150) == 0xFF0000);
		GameHost.waitFor("another shock while standing on them", () -> GameHost.energy() <= after - 5000);
		// Frame counts are taken when each shock is seen, so at least 15 frames between them shows
		// the cooldown held the second one back.
		assertTrue("not before the cooldown ran out", GameHost.frames() - shock >= 15);

		play(14, 252, 56, GameHost.FACE_RIGHT);
		Class<?> mob = GameHost.type("Mob");
		// With Mob's static tick set to 15, the test expects the trap to be out of phase when the
		// hero arrives: almost no loss on arrival, then a full shock once isInPhase holds.
		GameHost.set(mob, "tick", 15);
		int steady = GameHost.energy();
		GameHost.hold(GameHost.RIGHT, "the timed trap", () -> GameHost.heroX() >= 276);
		// focusObject is the object the hero stands on; kind 3 is a hazard.
		Object trap = GameHost.of(game, "focusObject");
		assertEquals("standing on the trap", 3, GameHost.num(trap, "kind"));
		assertTrue("no shock out of phase", steady - GameHost.energy() < 100);
		GameHost.waitFor("a shock in phase", () -> GameHost.energy() <= steady - 5000);
		assertTrue((Boolean) GameHost.call(trap, "isInPhase"));
	}

	@Test
	public void b_lowBatteryWarnsOnceBlinksAndANewBatteryRefillsIt() throws Exception {
		play(1, 280, 120, GameHost.FACE_RIGHT);
		GameHost.set(GameHost.type("GameMidlet"), "battery", 2010);
		GameHost.waitFor("the warning", () -> GameHost.state() == 4);
		assertEquals("电池快要没电了。", dialog()[0][0]);
		playThrough();
		// The warning leaves gameState[22] at 1. After the icon has blinked on and off, play is
		// back in state 1, so no second warning came.
		assertEquals(1, GameHost.gameState()[22]);
		GameHost.waitFor("the icon shown", () -> GameHost.pixel(160, 10) == 0xC8C8C8);
		GameHost.waitFor("the icon blinked off", () -> GameHost.pixel(160, 10) != 0xC8C8C8);
		assertEquals("the warning comes once", 1, GameHost.state());

		// '#' opens the inventory with item 10 selected. Fire asks to change batteries (state 3),
		// readText pages that question to its end, and a second fire confirms, back to state 0.
		GameHost.tap('#', "the inventory", () -> "BatteryScreen".equals(GameHost.screenName()));
		Object inventory = GameHost.screen();
		assertEquals(10, (byte) (Byte) GameHost.call(GameHost.of(inventory, "inventory"), "currentItemId"));
		GameHost.tap(GameHost.FIRE, "change batteries?", () -> GameHost.num(inventory, "state") == 3);
		GameHost.readText(GameHost.of(inventory, "dialog"));
		GameHost.tap(GameHost.FIRE, "changed", () -> GameHost.num(inventory, "state") == 0);
		// The battery in use holds 20000 after the swap, which the message reads as the spare
		// having been full.
		assertEquals("the spare was full", 20000, GameHost.battery());
		GameHost.tap('#', "play", () -> GameHost.screen() == game);
	}

	@Test
	public void c_gameOverAtNoBatteryOrHealthLeadsToTheLoadMenu() throws Exception {
		// Walks down to the save point, saves with '5' and fire, then returns to play with the
		// right soft key. The hero's position and energy at that point are what each load below
		// must bring back.
		play(1, 280, 180, GameHost.FACE_DOWN);
		GameHost.hold(GameHost.DOWN, "the save point", () -> GameHost.of(game, "focusObject") != null);
		GameHost.tap('5', "the save menu", () -> "SaveMenu".equals(GameHost.screenName()));
		Object save = GameHost.screen();
		GameHost.tap(GameHost.FIRE, "saved", () -> GameHost.num(save, "state") == 2);
		GameHost.tap(GameHost.FIRE, "the slots", () -> GameHost.num(save, "state") == 0);
		GameHost.tap(GameHost.RIGHT_SOFT, "play", () -> GameHost.screen() == game);
		int x = GameHost.heroX(), y = GameHost.heroY(), savedEnergy = GameHost.energy();

		// Pairs of a GameMidlet field and the message expected when it drops to -1: battery first,
		// then energy. Each pass ends on a loaded game, so the second cause starts from the save.
		String[] causes = { "battery", "手电筒没电了。", "energy", "没有体力了。" };
		for (int i = 0; i < causes.length; i += 2) {
			GameHost.set(GameHost.type("GameMidlet"), causes[i], -1);
			GameHost.waitFor("the message", () -> GameHost.state() == 2);
			assertEquals(causes[i + 1], GameHost.of(game, "message"));
			GameHost.waitFor("the failure sequence", () -> GameHost.state() == 7);
			GameHost.waitFor("游戏失败", () -> GameHost.frames() > 13);
			// Left leads from the failure sequence to the load menu in load mode. Fire then loads
			// the slot under its cursor, which the test expects to hold the save made above.
			GameHost.tap(GameHost.LEFT, "the load menu", () -> "SaveMenu".equals(GameHost.screenName()));
			Object load = GameHost.screen();
			assertEquals(false, GameHost.of(load, "saveMode"));
			GameHost.tap(GameHost.FIRE, "the saved game", () -> "GameCanvas".equals(GameHost.screenName()));
			// A load builds a new GameCanvas screen, so game is swapped here for the message check
			// in the next pass to read the screen now shown.
			game = GameHost.screen();
			GameHost.waitFor("play", () -> GameHost.state() == 1);
			assertEquals(1, GameHost.room());
			assertEquals(x, GameHost.heroX());
			assertEquals(y, GameHost.heroY());
			// Energy is compared to within 200, a fifth of a point, rather than exactly.
			assertTrue("health as saved", savedEnergy - GameHost.energy() < 200);
		}
	}

	@Test
	public void d_switchesOpenTheDoorWhenTheyMatchTheSeed() throws Exception {
		play(15, 88, 88, GameHost.FACE_RIGHT);
		Class<?> midlet = GameHost.type("GameMidlet");
		List<Object> switches = new ArrayList<Object>();
		for (Object o : GameHost.objects(GameHost.world())) {
			if (o.getClass().getName().equals("Mob") && GameHost.num(o, "kind") == 6) {
				switches.add(o);
			}
		}
		assertEquals(22, switches.size());
		// switchBits holds the switches' combined state, and the door opens when it equals seed.
		int seed = (Integer) GameHost.get("GameMidlet", "switchCode");

		// Hints: after more than 50 presses, once, and by whether the scroll is held.
		Object first = null;
		for (Object s : switches) {
			// Mob coordinates are fixed point with 10 fraction bits, so >> 10 gives pixels. y 104
			// is the switch row just below corridor 88. A switch whose bit is not the whole seed
			// cannot open the door during the hint checks, and the last such switch in the list is
			// kept.
			if (GameHost.num(s, "y") >> 10 == 104 && GameHost.num(s, "switchBit") != seed) {
				first = s;
			}
		}
		// With the counter at 50, the next press is the one that passes 50.
		GameHost.set(GameHost.type("GameConfig"), "tickCounter", (short) 50);
		step(first, 88);
		GameHost.waitFor("the hint", () -> GameHost.state() == 4);
		assertEquals("真是复杂的机关。不如先折返回去找找线索吧。", dialog()[0][0]);
		playThrough();
		step(first, 88);
		assertEquals("the hint comes once", 1, GameHost.state());
		// Clearing gameState[20] lets a hint come again, and holding item 9 changes which hint is
		// shown.
		GameHost.gameState()[20] = 0;
		GameHost.give(9);
		step(first, 88);
		GameHost.waitFor("the hint", () -> GameHost.state() == 4);
		assertEquals("这机关是不是和刚才捡到的卷轴有所关联？", dialog()[0][0]);
		playThrough();
		// Three presses of one switch leave switchBits equal to that switch's bit, as toggling
		// from 0 would.
		assertEquals(GameHost.num(first, "switchBit"), GameHost.get("GameMidlet", "switchBits"));

		// Corridors run at y 88, 120, 152, 184 and 216, with switches 16 pixels below them at x 72
		// to 232 in steps of 32. bits is recomputed before each switch, so a switch is pressed
		// only while its bit still differs from the seed. For example, switchBits 0b0101 and seed
		// 0b0110 give bits 0b0011, so only switches with bit 0 or 1 are pressed.
		for (int row = 0; row < 5; row++) {
			int corridor = 88 + 32 * row;
			for (int x = 72; x <= 232; x += 32) {
				for (Object s : switches) {
					int bits = (Integer) GameHost.get("GameMidlet", "switchBits") ^ seed;
					if (GameHost.num(s, "y") >> 10 == corridor + 16 && GameHost.num(s, "x") >> 10 == x
							&& (GameHost.num(s, "switchBit") & bits) != 0) {
						step(s, corridor);
					}
				}
			}
			// Checked after each row, so later rows are left alone once the code matches.
			if (GameHost.get("GameMidlet", "switchBits").equals(seed)) {
				break;
			}
			if (row < 4) {
				// Back to x 88 on this corridor, then down 32 pixels to the next one.
				walk(88, corridor);
				walk(88, corridor + 32);
			}
		}
		GameHost.waitFor("听到了开门的声音。", () -> GameHost.state() == 4);
		assertEquals("听到了开门的声音。", dialog()[0][0]);
		assertEquals(seed, GameHost.get("GameMidlet", "switchBits"));
		assertEquals(1, GameHost.gameState()[21]);
		// The door is the kind 1 mob with stateIndex 21, matching gameState[21]. Both it and the
		// world's puzzleDoor are gone once it opens.
		assertNull("the door is gone", GameHost.mob(1, 21));
		assertNull(GameHost.of(GameHost.world(), "puzzleDoor"));
		playThrough();
	}

	/** Walks up or down to a row first, then along it. */
	private static void walk(int x, int y) {
		// Moving vertically first takes the hero from a switch back up to its corridor before
		// going along it, which step relies on after each switch.
		if (GameHost.heroY() != y) {
			GameHost.hold(GameHost.heroY() < y ? GameHost.DOWN : GameHost.UP, "y " + y, () -> GameHost.heroY() == y);
		}
		if (GameHost.heroX() != x) {
			GameHost.hold(GameHost.heroX() < x ? GameHost.RIGHT : GameHost.LEFT, "x " + x, () -> GameHost.heroX() == x);
		}
	}

	/** Walks along the corridor above a switch and steps down onto it. */
	private static void step(Object button, int corridor) {
		walk(GameHost.num(button, "x") >> 10, corridor);
		int frame = GameHost.num(button, "frame");
		// One press adds 3 to the frame modulo 6, for example 1 to 4 and 4 back to 1. Holding
		// stops at the first change, so one hold is one press.
		GameHost.hold(GameHost.DOWN, "the switch to flip", () -> GameHost.num(button, "frame") != frame);
		assertEquals((frame + 3) % 6, GameHost.num(button, "frame"));
	}

	@Test
	public void e_storyZones() throws Exception {
		// Walking right in room 7 starts the meeting scene (state 3). After it, a message names
		// the item given and the hero holds item 5, and on a second play the kind 4 zone with
		// stateIndex 17 is gone.
		play(7, 440, 184, GameHost.FACE_RIGHT);
		GameHost.hold(GameHost.RIGHT, "the meeting", () -> GameHost.state() == 3);
		assertTrue(playThrough().contains("你是谁？"));
		assertEquals("得到了秘银钥匙", GameHost.of(game, "message"));
		assertTrue(GameHost.holds(5));
		play(7, 440, 184, GameHost.FACE_RIGHT);
		assertNull("only once", GameHost.mob(4, 17));

		// Each row holds a room, x, y, the key to hold, and the gameState index that the warning
		// sets and that is also its kind 4 zone's stateIndex.
		int[][] warnings = { { 14, 312, 180, GameHost.DOWN, 18 }, { 16, 56, 244, GameHost.UP, 19 } };
		String[] texts = { "好可怕的机关……", "这里遍地都是尖刺。" };
		for (int i = 0; i < 2; i++) {
			int[] w = warnings[i];
			// The facing matches the key held, down or up.
			play(w[0], w[1], w[2], w[3] == GameHost.DOWN ? GameHost.FACE_DOWN : GameHost.FACE_UP);
			GameHost.hold(w[3], "the warning", () -> GameHost.state() == 4);
			assertEquals(texts[i], dialog()[0][0]);
			playThrough();
			assertEquals(1, GameHost.gameState()[w[4]]);
			assertNull("only once", GameHost.mob(4, w[4]));
		}

		play(1, 320, 110, GameHost.FACE_UP);
		GameHost.hold(GameHost.UP, "room 1's zone", () -> GameHost.state() == 3);
		assertTrue(playThrough().contains("到达每一个房间，都最好仔细调查一番。先看看这个房间能够找到什么吧！"));
		// After room 1's scene the hero is moved back out of the zone, to y 88 or more.
		assertTrue("walked back", GameHost.heroY() >= 88);

		// Entries 27 and 26 are the ones f_ shows the locked final door and its opening to set.
		// With them set first, the zones in rooms 9 and 12 play the texts checked here.
		GameHost.gameState()[27] = 1;
		play(9, 420, 136, GameHost.FACE_RIGHT);
		GameHost.hold(GameHost.RIGHT, "room 9's zone", () -> GameHost.state() == 3);
		assertTrue(playThrough().contains("我还没有找到钥匙。"));
		assertTrue("walked back", GameHost.heroX() <= 450);

		GameHost.gameState()[26] = 1;
		play(12, 120, 200, GameHost.FACE_UP);
		GameHost.hold(GameHost.UP, "room 12's zone", () -> GameHost.state() == 3);
		assertTrue(playThrough().contains("这里快要塌了，赶快逃出去吧。"));
		assertTrue("walked up", GameHost.heroY() <= 150);
	}

	@Test
	public void f_finalRoomScenes() throws Exception {
		byte[] state = GameHost.gameState();
		// e_ left both entries at 1; clearing them brings back the locked final door.
		state[26] = 0;
		state[27] = 0;
		play(12, 8, 248, GameHost.FACE_RIGHT);
		assertTrue(playThrough().contains("门锁着，我还没有找到钥匙。"));
		// The locked-door scene sends the hero to room 9 at x 452 and sets gameState[27].
		assertEquals("sent back", 9, GameHost.room());
		assertEquals(452, GameHost.heroX());
		assertEquals(1, state[27]);

		String[] opening = { "这次有钥匙了，开门吧。", "钻石钥匙正好能打开这扇门！" };
		for (int i = 0; i < 2; i++) {
			// Pass 0 follows the locked try with gameState[27] still at 1. Pass 1 clears both
			// entries and gives item 8, so each of the two opening texts is reached.
			if (i == 1) {
				state[26] = 0;
				state[27] = 0;
				GameHost.give(8);
			}
			play(12, 8, 248, GameHost.FACE_RIGHT);
			assertTrue(playThrough().contains(opening[i]));
			assertEquals("the final door opened", 1, state[26]);
			assertNull(GameHost.mob(1, 26));
			// Either way the door (kind 1, stateIndex 26) is gone, the screen shakes, and the hero
			// stands at (224, 88).
			assertTrue("shaking", GameHost.flag("GameConfig", "shaking"));
			assertEquals(224, GameHost.heroX());
			assertEquals(88, GameHost.heroY());
		}
	}

	@Test
	public void g_timedRoomCountsDownAtPlaySpeed() throws Exception {
		play(10, 312, 200, GameHost.FACE_LEFT);
		assertEquals(3, GameHost.num(game, "minutesLeft"));
		GameHost.waitFor("the countdown painted", () -> GameHost.pixel(50, 10) == 0xF0F0F0);
		GameHost.waitFor("a second", () -> GameHost.frames() > 40);
		int left, ticks;
		// The frame count and the time left are read in one block synchronized on the screen
		// object, so they match if the game updates the screen under that same lock.
		synchronized (game) {
			ticks = GameHost.frames();
			left = GameHost.num(game, "minutesLeft") * 6000 + GameHost.num(game, "secondsLeft") * 100
					+ GameHost.num(game, "tenthsLeft");
		}
		// The timer starts at 3 minutes, or 18000 hundredths, and loses 5 a frame. After 40 frames
		// about 17800 are left (2:58), and the check allows 10 either way.
		assertTrue("5 hundredths a tick", Math.abs(18000 - left - 5 * ticks) <= 10);
		// Zeroing all three fields runs the time out at once, and play ends with a message (state
		// 2).
		GameHost.set(game, "minutesLeft", 0);
		GameHost.set(game, "secondsLeft", 0);
		GameHost.set(game, "tenthsLeft", 0);
		GameHost.waitFor("时间到了", () -> GameHost.state() == 2);
		assertEquals("时间到了。", GameHost.of(game, "message"));
	}

	@Test
	public void h_endingPlaysItsTextThenTheTitle() throws Exception {
		// Walking up in room 10 from (240, 100) leads to the ending's StoryScreen.
		play(10, 240, 100, GameHost.FACE_UP);
		GameHost.hold(GameHost.UP, "the ending", () -> "StoryScreen".equals(GameHost.screenName()));
		Object ending = GameHost.screen();
		List<String> lines = new ArrayList<String>();
		// Each text the ending shows is kept once, in order, starting with an empty one. The wait
		// ends in phase 2 once its timer passes 21, and it allows 60 seconds rather than the usual
		// 30.
		GameHost.waitFor("完结", () -> {
			String text = (String) GameHost.of(ending, "text");
			if (!lines.contains(text)) {
				lines.add(text);
			}
			return GameHost.num(ending, "phase") == 2 && GameHost.num(ending, "timer") > 21;
		}, 60000);
		assertEquals("[, 终于逃出了城堡。, 天边已经亮了。, 完结]", lines.toString());
		// Fire then leads back to the title.
		GameHost.tap(GameHost.FIRE, "the title", () -> "MenuScreen".equals(GameHost.screenName()));
	}
}
