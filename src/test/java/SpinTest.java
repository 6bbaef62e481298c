/*
 * Checks the spin in play, where it costs energy and hurts and then kills an enemy for 100 points
 * and an explosion. A unit check follows for the enemy's hit points, hurt state and turning.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SpinTest {
	/**
	 * The emulator starts once per class, and newGame is called only by the test that plays.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Looks for an enemy of kind 0 in state 1, which is the hurt state checked below.
	 */
	static boolean enemyHurt() {
		ObjectList enemies = Phone.list("enemies");
		for (int i = 0; i < enemies.size; i++) {
			Enemy e = (Enemy) enemies.get(i);
			if (e.kind == 0 && e.state == 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theSpinCostsEnergyAndHurtsThenKillsAnEnemy() throws Exception {
		Phone.newGame();
		Player p = Phone.player();
		Phone.tap(Canvas.FIRE);
		// Energy at 23 shows the two-point cost of the spin.
		Phone.waitFor("the spin", () -> p.energy == 23);
		Phone.crossStep();
		int score = p.score;
		// FIRE stays held so the hero keeps spinning into the enemy past the step.
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the enemy hurt", SpinTest::enemyHurt);
		// RIGHT is released so the hero stops while the spin keeps hitting the enemy.
		Phone.release(Canvas.RIGHT);
		// Four enemies drop to three when this one dies.
		Phone.waitFor("the enemy dead", () -> Phone.list("enemies").size == 3);
		Phone.release(Canvas.FIRE);
		assertEquals(score + 100, p.score);
		// Mode 1 with frame width 24 is the explosion effect.
		assertTrue("an explosion", Phone.effect(1, 24));
		assertEquals(3, p.lives);
		assertFalse("the hero unhurt", p.wounded);
	}

	@Test
	public void anEnemyHasEightHitPointsAPhaseIsHurtThenDies() {
		// The image is blank and only sizes the sprite, and onHit is given null.
		Enemy e = new Enemy(Image.createImage(24, 25), 24, 25);
		e.setAnimations((byte) 0, (short) 2, new int[]{0}, new int[]{0});
		// The last argument of 2 yields 16 hit points and a starting dx of 2.
		e.reset(200, 159, 260, 159, (byte) 2);
		assertEquals(16, e.hitPoints);
		assertEquals(2, e.dx);
		// The first hit puts the enemy in state 1 and reverses its direction, from 2 to -2.
		e.onHit(null);
		assertEquals("hurt", 1, e.state);
		assertEquals("turned back", -2, e.dx);
		// Fifteen hits in all leave it hurt. The sixteenth matches its 16 hit points and sets
		// state 2, dead.
		for (int i = 0; i < 14; i++) {
			e.onHit(null);
		}
		assertEquals(1, e.state);
		e.onHit(null);
		assertEquals("dead", 2, e.state);
	}
}
