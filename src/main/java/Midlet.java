/*
 * Creates the GameCanvas and shows it on start; on pause or destroy it saves a running game, and
 * destroy also saves the options before ending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// Entry point: owns the GameCanvas; forwards lifecycle callbacks (start/pause/destroy) to it
public final class Midlet extends MIDlet {
	public static GameCanvas canvas = null;
	public static Display display;

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (Game.running)
			canvas.game.saveGame();
		BaseScreen.saveOptions();
		notifyDestroyed();
	}

	public void startApp() throws MIDletStateChangeException {
		// Created once, so resuming after a pause keeps the canvas and its screens.
		if (canvas == null)
			canvas = new GameCanvas(this);
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		canvas.refresh();
	}

	public void pauseApp() {
		if (Game.running) {
			canvas.game.saveGame();
		}
		BaseScreen.resetFlags();
		notifyPaused();
	}
}
