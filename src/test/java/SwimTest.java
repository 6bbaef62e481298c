/*
 * Checks swimming in wl2, where the hero moves left, right and down, then is stopped by the floor
 * below and the rock above.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SwimTest {
	/**
	 * Holds the key only until the condition holds, so the next move starts from a known position.
	 */
	static void swim(int key, java.util.function.BooleanSupplier until) throws InterruptedException {
		Phone.press(key);
		Phone.waitFor("a swim", until);
		Phone.release(key);
	}

	/**
	 * Samples the value 200 ms apart and returns it once two samples match, which is the point
	 * where the hero has stopped.
	 */
	static int settled(java.util.function.IntSupplier value) throws InterruptedException {
		int last;
		do {
			last = value.getAsInt();
			Thread.sleep(200);
		} while (value.getAsInt() != last);
		return last;
	}

	@Test
	public void theHeroSwimsFourWaysAndSolidsStopHim() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.toWl2();
		Player p = Phone.player();
		int x = p.posX;
		swim(Canvas.LEFT, () -> p.posX < x - 10);
		// Past x 112 the hero is over the spot where the floor and rock checks hold.
		swim(Canvas.RIGHT, () -> p.posX > 112);
		int y = p.posY;
		swim(Canvas.DOWN, () -> p.posY > y + 10);
		// DOWN stays held, so the value settles only where something solid blocks him.
		Phone.press(Canvas.DOWN);
		int floor = settled(() -> p.posY);
		// On the floor he rests between y 160 and 200, and under the rock between 80 and 100.
		assertTrue("the floor stops him: " + floor, floor > 160 && floor < 200);
		Phone.release(Canvas.DOWN);
		Phone.press(Canvas.UP);
		int rock = settled(() -> p.posY);
		assertTrue("the rock stops him: " + rock, rock > 80 && rock < 100);
	}
}
