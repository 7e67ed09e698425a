/*
 * Drives a new game from the title through the emulated game host, and runs its tests in name
 * order so each one continues from the screen the previous one left. The boot reaches the main
 * menu with fire, and the first test taps through the opening story and room 1's intro until
 * normal play begins. The next two walk the hero from there into the door, the wall and an exit,
 * checking positions, the camera and painted pixels. The last test leaves the running game alone
 * and loads every room's map to check that exits pair up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game from the title: the opening, room 1's intro and tutorial, walking, an exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
	@BeforeClass
	public static void boot() {
		// Booting with fire answers the sound prompt the opposite way to StartTest's right soft
		// key, so music ends up on.
		GameHost.bootToMenu(GameHost.FIRE);
		assertTrue("fire turns music on", GameHost.flag("GameConfig", "musicOn"));
	}

	@Test
	public void a_newGamePlaysTheOpeningIntroAndTutorial() {
		GameHost.choose(1);
		GameHost.waitFor("the opening story", () -> "StoryScene".equals(GameHost.screenName()));

		Set<Integer> seen = new HashSet<Integer>();
		// Loops while the screen is still a StoryScene and records each state it samples; a state
		// shorter than one yield could be missed and fail the checks below.
		for (Object scene; (scene = GameHost.screen()).getClass().getName().equals("StoryScene");) {
			int state = GameHost.num(scene, "state");
			seen.add(state);
			// Fire is tapped only in state 3 while the typewriter holds text and nothing shakes;
			// every other state gets no input, so the loop also shows that those states end by
			// themselves.
			if (state == 3 && !(Boolean) GameHost.call(GameHost.of(scene, "typewriter"), "isEmpty")
					&& !GameHost.flag("GameConfig", "shaking")) {
				GameHost.tap(GameHost.FIRE);
			}
			Thread.yield();
		}
		// These checks only prove each state appeared, not the order in which they appeared.
		assertTrue("date card " + seen, seen.contains(4));
		assertTrue("castle view " + seen, seen.contains(5));
		assertTrue("black pause " + seen, seen.contains(6));
		assertTrue("pages " + seen, seen.contains(3));

		GameHost.waitFor("the game", () -> "GameCanvas".equals(GameHost.screenName()));
		// levelIndex is zero-based: room 1 is index 0, and test c expects 15 for room 16.
		assertEquals("room 1", 0, GameHost.num(GameHost.world(), "levelIndex"));
		assertEquals(300, GameHost.heroX());
		assertEquals(168, GameHost.heroY());

		Object game = GameHost.screen();
		assertEquals("the intro plays", 3, GameHost.num(game, "state"));
		boolean tutorial = false;
		// Taps fire whenever the text box holds text and stops at state 1, which PlayTest treats
		// as normal play; tutorial latches true if cutscene step 8 is ever sampled.
		while (GameHost.num(game, "state") != 1) {
			tutorial |= GameHost.num(game, "cutsceneStep") == 8;
			if (!(Boolean) GameHost.call(GameHost.of(game, "textBox"), "isEmpty")) {
				GameHost.tap(GameHost.FIRE);
			}
			Thread.yield();
		}
		assertTrue("the tutorial played", tutorial);
		assertEquals("the intro is not played again", 1, GameHost.gameState()[24]);
		assertEquals(220, GameHost.heroX());
		assertEquals(144, GameHost.heroY());
	}

	@Test
	public void b_walkingTurnsMovesAndStopsAtWallsAndTheDoor() {
		Object game = GameHost.screen();
		assertEquals(GameHost.FACE_RIGHT, GameHost.num(GameHost.hero(), "facing"));
		// The key is pressed by hand because it must stay down across three waits; the finally
		// releases it even when a wait fails, so later tests do not start with it held.
		GameHost.press('4');
		try {
			GameHost.waitFor("the hero to turn left", () -> GameHost.num(GameHost.hero(), "facing") == GameHost.FACE_LEFT);
			assertEquals("turning does not move", 220, GameHost.heroX());
			GameHost.waitFor("a step", () -> GameHost.heroX() < 220);
			// Steps are whole multiples of 4 from 220, and the stop at 214 is 6 pixels away, so
			// the last move at the door is cut short.
			assertEquals("4 pixels a frame", 0, (220 - GameHost.heroX()) % 4);
			GameHost.waitFor("the closed door", () -> GameHost.heroX() == 214);
		} finally {
			GameHost.release('4');
		}
		GameHost.hold(GameHost.UP, "the wall", () -> GameHost.num(GameHost.hero(), "facing") == GameHost.FACE_UP && GameHost.heroY() == 54);
		// Keeps pushing into the wall until the frame counter runs, then the asserts show the
		// position did not change.
		GameHost.hold(GameHost.UP, "the wall to hold", () -> GameHost.num(game, "frameCounter") > 0);
		assertEquals(54, GameHost.heroY());
		assertEquals(214, GameHost.heroX());

		Object camera = GameHost.of(game, "sceneRenderer");
		assertEquals("the camera follows", 214, GameHost.num(camera, "pixelX"));
		// pixelX matches the hero's x, but pixelY stays 104 while the hero is at 54, so the camera
		// is held at the room's top.
		assertEquals("and stops at the room's top", 104, GameHost.num(camera, "pixelY"));

		int battery = (Integer) GameHost.get("GameMidlet", "battery");
		GameHost.waitFor("a painted frame", () -> GameHost.pixel(88, 150) == 0);
		assertEquals("dark outside the flashlight", 0, GameHost.pixel(88, 150));
		assertNotEquals("lit in front of the hero", 0, GameHost.pixel(88, 30));
		assertEquals("full health bar", 0x3BC445, GameHost.pixel(60, 12));
		assertEquals("battery fill", 0x3CDC3C, GameHost.pixel(160, 22));
		// The battery value read before the pixel checks must fall while play runs.
		GameHost.waitFor("the battery to drain", () -> (Integer) GameHost.get("GameMidlet", "battery") < battery);
	}

	@Test
	public void c_anExitLoadsTheRoomAndEntryItLeadsTo() {
		GameHost.hold(GameHost.RIGHT, "room 16", () -> GameHost.num(GameHost.world(), "levelIndex") == 15);
		assertEquals(40, GameHost.heroX());
		assertEquals(312, GameHost.heroY());
		assertEquals(GameHost.FACE_UP, GameHost.num(GameHost.hero(), "facing"));
		// unlocked uses the same zero-based index, so room 16 is slot 15.
		GameHost.waitFor("room 16 unlocked on the map", () -> ((boolean[]) GameHost.get("GameMidlet", "unlocked"))[15]);
	}

	@Test
	public void d_everyExitLeadsToARoomWhoseExitLeadsBack() throws Exception {
		// All three arrays are indexed by exit number: rooms gives the room an exit leads to, and
		// entryX and entryY the pixel where the hero arrives there.
		short[] rooms = (short[]) GameHost.get("ItemTable", "rooms");
		int[] xs = (int[]) GameHost.get("ItemTable", "entryX");
		int[] ys = (int[]) GameHost.get("ItemTable", "entryY");
		int exits = 0;
		for (int room = 1; room <= 16; room++) {
			Object map = room(room);
			short[][] cells = (short[][]) GameHost.of(map, "tileFlags");
			for (int y = 0; y < cells.length; y++) {
				for (int x = 0; x < cells[y].length; x++) {
					// tileAttribute values 1 to 34 mark exit cells and name their ItemTable entry;
					// any other value is skipped.
					int entry = (Byte) GameHost.call(map, "tileAttribute", x, y);
					if (entry < 1 || entry > 34) {
						continue;
					}
					exits++;
					int target = rooms[entry];
					// Dividing the arrival pixel by 16 gives its cell, so 40,312 is cell 2,19;
					// that cell in the target room must be an exit back to this room.
					int back = (Byte) GameHost.call(room(target), "tileAttribute", xs[entry] / 16, ys[entry] / 16);
					assertTrue("room " + room + " exit " + entry + " to room " + target + " arrives on exit " + back,
							back >= 1 && back <= 34 && rooms[back] == room);
				}
			}
		}
		// There are 34 entry numbers but 35 exit cells, so exactly one entry number occurs on two
		// cells.
		assertEquals("one exit cell per ItemTable entry, and room 12's second", 35, exits);
	}

	/**
	 * Builds a LevelLoader through its int constructor, with the one-based room number the loop
	 * uses.
	 */
	private static Object room(int index) throws Exception {
		return GameHost.type("LevelLoader").getConstructor(int.class).newInstance(index);
	}
}
