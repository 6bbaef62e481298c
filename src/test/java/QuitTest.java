/*
 * Checks that the quit command ends the game loop thread, clears running and leaves the emulator
 * with another current MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;

public class QuitTest {
	@Test
	public void theQuitCommandStopsTheLoopAndEndsTheMidlet() throws Exception {
		Phone.start();
		// The thread is read before quitting so its end can still be observed afterwards.
		Thread loop = (Thread) Phone.field("gameThread", null);
		Phone.command("quitCommand");
		Phone.waitFor("the loop to end", () -> !loop.isAlive());
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertFalse((Boolean) Phone.field("running", Phone.screen));
	}
}
