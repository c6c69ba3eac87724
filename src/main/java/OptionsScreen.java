/*
 * Lists four rows with a highlight bar on selectedRow and a skull on the chosen tab row, and on
 * the sound row while sound is on. Up and down move the selection with wraparound; left, right and
 * fire apply the row and set confirmed. onEnter clears confirmed, so only changes made during this
 * visit lead to a save.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Options screen: four rows; the last toggles sound, the others choose savedTab; saved when left after a change
public final class OptionsScreen extends BaseScreen {

	public static final int itemHeight = GameCanvas.fontHeight;
	/**
	 * The sound row sits 4 pixels lower than the regular spacing; with fontHeight 13 the rows are
	 * at 20, 33, 46 and 63.
	 */
	public int[] itemY = { 20, 20 + itemHeight, 20 + itemHeight * 2, 24 + itemHeight * 3 };
	public static Image cursorImage;
	public int selectedRow = 0;
	public boolean confirmed;

	public OptionsScreen() {
		try {
			cursorImage = Image.createImage("/skull.png");
		} catch (Exception ex) {
		}

	}

	public void onEnter(BaseScreen prevScreen) {
		this.confirmed = false;
	}

	/**
	 * Leaving always requests screen action 1, so runAction runs on the next frame and saves only if
	 * a row was confirmed.
	 */
	public final void onLeave(BaseScreen next) {
		requestAction(1);
	}

	public void runAction() {
		if (confirmed)
			saveOptions();
	}

	public final void keyPressed(int keyCode, int action) {
		switch (keyCode) {
		case -22:
			// Returning to the menu goes through setScreen, which calls onLeave.
			canvas.setScreen(canvas.menuScreen);
			return;
		}

		switch (action) {
		case 2:
		case 5:
		case 8:
			confirmed = true;
			if (selectedRow == 3)
				Game.toggleSound();
			else
				savedTab = selectedRow;
			BaseScreen.needsPaint = true;
			break;
		case 1:
			--selectedRow;
			if (selectedRow < 0)
				selectedRow = 3;
			BaseScreen.needsPaint = true;
			break;
		case 6:
			++selectedRow;
			if (selectedRow > 3)
				selectedRow = 0;
			BaseScreen.needsPaint = true;
			break;
		}
	}

	public final void paint(Graphics g) {
		if (!BaseScreen.needsPaint)
			return;

		drawBackground(g);
		g.setColor(0xffffff);
		g.drawString(texts[62], 35, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0x444400);
		g.fillRect(10, itemY[selectedRow], 108, GameCanvas.fontHeight);

		for (int i = 0; i < 4; ++i) {
			String text = texts[51 + i];
			g.setColor(i == selectedRow ? 0xccffff : 0xffffcc);
			g.drawString(text, 35, itemY[i], Graphics.TOP | Graphics.LEFT);
		}

		// savedTab is used as a row index, so it must stay within 0 to 2.
		g.drawImage(cursorImage, 20, itemY[savedTab] + 3, Graphics.TOP | Graphics.LEFT);
		if (Game.soundOn)
			g.drawImage(cursorImage, 20, itemY[3] + 3, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xbb9955);
		drawSoftKeys(g, null, menuImage);
	}
}
