import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: the phone creates this MIDlet, which shows the one canvas and runs its
 * tick loop from the logo on.
 */
public class BeachMIDlet extends MIDlet {
	BeachCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause, so the canvas and its loop are made only once.
		if (canvas == null) {
			canvas = new BeachCanvas(this);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
