/*
 * Boots to the title, chooses entry 6 and confirms with fire to reach the closing page (state 7).
 * Fire there ends the game and must hand the host the portal address exactly once, with no error
 * logged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaveFromClosingPageTest {
	@Test
	public void fireOnTheClosingPageOpensTheUrlAndEnds() {
		GameHost.bootToMenu(GameHost.RIGHT_SOFT);
		Object menu = GameHost.screen();
		GameHost.choose(6);
		GameHost.hold(GameHost.FIRE, "the closing page", () -> GameHost.num(menu, "state") == 7);
		GameHost.hold(GameHost.FIRE, "the game to end", () -> !GameHost.gameRunning());
		GameHost.waitFor("the URL", () -> GameHost.messages.toString().contains("http://portal.example/go"));
		assertEquals(1, GameHost.messages.size());
		assertTrue("no error " + GameHost.errors, GameHost.errors.isEmpty());
	}
}
