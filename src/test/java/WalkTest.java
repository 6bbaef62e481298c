/*
 * Checks walking in wl1. The step blocks the hero on the floor at y 176 until he jumps, he lands
 * on top at y 160, he can walk back left, and the camera scrolls.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalkTest {
	@Test
	public void theHeroWalksTheStepStopsHimUntilHeJumpsAndTheCameraFollows() throws Exception {
		Phone.start();
		Phone.newGame();
		Player p = Phone.player();
		Phone.press(Canvas.RIGHT);
		Phone.waitFor("the step", () -> p.posX >= 104);
		// He is sampled after two 300 ms pauses with RIGHT held, so an unchanged posX shows that
		// the step blocks him.
		Thread.sleep(300);
		int x = p.posX;
		Thread.sleep(300);
		assertEquals("the step stops him", x, p.posX);
		assertEquals("the floor holds him", 176, p.posY);
		// A cameraX above 0 means the view has scrolled right with him.
		assertTrue("the camera follows", Phone.screen.cameraX > 0);
		Phone.tap(Canvas.UP);
		Phone.waitFor("a jump", () -> p.posY < 150);
		// Past x 132 at y 160 he stands on top of the step.
		Phone.waitFor("the hero on the step", () -> p.posX > 132 && p.posY == 160);
		Phone.release(Canvas.RIGHT);
		Phone.press(Canvas.LEFT);
		int onStep = p.posX;
		// Walking left from the step top shows that he is free to move again.
		Phone.waitFor("a walk to the left", () -> p.posX < onStep - 10);
	}
}
