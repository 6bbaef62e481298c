/*
 * Forces a game over by setting lives to 0 during a pause and then losing a life on the step. It
 * then checks that FIRE after the banner returns to the title with the enemy list emptied.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameOverTest {
	@Test
	public void withLivesBelowZeroTheGameIsOverAndFireReturnsToTheTitle() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.tap(Phone.GAME_A);
		Phone.waitFor("the pause", () -> (Boolean) Phone.field("paused", Phone.screen));
		// lives is set while play is paused so that no frame runs between the change and the
		// resume.
		Phone.player().lives = 0;
		Phone.tap(Phone.GAME_A);
		// Crossing the step brings the hero into an enemy, and the lost life takes lives below
		// zero.
		Phone.crossStep();
		Phone.waitFor("the game-over banner", () -> Phone.screen.state == 2);
		Phone.release(Canvas.RIGHT);
		// FIRE is sent only once jumpCounter reaches 0, after the banner has landed.
		Phone.waitFor("the banner to land", () -> Phone.screen.jumpCounter == 0);
		Phone.tap(Canvas.FIRE);
		Phone.waitFor("the title", () -> Phone.screen.state == 0);
		assertEquals(0, Phone.list("enemies").size);
	}
}
