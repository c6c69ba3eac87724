import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's headless runner, as the host does, and drives its keys
public abstract class Emulator {
	static final int UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6, FIRE = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() {
		if (canvas != null)
			return;
		System.setProperty("java.awt.headless", "true");
		Thread host = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "Midlet" }));
		host.setDaemon(true);
		host.start();
		waitFor(() -> Midlet.canvas != null && Midlet.canvas.loadStage == 0);
		canvas = Midlet.canvas;
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(10);
		}
	}

	static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	static void key(int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		// A key that asks for a screen action is followed by a frame that runs it.
		waitFor(() -> BaseScreen.pendingAction == 0);
	}

	// Holds a key down until the condition holds
	static void hold(int code, BooleanSupplier until) {
		canvas.keyPressed(code);
		try {
			waitFor(until);
		} finally {
			canvas.keyReleased(code);
		}
	}

	static BaseScreen screen() {
		try {
			Field field = GameCanvas.class.getDeclaredField("screen");
			field.setAccessible(true);
			return (BaseScreen) field.get(canvas);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void toMenu() {
		synchronized (canvas) {
			canvas.setScreen(canvas.menuScreen);
		}
		waitFor(() -> BaseScreen.pendingAction == 0);
	}

	// Opens a menu item with the right soft key
	static void open(int item) {
		toMenu();
		while (canvas.menuScreen.selectedItem != item)
			key(RIGHT);
		key(RIGHT_SOFT);
	}

	static void newGame() {
		open(1);
		waitFor(() -> screen() == canvas.game && Game.running);
	}

	// Paints a screen off the display and counts the pixels of one colour
	static int countPixels(BaseScreen screen, int rgb) {
		Image image = Image.createImage(128, 116);
		synchronized (canvas) {
			BaseScreen.needsPaint = true;
			screen.paint(image.getGraphics());
		}
		int[] pixels = new int[128 * 116];
		image.getRGB(pixels, 0, 128, 0, 0, 128, 116);
		int count = 0;
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) == rgb)
				count++;
		return count;
	}
}
