/*
 * Checks that starting the MIDlet ends on the title, state 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void theMidletReachesTheTitleAfterTheLogo() throws Exception {
		Phone.start();
		assertEquals(0, Phone.screen.state);
	}
}
