/*
 * Checks three ways into and out of a pause: key 1, the pause and return commands, and the canvas
 * being hidden. A pause counts only if a key press no longer moves the hero.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {
	/**
	 * One game is started for the whole class, so each test runs on the state the one before it
	 * left behind. playGoesOn leaves the hero at rest so that this carries over without harm.
	 */
	@BeforeClass
	public static void play() throws Exception {
		Phone.start();
		Phone.newGame();
	}

	static boolean paused() {
		return (Boolean) Phone.field("paused", Phone.screen);
	}

	/** Whether the hero moves on a key, back and forth between the start and the step; it ends at rest, so a frame still running when play pauses moves nothing. */
	static boolean playGoesOn() throws InterruptedException {
		Player p = Phone.player();
		int x = p.posX;
		// Below x 60 the hero walks right, otherwise left. This keeps him going back and forth on
		// the floor before the step at 104.
		int key = x < 60 ? Canvas.RIGHT : Canvas.LEFT;
		Phone.press(key);
		Thread.sleep(250);
		Phone.release(key);
		// This wait passes at once if the hero never moved, as during a pause.
		Phone.waitFor("the hero to stop", () -> p.velocityX == 0);
		// The result is true only if the position changed, so a paused game yields false.
		return p.posX != x;
	}

	@Test
	public void key1PausesAndResumes() throws Exception {
		// GAME_A is key code 49, which Phone passes through unmapped as key 1 rather than as a
		// game action.
		Phone.tap(Phone.GAME_A);
		Phone.waitFor("the pause", PauseTest::paused);
		assertFalse(playGoesOn());
		Phone.tap(Phone.GAME_A);
		Phone.waitFor("play", () -> !paused());
		assertTrue(playGoesOn());
	}

	@Test
	public void thePauseCommandPausesAndTheReturnCommandResumes() throws Exception {
		Phone.command("pauseCommand");
		Phone.waitFor("the pause", PauseTest::paused);
		assertFalse(playGoesOn());
		Phone.command("returnCommand");
		Phone.waitFor("play", () -> !paused());
		assertTrue(playGoesOn());
	}

	@Test
	public void aHiddenScreenPauses() throws Exception {
		Display display = Display.getDisplay(Phone.midlet);
		// Showing another Displayable hides the game canvas, which is what pauses play here.
		display.setCurrent(new Form("a call"));
		Phone.waitFor("the pause", PauseTest::paused);
		display.setCurrent(Phone.screen);
		Phone.waitFor("the game screen", Phone.screen::isShown);
		// Showing the canvas again does not resume play. Only key 1 ends the pause.
		assertFalse(playGoesOn());
		Phone.tap(Phone.GAME_A);
		Phone.waitFor("play", () -> !paused());
		assertTrue(playGoesOn());
	}
}
