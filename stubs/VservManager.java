// Stand-in for the Vserv ad SDK's VservManager: the ad service is not rebuilt.
// It shows no ad; at the start it hands on to the app, at the end it closes it.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		Startup app = (Startup) midlet;
		app.constructorMainApp();
		app.startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
