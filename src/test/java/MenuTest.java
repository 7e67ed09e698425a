/*
 * Checks the title's main-menu entries in name order, on one game booted with the left soft key so
 * music starts on. Each test except the last leaves the title back in its main-menu state, 2, so
 * the next test can choose an entry. e_ ends the game, so it must sort last. The entries used are
 * 0 load, 2 options, 3 help, 4 about, 5 more games and 6 quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title's main-menu entries; the last one leaves the game from the closing page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void boot() {
		GameHost.bootToMenu(GameHost.LEFT_SOFT);
		assertTrue("the left soft key turns music on", GameHost.flag("GameConfig", "musicOn"));
	}

	private static int state(Object screen) {
		return GameHost.num(screen, "state");
	}

	@Test
	public void a_loadMenuShowsThreeEmptySlots() {
		GameHost.choose(0);
		Object load = GameHost.screen();
		assertEquals("SaveMenu", load.getClass().getName());
		assertFalse((Boolean) GameHost.of(load, "saveMode"));
		assertEquals(3, GameHost.num(load, "slotCount"));
		// A negative slotRooms entry marks an empty slot, so all three slots start empty on a new
		// boot.
		for (byte flag : (byte[]) GameHost.get("GameMidlet", "slotRooms")) {
			assertTrue("无记录", flag < 0);
		}
		// Three presses of down from slot 0 stop at slot 2, and up then moves back one, so the
		// cursor does not wrap.
		GameHost.tap(GameHost.DOWN);
		GameHost.tap(GameHost.DOWN);
		GameHost.tap(GameHost.DOWN);
		assertEquals("stops at the last slot", 2, GameHost.num(load, "cursor"));
		GameHost.tap(GameHost.UP);
		assertEquals(1, GameHost.num(load, "cursor"));
		// Fire on an empty slot leaves the load menu in state 0, on the slot list.
		GameHost.tap(GameHost.FIRE);
		assertEquals("an empty slot does not load", 0, state(load));
		GameHost.hold(GameHost.RIGHT_SOFT, "the title", () -> "MenuScreen".equals(GameHost.screenName()));
		GameHost.waitFor("the main menu", () -> state(GameHost.screen()) == 2);
		GameHost.choose(0);
		// store reads the host's in-memory record store, whose record count stays at 4 after the
		// load menu opens a second time.
		assertEquals("a second look adds no records", 4, ((java.util.Map<?, ?>) GameHost.of(GameHost.store(), "records")).size());
		GameHost.hold(GameHost.RIGHT_SOFT, "the title", () -> "MenuScreen".equals(GameHost.screenName()));
		GameHost.waitFor("the main menu", () -> state(GameHost.screen()) == 2);
	}

	@Test
	public void b_optionsSetTheSoundAndReturn() {
		Object menu = GameHost.screen();
		GameHost.choose(2);
		Object options = GameHost.screen();
		assertEquals("OptionsScreen", options.getClass().getName());
		// Music is on from boot, so the options screen opens on selection 0. Right and left each
		// move the selection and set musicOn to match.
		assertEquals("opens on the current setting: on", 0, GameHost.num(options, "selected"));
		GameHost.hold(GameHost.RIGHT, "music off", () -> !GameHost.flag("GameConfig", "musicOn"));
		assertEquals(1, GameHost.num(options, "selected"));
		GameHost.hold(GameHost.LEFT, "music on", () -> GameHost.flag("GameConfig", "musicOn"));
		assertEquals(0, GameHost.num(options, "selected"));
		GameHost.hold(GameHost.RIGHT_SOFT, "the menu again", () -> GameHost.screen() == menu);
	}

	@Test
	public void c_helpAndAboutScrollWithinTheirText() throws Exception {
		String[] firsts = { "【操作说明】", "【关于】" };
		for (int mode = 0; mode < 2; mode++) {
			Object menu = GameHost.screen();
			GameHost.choose(3 + mode);
			Object help = GameHost.screen();
			assertEquals("HelpScreen", help.getClass().getName());
			String[] paragraphs = (String[]) GameHost.of(GameHost.of(help, "textBox"), "paragraphs");
			assertEquals(firsts[mode], paragraphs[0]);
			assertFalse("the line break ending the file is no paragraph", paragraphs[paragraphs.length - 1].contains("\uffff"));
			int max = GameHost.num(help, "maxScroll");
			assertTrue("the text is longer than the view", max > 0);
			// Down is held for another 300 ms past the end, and scrollPos may overshoot maxScroll
			// by less than 6 before it stops. Up does the same at the top, staying above -6.
			GameHost.press(GameHost.DOWN);
			GameHost.waitFor("the end of the text", () -> GameHost.num(help, "scrollPos") >= max);
			Thread.sleep(300);
			GameHost.release(GameHost.DOWN);
			assertTrue("stops at the end", GameHost.num(help, "scrollPos") < max + 6);
			GameHost.press(GameHost.UP);
			GameHost.waitFor("the top of the text", () -> GameHost.num(help, "scrollPos") <= 0);
			Thread.sleep(300);
			GameHost.release(GameHost.UP);
			assertTrue("stops at the top", GameHost.num(help, "scrollPos") > -6);
			GameHost.hold(GameHost.RIGHT_SOFT, "the menu again", () -> GameHost.screen() == menu);
		}
	}

	@Test
	public void d_moreGamesAndQuitCanBeCancelled() {
		Object menu = GameHost.screen();
		// Entries 5 and 6 each put the menu in a confirm state numbered like the entry, and the
		// right soft key cancels back to state 2.
		for (int entry = 5; entry <= 6; entry++) {
			GameHost.choose(entry);
			assertEquals("asks to confirm", entry, state(menu));
			GameHost.hold(GameHost.RIGHT_SOFT, "the menu again", () -> state(menu) == 2);
		}
	}

	@Test
	public void e_quitShowsTheClosingPageAndTheRightSoftKeyExits() {
		Object menu = GameHost.screen();
		GameHost.choose(6);
		// From the closing page (state 7), the right soft key ends the game. The screen stays the
		// menu, the host gets no address and no error is logged, unlike fire on this page, which
		// sends the address.
		GameHost.hold(GameHost.FIRE, "the closing page", () -> state(menu) == 7);
		GameHost.hold(GameHost.RIGHT_SOFT, "the game to end", () -> !GameHost.gameRunning());
		assertSame(menu, GameHost.screen());
		assertTrue("no URL is opened " + GameHost.messages, GameHost.messages.isEmpty());
		assertTrue("no error " + GameHost.errors, GameHost.errors.isEmpty());
	}
}
