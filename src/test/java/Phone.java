import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the game in MicroEmulator without a window and plays it with the phone's keys. */
final class Phone {
	/**
	 * Key code of the 1 key ('1' is 49); code() passes it on unmapped because it is no game
	 * action.
	 */
	static final int GAME_A = 49;
	static Startup midlet;
	static GameScreen screen;

	/** Starts the MIDlet as the phone does and waits for the title's hero to animate. */
	static void start() throws Exception {
		// The system class loader makes the game's classes the ones the test sees, so their static
		// fields are shared.
		Headless.main(new String[]{"--usesystemclassloader", "Startup"});
		midlet = (Startup) MIDletBridge.getCurrentMIDlet();
		waitFor("the game screen", () -> Display.getDisplay(midlet).getCurrent() instanceof GameScreen);
		screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
		// A changed frame shows the game loop is running, not just that the screen is current.
		final int frame = player().sprite.getFrame();
		waitFor("the title", () -> screen.state == 0 && player().sprite.getFrame() != frame);
	}

	/** FIRE on the title, then waits for the get-ready banner to give way to play. */
	static void newGame() throws Exception {
		tap(Canvas.FIRE);
		waitFor("play", () -> screen.state == 1);
	}

	/** Walks right to the step, jumps onto it and stays on the right key. */
	static void crossStep() throws InterruptedException {
		Player p = player();
		press(Canvas.RIGHT);
		// 104 is where the step stops the walking hero.
		waitFor("the step", () -> p.posX >= 104);
		tap(Canvas.UP);
		// On the step the hero stands at y 160; the floor is at 176.
		waitFor("the hero on the step", () -> p.posX > 132 && p.posY == 160);
	}

	/** Crosses wl1 to its exit, spinning, and waits for play in wl2 once it is loaded (phase 3). */
	static void toWl2() throws Exception {
		crossStep();
		press(Canvas.FIRE);
		// phase is a byte field, so reflection returns a Byte.
		waitFor("wl2", () -> (Byte) field("phase", screen) == 3 && screen.state == 1);
		release(Canvas.FIRE);
		release(Canvas.RIGHT);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Chooses one of the commands that Startup registers, as the phone does. */
	static void command(String name) throws ReflectiveOperationException {
		Field f = Startup.class.getDeclaredField(name);
		f.setAccessible(true);
		// Goes through DisplayAccess so the command reaches the listener as a phone's soft key
		// would.
		display().commandAction((Command) f.get(midlet), screen);
	}

	static int code(int action) {
		return action == GAME_A ? GAME_A : screen.getKeyCode(action);
	}

	static void press(int action) {
		display().keyPressed(code(action));
	}

	static void release(int action) {
		display().keyReleased(code(action));
	}

	/**
	 * Each 100 ms gap lets the game loop see the key down and then up in separate frames.
	 */
	static void tap(int action) throws InterruptedException {
		press(action);
		Thread.sleep(100);
		release(action);
		Thread.sleep(100);
	}

	static Player player() {
		// null because player is a static field.
		return (Player) field("player", null);
	}

	static Object field(String name, Object of) {
		try {
			Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test rather than returning null.
			throw new AssertionError(e);
		}
	}

	static ObjectList list(String name) {
		return (ObjectList) field(name, screen);
	}

	/** Whether an effect of this mode and frame width is on: 1 the explosion, 0 and 24 the angel. */
	static boolean effect(int mode, int width) {
		ObjectList effects = list("effects");
		for (int i = 0; i < effects.size; i++) {
			Effect e = (Effect) effects.get(i);
			if (e.mode == mode && e.getWidth() == width) {
				return true;
			}
		}
		return false;
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Gives up after 30 s and polls every 10 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
