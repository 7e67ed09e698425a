/*
 * Boots the game and follows it from the sound prompt through the loading screen and title to the
 * main menu, then checks that the menu cursor stops at both ends. Finally it pauses and resumes
 * the MIDlet through microemu's bridge and checks that the same menu and cursor remain and only
 * one game loop thread runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void startsThroughTheSoundPromptAndTheTitleToTheMainMenu() throws Exception {
		GameHost.boot();
		assertEquals("MenuScreen", GameHost.screenName());
		assertEquals("the sound prompt", 3, GameHost.state());

		GameHost.hold(GameHost.RIGHT_SOFT, "the prompt to close", () -> GameHost.state() != 3);
		assertFalse("right soft key turns music off", GameHost.flag("GameConfig", "musicOn"));

		Set<Integer> seen = new HashSet<Integer>();
		// States are only sampled, so 0 and 1 are recorded only if each lasts long enough to be
		// seen.
		GameHost.waitFor("the main menu", () -> {
			seen.add(GameHost.state());
			return GameHost.state() == 2;
		});
		assertTrue("white loading screen", seen.contains(0));
		assertTrue("title animation", seen.contains(1));

		Object menu = GameHost.screen();
		assertEquals(7, GameHost.length(GameHost.of(menu, "menuItems")));
		assertEquals(0, GameHost.num(menu, "menuCursor"));
		GameHost.hold(GameHost.UP, "up at the top", () -> true);
		assertEquals("stops at the first entry", 0, GameHost.num(menu, "menuCursor"));
		// There are eight holds for seven entries; once the cursor reaches 6, the extra holds must
		// still find it on the last entry.
		for (int i = 1; i <= 8; i++) {
			final int expected = Math.min(i, 6);
			GameHost.hold(GameHost.DOWN, "cursor at " + expected, () -> GameHost.num(menu, "menuCursor") == expected);
		}
		assertEquals("stops at the last entry", 6, GameHost.num(menu, "menuCursor"));
		GameHost.hold(GameHost.UP, "cursor back up", () -> GameHost.num(menu, "menuCursor") == 5);

		MIDletAccess host = MIDletBridge.getMIDletAccess();
		host.pauseApp();
		host.startApp();
		Thread.sleep(200);
		assertSame("a resume keeps the screen", menu, GameHost.screen());
		assertEquals(5, GameHost.num(menu, "menuCursor"));
		// Counts the threads with GameCanvas2.run on their stack, which must be exactly one after
		// the resume.
		long loops = Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("GameCanvas2") && f.getMethodName().equals("run")))
				.count();
		assertEquals("one game loop", 1, loops);
	}
}
