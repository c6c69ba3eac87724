/*
 * Paints a scrolling page of headings and icon-with-text blocks inside a 128 x 104 area. paint
 * sets the shared textY cursor to -scrollOffset and calls drawHeading and drawItemBlock in a fixed
 * order; each draws at textY and moves it down. Held direction flags scroll 5 pixels per frame,
 * and maxScroll is measured from the finished layout on the first paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable info screen displaying sprite icons with text descriptions.
 */
public final class StatusScreen extends BaseScreen {

	private static int textY;
	private static int lineGap;
	private static int maxScroll = 0;
	private static int scrollOffset;

	public StatusScreen() {
		try {
			arrows = Image.createImage("/updn.png");
		} catch (Exception ex) {
		}

	}

	public void keyPressed(int keyCode, int action) {
		if (keyCode == -22)
			action = 8;
		switch (action) {
		case 8:
			canvas.setScreen(canvas.menuScreen);
			break;
		}
	}

	/**
	 * The clip is narrowed to the destination box, and the image is shifted so that (srcX, srcY)
	 * lands at (destX, destY); afterwards the clip is reset to the content area.
	 */
	public static final void drawClipped(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int w, int h) {
		g.clipRect(destX, destY, w, h);
		g.drawImage(img, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 104);
	}

	public void onEnter(BaseScreen prevScreen) {
		scrollOffset = 0;
	}

	public static final void drawItemBlock(Graphics g, Image img, int srcX, int srcY, int iconW, int iconH,
			int texIndex, int lineCount) {
		g.setColor(0xffffcc);
		int textHeight = lineCount * (GameCanvas.fontHeight - 1);
		int currentY;
		// The shorter of icon and text is centered on the taller: with 12-pixel lines, one line
		// beside an 18-pixel icon moves the text down 3, and two lines beside a 14-pixel icon move
		// the icon down 5.
		if (textHeight > iconH) {
			currentY = textY + (textHeight - iconH >> 1);
		} else {
			currentY = textY;
			textY += iconH - textHeight >> 1;
		}

		int endY = (textHeight > iconH ? textY + textHeight : currentY + iconH) + lineGap;
		// A block that ends above the top or starts at or below 104 is not drawn, but textY still
		// moves to endY.
		if (endY > 0 && textY < 104) {
			int textX = 3;
			if (img != null) {
				drawClipped(g, img, textX, currentY, srcX, srcY, iconW, iconH);
				textX += iconW + 3;
			}

			for (int i = 0; i < lineCount; ++i) {
				g.drawString(texts[texIndex + i], textX, textY, Graphics.TOP | Graphics.LEFT);
				textY += GameCanvas.fontHeight - 1;
			}
		}
		textY = endY;
	}

	public static void drawHeading(Graphics g, int texIndex) {
		textY += 5;
		g.setColor(0xffffff);
		g.drawString(texts[texIndex], 3, textY, Graphics.TOP | Graphics.LEFT);
		textY += GameCanvas.fontHeight - 1 + 5;
	}

	public void paint(Graphics g) {
		if (downHeld || rightHeld)
			scrollOffset = Math.min(scrollOffset + 5, maxScroll);
		if (upHeld || leftHeld)
			scrollOffset = Math.max(scrollOffset - 5, 0);
		drawBackground(g);
		g.setClip(0, 0, 128, 104);
		textY = -scrollOffset;
		lineGap = 3;
		drawHeading(g, 10);
		drawItemBlock(g, null, 0, 0, 0, 0, 13, 9);
		drawHeading(g, 11);
		drawItemBlock(g, Game.sprites[0], 92, 55, 18, 18, 22, 1);
		drawItemBlock(g, Game.sprites[0], 0, 57, 20, 14, 23, 2);
		drawItemBlock(g, Game.sprites[0], 0, 72, 20, 14, 25, 2);
		drawItemBlock(g, Game.sprites[0], 12, 30, 14, 11, 27, 1);
		drawItemBlock(g, Game.sprites[0], 122, 41, 14, 14, 33, 1);
		textY += 2;
		drawItemBlock(g, Game.sprites[0], 38, 30, 6, 8, 28, 1);
		drawItemBlock(g, Game.sprites[0], 98, 73, 6, 8, 29, 1);
		drawItemBlock(g, Game.sprites[0], 93, 73, 6, 8, 30, 1);
		drawItemBlock(g, null, 0, 0, 0, 0, 31, 2);
		drawHeading(g, 12);
		drawItemBlock(g, Game.sprites[0], 60, 48, 21, 6, 34, 1);
		textY -= 2;
		drawItemBlock(g, null, 0, 0, 0, 0, 35, 1);
		drawItemBlock(g, Game.sprites[0], 63, 0, 18, 16, 36, 2);
		drawItemBlock(g, Game.sprites[1], 0, 0, 32, 44, 38, 3);
		drawItemBlock(g, Game.sprites[0], 40, 42, 20, 14, 41, 3);
		drawItemBlock(g, Game.sprites[0], 97, 17, 16, 15, 44, 2);
		drawItemBlock(g, null, 0, 0, 0, 0, 46, 3);
		// textY + scrollOffset is the full layout height whatever the scroll, so a layout ending
		// at 300 gives maxScroll 300 - 104 = 196.
		if (maxScroll == 0)
			maxScroll = textY + scrollOffset - g.getClipHeight();
		if (scrollOffset > 0)
			BaseScreen.drawImageClipped(g, arrows, 25, 107, 0, 6, 9, 7);
		if (scrollOffset < maxScroll)
			BaseScreen.drawImageClipped(g, arrows, 50, 107, 0, 0, 9, 7);
		drawSoftKeys(g, null, menuImage);
	}
}
