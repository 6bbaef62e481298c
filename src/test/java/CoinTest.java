/*
 * Checks that the first coin pickup of wl1 lands, can be picked up by walking right, and adds 25
 * points and one energy, with the status bar counting up to match.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CoinTest {
	@Test
	public void aCoinFallsToTheFloorAndGives25PointsAndOneEnergy() throws Exception {
		Phone.start();
		Phone.newGame();
		Player p = Phone.player();
		Pickup coin = (Pickup) Phone.list("pickups").get(0);
		// The coin has landed once it is below y 185 and both its minimum and vertical velocity
		// are zero.
		Phone.waitFor("the coin on the floor", () -> coin.y > 185 && coin.minVelocity == 0 && coin.velocityY == 0);
		Phone.tap(Canvas.FIRE);
		// Starting at 25, a spin costs two energy, so 23 means the spin happened. The pickup then
		// brings it to 24.
		Phone.waitFor("the spin", () -> p.energy == 23);
		Phone.press(Canvas.RIGHT);
		// wl1 starts with three pickups, so two means this coin was taken.
		Phone.waitFor("the coin picked up", () -> Phone.list("pickups").size == 2);
		assertEquals(25, p.score);
		assertEquals(24, p.energy);
		Phone.waitFor("the status bar's score to count up", () -> p.displayScore == 25);
	}
}
