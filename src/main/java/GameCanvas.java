import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game Canvas: owns screens, drives key events, runs the background repaint thread
public final class GameCanvas extends Canvas implements Runnable {
	private BaseScreen screen;
	public MenuScreen menuScreen;
	public OptionsScreen optionsScreen;
	public Game game;
	public StatusScreen statusScreen;
	public HighScoreScreen highScoreScreen;
	public HelpScreen helpScreen;
	public MapScreen mapScreen;
	public Midlet midlet;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int fontHeight = font.getHeight();

	public Image iconsImage;
	public Image logoImage;
	public long lastKeyTime;
	public Image loadStepImage;
	public Image loadBarImage;

	/**
	 * Boot counter: paint runs one load step per call from 8 down to 1, and painting of screens
	 * starts only at 0.
	 */
	public int loadStage = 8;

	private Thread repaintThread;
	public Thread gameThread;
	public Thread soundThread;

	private static boolean hintVisible = false;

	public int loadBarX = 19;

	public GameCanvas(Midlet midlet) {
		this.lastKeyTime = -1000000;
		this.midlet = midlet;
		setFullScreenMode(true);
		try {
			this.iconsImage = Image.createImage("/icons_snd.png");
			this.logoImage = Image.createImage("/logo.png");
		} catch (IOException ex) {
		}
		repaintThread = new Thread(this);
	}

	public void hideNotify() {
		BaseScreen.resetFlags();
		super.hideNotify();
	}

	public void showNotify() {
		super.showNotify();
		BaseScreen.needsPaint = true;
		BaseScreen.resetFlags();
	}

	/**
	 * Order matters: the old screen's onLeave sees the new screen and the new screen's onEnter
	 * sees the old one, and this.screen changes only after update.
	 */
	public final void setScreen(BaseScreen newScreen) {
		if (this.screen != null) {
			this.screen.onLeave(newScreen);
		}
		BaseScreen.needsPaint = true;
		newScreen.onEnter(this.screen);
		newScreen.update();
		this.screen = newScreen;
	}

	// Returns the action code for a key code, 0 if the key is not mapped
	public int mapKey(int keyCode) {
		// Each action has a negative device key code and a digit key, which arrive as the ASCII
		// codes of '1', '2', '4', '5', '6', '8' and '#'; unknown keys give 0.
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			return 1;
		case -2:
		case KEY_NUM4:
			return 2;
		case -5:
		case KEY_NUM6:
			return 5;
		case -6:
		case KEY_NUM8:
			return 6;
		case -23:
		case -20:
		case KEY_NUM5:
			return 8;
		case -21:
		case KEY_NUM1:
			return 12;
		case KEY_POUND:
			return 11;
		default:
			break;
		}
		return 0;
	}

	public void keyPressed(int keyCode) {
		int action;

		// '*' toggles sound and shows a transient hint icon (fades after ~350 ms)
		if (keyCode == KEY_STAR) {
			Game.toggleSound();
			lastKeyTime = System.currentTimeMillis();
			hintVisible = true;
			if (this.screen == this.optionsScreen) {
				BaseScreen.needsPaint = true;
			}
			return;
		}

		if (this.screen == null) {
			return;
		}

		// Only delegate to the current screen while pendingAction == 0 (no screen action pending)
		if (BaseScreen.pendingAction != 0) {
			return;
		}

		action = mapKey(keyCode);
		switch (action) {
		case 1:
			BaseScreen.upHeld = true;
			break;
		case 2:
			BaseScreen.leftHeld = true;
			break;
		case 5:
			BaseScreen.rightHeld = true;
			break;
		case 8:
			BaseScreen.fireHeld = true;
			break;
		case 6:
			BaseScreen.downHeld = true;
			break;
		}
		screen.keyPressed(keyCode, action);
	}

	// Clear held-key flags on release; mirrors keyPressed's mapKey switch
	public void keyReleased(int keyCode) {
		int action = mapKey(keyCode);
		switch (action) {
		case 1:
			BaseScreen.upHeld = false;
			break;
		case 2:
			BaseScreen.leftHeld = false;
			break;
		case 5:
			BaseScreen.rightHeld = false;
			break;
		case 8:
			BaseScreen.fireHeld = false;
			break;
		case 6:
			BaseScreen.downHeld = false;
			break;
		}
	}

	/**
	 * Auto-repeat counts as a fresh press, so holding a key keeps stepping menus and rows.
	 */
	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	// Draw one more loading-bar segment, advancing the X offset (18 px per step)
	private void drawLoadBar(Graphics g) {
		// Uses loadStepImage, which MenuScreen's constructor loads at stage 7; the five calls
		// (stages 6 to 2) draw at x 19, 37, 55, 73, 91.
		g.drawImage(this.loadStepImage, this.loadBarX, 104, Graphics.TOP | Graphics.LEFT);
		this.loadBarX += 18;
	}

	// Boot sequence: each call counts loadStage down by one step; switches to the menu at stage 1
	public void paint(Graphics g) {
		g.setFont(font);
		// Loading state machine
		switch (loadStage) {
		case 1:
			// These screens must exist before setScreen, because the menu switches to them.
			this.mapScreen = new MapScreen();
			this.optionsScreen = new OptionsScreen();
			this.statusScreen = new StatusScreen();
			this.helpScreen = new HelpScreen();
			System.gc();
			setScreen(this.menuScreen);
			loadStage--;
			return;
		case 2:
			this.game.prepare();
			this.gameThread = new Thread(this.game);
			this.gameThread.start();
			this.highScoreScreen = new HighScoreScreen();
			this.soundThread = new Thread(this.highScoreScreen);
			this.soundThread.start();
			drawLoadBar(g);
			// Stage 2 is the last use of the bar image, so it is released here.
			this.loadStepImage = null;
			loadStage--;
			return;
		case 3:
			this.game.buildWorld();
			BaseScreen.loadImages();
			drawLoadBar(g);
			loadStage--;
			return;
		case 4:
			this.game.loadGraphics();
			drawLoadBar(g);
			loadStage--;
			return;
		case 5:
			this.game.loadData();
			drawLoadBar(g);
			loadStage--;
			return;
		case 6:
			// The Game must exist before stages 5 to 2 call into it.
			this.game = new Game();
			drawLoadBar(g);
			loadStage--;
			return;
		case 7:
			BaseScreen.canvas = this;
			BaseScreen.loadOptions();
			// MenuScreen's constructor loads menuBackground, loadBarImage and loadStepImage, which
			// this stage and the later ones draw.
			this.menuScreen = new MenuScreen(this.midlet);
			BaseScreen.drawImageClipped(g, MenuScreen.menuBackground, 0, 0, 0, 0, 176, 208);
			g.drawImage(this.loadBarImage, 17, 101, Graphics.TOP | Graphics.LEFT);
			this.loadBarImage = null;
			loadStage--;
			return;
		case 8:
			// Loading phase - draw splash screen
			BaseScreen.drawImageClipped(g, this.logoImage, 0, 0, 0, 0, 176, 208);
			this.logoImage = null;
			System.gc();
			loadStage--;
			// The repaint thread starts only after the first splash frame; stage 8 runs once, so
			// it is started once.
			repaintThread.start();
			return;
		}

		// A pending screen action takes a whole frame: the requesting screen's runAction runs instead of
		// painting, then pendingAction returns to 0.
		if (BaseScreen.pendingAction != 0) {
			BaseScreen.actionScreen.runAction();
			BaseScreen.pendingAction = 0;
			return;
		}

		// Delegate to the current screen
		this.screen.paint(g);
		// Screens that draw only while needsPaint is set skip later frames until something sets it
		// again.
		BaseScreen.needsPaint = false;

		// Draw sound hint icon (on/off) if visible
		if (hintVisible) {
			// Icon row 0 shows sound on, row 24 sound off.
			BaseScreen.drawImageClipped(g, iconsImage, 104, 0, 0, Game.soundOn ? 0 : 24, 24, 24);
			// The hint stays up at least 350 ms after the last '*'; clearing it forces a full
			// repaint to erase the icon.
			if (System.currentTimeMillis() - lastKeyTime > 350) {
				hintVisible = false;
				BaseScreen.needsPaint = true;
			}
		}
	}

	// Repaint-thread body: loops a synchronized repaint+serviceRepaints on `this`
	public void run() {
		// Loops without sleeping, so frames come as fast as serviceRepaints returns.
		while (true) {
			synchronized (this) {
				repaint();
				serviceRepaints();
			}
		}
	}

	public void refresh() {
		if (this.screen != null) {
			this.screen.update();
		}
	}
}
