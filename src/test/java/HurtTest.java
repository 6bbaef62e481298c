/*
 * Checks the two-stage hurt on the step. The first touch wounds the hero and makes him blink
 * without costing a life, and a later touch costs a life and shows the angel effect.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HurtTest {
	@Test
	public void theFirstTouchMakesTheHeroBlinkTheSecondCostsALifeAndAnAngelRises() throws Exception {
		Phone.start();
		Phone.newGame();
		Player p = Phone.player();
		Phone.crossStep();
		Phone.waitFor("the first touch", () -> p.state == Player.HURT);
		assertEquals(3, p.lives);
		assertTrue(p.wounded);
		Phone.waitFor("a blink", () -> p.hidden);
		Phone.waitFor("the second touch", () -> p.lives == 2);
		// Mode 0 with frame width 24 is the angel effect.
		Phone.waitFor("the angel", () -> Phone.effect(0, 24));
	}
}
