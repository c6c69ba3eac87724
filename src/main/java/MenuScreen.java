/*
 * Shows the main menu one item at a time: the label texts[55 + selectedItem] sits centered between
 * two arrows, and left and right cycle selectedItem from firstItem to 6 with wraparound. Fire acts
 * on the item, either switching screens directly or, for a new or loaded game, calling
 * requestAction so that GameCanvas runs runAction on the next frame. The constructor also loads
 * the loading-bar images that GameCanvas draws during boot.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Main menu: cycles through seven items; plays the intro music
public final class MenuScreen extends BaseScreen {
	public Midlet midlet;

	public static Player music;
	public static Image menuBackground;
	public static Image rulerImage;
	public static Image arrowImage;
	public int firstItem;
	public int selectedItem;
	public int leftFlash;
	public int rightFlash;

	public MenuScreen(Midlet midlet) {
		this.midlet = midlet;
		try {
			menuBackground = Image.createImage("/menu.png");
			rulerImage = Image.createImage("/ruler.png");
			arrowImage = Image.createImage("/arrow.png");
			BaseScreen.canvas.loadBarImage = Image.createImage("/load0.png");
			BaseScreen.canvas.loadStepImage = Image.createImage("/load1.png");
			background = Image.createImage("/ui_bg.png");
			music = Game.createPlayer("/intro.mid");
		} catch (IOException ex) {
		}
	}

	/**
	 * Runs from GameCanvas.paint while pendingAction is nonzero: 1 starts a new game, 2 loads the save
	 * and switches to the game.
	 */
	public void runAction() {
		switch (pendingAction) {
		case 1:
			canvas.game.startNew();
			break;
		case 2:
			canvas.game.loadSaved();
			canvas.setScreen(canvas.game);
			break;
		}
	}

	public final void keyPressed(int keyCode, int action) {
		// Key code -22 is treated as fire.
		if (keyCode == -22)
			action = 8;
		switch (action) {
		case 2:
			--selectedItem;
			if (selectedItem < firstItem)
				selectedItem = 6;
			BaseScreen.needsPaint = true;
			// The arrow on the pressed side stays lit for four painted frames even after the key
			// is released.
			leftFlash = 4;
			break;
		case 5:
			++selectedItem;
			if (selectedItem > 6)
				selectedItem = firstItem;
			BaseScreen.needsPaint = true;
			rightFlash = 4;
			break;
		case 8:
			// The intro player is closed on the first selection and never recreated, so onEnter
			// can play it only until then.
			if (music != null) {
				music.close();
				music = null;
				System.gc();
			}
			switch (selectedItem) {
			case 0:
				// Item 0 resumes a running game and otherwise loads the save.
				if (Game.running)
					canvas.setScreen(canvas.game);
				else
					requestAction(2);
				break;
			case 1:
				requestAction(1);
				break;
			case 2:
				// The high-score screen opens on the tab chosen in the options.
				HighScoreScreen.tab = OptionsScreen.savedTab;
				canvas.setScreen(canvas.highScoreScreen);
				break;
			case 3:
				canvas.setScreen(canvas.optionsScreen);
				break;
			case 4:
				canvas.setScreen(canvas.statusScreen);
				break;
			case 5:
				canvas.setScreen(canvas.helpScreen);
				break;
			case 6:
				try {
					midlet.destroyApp(false);
				} catch (Exception ex) {
				}
				break;
			}
			break;
		}
	}

	public final void onEnter(BaseScreen prevScreen) {
		// Without a running game or a save, item 0 is skipped
		if (!Game.running && !recordStoreExists("druid_save")) {
			this.firstItem = 1;
			if (this.selectedItem == 0)
				this.selectedItem = 1;
		} else {
			this.firstItem = 0;
			// Coming back from the game preselects item 0.
			if (prevScreen == canvas.game)
				this.selectedItem = 0;
		}

		this.leftFlash = 0;
		this.rightFlash = 0;
		if (Game.soundOn && music != null)
			Game.play(music);
	}

	public final void paint(Graphics g) {
		// Only the background depends on needsPaint; label and arrows are redrawn every frame so
		// the flash countdown advances.
		if (BaseScreen.needsPaint)
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rulerImage, 10, 90, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		int stringWidth = GameCanvas.font.stringWidth(texts[55 + selectedItem]);
		// Centered in 128 pixels: a 40-pixel label starts at (128 - 40) >> 1 = 44.
		g.drawString(texts[55 + selectedItem], 128 - stringWidth >> 1, 92, Graphics.TOP | Graphics.LEFT);
		if (BaseScreen.leftHeld || this.leftFlash > 0)
			drawImageClipped(g, arrowImage, 12, 95, 0, 0, 14, 15);
		if (BaseScreen.rightHeld || this.rightFlash > 0)
			drawImageClipped(g, arrowImage, 102, 95, 13, 0, 14, 15);
		if (this.leftFlash > 0)
			--this.leftFlash;
		if (this.rightFlash > 0)
			--this.rightFlash;
	}
}
