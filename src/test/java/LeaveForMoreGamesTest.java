/*
 * Boots to the title, chooses entry 5 and confirms with fire. The game must end, the host must be
 * asked to show the portal address, and no error may be logged.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaveForMoreGamesTest {
	@Test
	public void moreGamesOpensTheUrlAndEnds() {
		GameHost.bootToMenu(GameHost.RIGHT_SOFT);
		GameHost.choose(5);
		GameHost.hold(GameHost.FIRE, "the game to end", () -> !GameHost.gameRunning());
		GameHost.waitFor("the URL", () -> GameHost.messages.toString().contains("http://portal.example/go"));
		assertTrue("no error " + GameHost.errors, GameHost.errors.isEmpty());
	}
}
