/*
 * Plays from wl1 through wl2 to the ending, walks through its screen states 10, 11 and 12, and
 * then checks that FIRE returns to the title without starting a new game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExitTest {
	@Test
	public void theExitsLeadToWl2AndTheEndingAndFireThenReturnsToTheTitle() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.toWl2();
		// wl2's foreground map is 256 wide, against 512 for wl1.
		assertEquals(256, GameScreen.mapForeground.getWidth());
		Phone.press(Canvas.RIGHT);
		Phone.waitFor("the ending", () -> Phone.screen.state == 10);
		Phone.release(Canvas.RIGHT);
		Phone.waitFor("the speech", () -> Phone.screen.state == 11);
		Phone.waitFor("the dance", () -> Phone.screen.state == 12);
		// The ending is done once the evil sprite has risen above y -50.
		Phone.waitFor("the evil one gone", () -> ((Sprite) Phone.field("evilSprite", null)).getY() < -50);
		Phone.tap(Canvas.FIRE);
		Phone.waitFor("the title", () -> Phone.screen.state == 0);
		// Gives any new game that FIRE might have started time to show before the state is checked
		// again.
		Thread.sleep(500);
		assertEquals("FIRE that ends the ending starts no game", 0, Phone.screen.state);
	}
}
