/*
 * Checks that FIRE on the title goes through the get-ready banner (state 3) into play (state 1),
 * with wl1 loaded.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewGameTest {
	@Test
	public void fireOnTheTitleLoadsWl1AndTheGetReadyBannerLeadsToPlay() throws Exception {
		Phone.start();
		Phone.tap(Canvas.FIRE);
		Phone.waitFor("the get-ready banner", () -> Phone.screen.state == 3);
		Phone.waitFor("play", () -> Phone.screen.state == 1);
		// A map 512 wide with four enemies and three pickups identifies wl1.
		assertEquals(512, GameScreen.mapForeground.getWidth());
		assertEquals(4, Phone.list("enemies").size);
		assertEquals(3, Phone.list("pickups").size);
		assertEquals(3, Phone.player().lives);
	}
}
