/*
 * Draws a map of the visited rooms, each shrunk by a factor of 6 into one cell of a grid inside a
 * 128 x 116 area. initLayout must run before painting: it clears the visited flags and derives
 * cell size, spacing, origin and scroll range from the room size. markVisited flags the current
 * room, and onEnter scrolls toward that room's column. paint walks the visible cells and calls
 * drawMapView, which sets the view fields that drawTile reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map screen showing explored areas and player position.
 */
public final class MapScreen extends BaseScreen {

	public static Image tileImage;
	public static Game game;

	/**
	 * Indexed [room column][room row]; paint reads columns up to scrollPos + cellsPerRow - 1 and
	 * rows 1 to 6.
	 */
	public static boolean[][] visited;
	public static int tileCols;
	public static int tileRows;
	public static int stepX;
	public static int stepY;
	public static int cellsPerRow;
	public static int centerOffset;
	public static int originX;
	public static int originY;
	public static int maxScroll;
	public static int scrollPos;

	private static int viewX;
	private static int viewRight;
	private static int viewY;
	private static int viewBottom;

	public final void keyPressed(int keyCode, int action) {
		switch (keyCode) {
		case -21:
		case -22:
		case Canvas.KEY_POUND:
		case Canvas.KEY_NUM5:
			canvas.setScreen(game);
			return;
		}
		switch (action) {
		case 2:
			// Left and right scroll two columns at a time, kept within 0 to maxScroll.
			scrollPos = Math.max(scrollPos - 2, 0);
			BaseScreen.needsPaint = true;
			break;
		case 5:
			scrollPos = Math.min(scrollPos + 2, maxScroll);
			BaseScreen.needsPaint = true;
			break;
		}
	}

	public final void onEnter(BaseScreen prevScreen) {
		// With roomX 7 and centerOffset 2 this gives 5, which the clamp below cuts to maxScroll
		// when that is smaller.
		scrollPos = Game.roomX - centerOffset;
		if (scrollPos < 0)
			scrollPos = 0;
		if (scrollPos > maxScroll)
			scrollPos = maxScroll;
	}

	/**
	 * Rounds up for positive arguments: ceilDiv(7, 6) = (7 + 5) / 6 = 2.
	 */
	public static final int ceilDiv(int numerator, int denominator) {
		return (numerator + denominator - 1) / denominator;
	}

	public static final void initLayout() {
		for (int i = 0; i < Game.roomCols; i++) {
			for (int j = 0; j < Game.roomRows; j++) {
				visited[i][j] = false;
			}
		}
		// With 120 x 96 rooms: cells 20 x 16, steps 21 x 17, cellsPerRow 128 / 21 = 6,
		// centerOffset 2, originX (128 % 21 >> 1) + 1 = 2, originY (116 % 17 >> 1) + 1 = 8,
		// maxScroll 10 - 6 = 4.
		tileCols = ceilDiv(Game.roomWidth, 6);
		tileRows = ceilDiv(Game.roomHeight, 6);
		stepX = tileCols + 1;
		stepY = tileRows + 1;
		cellsPerRow = 128 / stepX;
		centerOffset = cellsPerRow - 1 >> 1;
		originX = (128 % stepX >> 1) + 1;
		originY = (116 % stepY >> 1) + 1;
		maxScroll = 10 - cellsPerRow;
	}

	public static final void markVisited() {
		visited[Game.roomX][Game.roomY] = true;
	}

	public static final void drawTile(Graphics g, int baseX, int baseY, int worldX, int worldY, int srcX, int srcY,
			int tileW, int tileH) {
		drawImageClipped(g, tileImage, baseX + (worldX - viewX) / 6, baseY + (worldY - viewY) / 6, srcX, srcY, tileW,
				tileH);
	}

	public static final void drawMapView(Graphics g, int screenX, int screenY, int mapCol, int mapRow) {
		viewX = mapCol * Game.roomWidth;
		viewY = mapRow * Game.roomHeight;
		viewRight = viewX + Game.roomWidth;
		viewBottom = viewY + Game.roomHeight;
		g.setColor(0x807050);
		// The clip keeps every mark inside this room's cell, so the one-pixel gaps keep the black
		// from paint.
		g.setClip(screenX, screenY, tileCols, tileRows);
		g.fillRect(screenX, screenY, tileCols, tileRows);

		for (int i = 0; i < Game.objectCount; i++) {
			byte itemType = Game.objectType[i];
			int worldRight = Game.objectRight[i];
			int worldBottom = Game.objectBottom[i];
			int worldLeft = Game.objectLeft[i];
			int worldTop = Game.objectTop[i];
			// Objects that only touch the room's edge are skipped as well.
			if ((worldRight <= viewX) || (worldLeft >= viewRight) || (worldBottom <= viewY) || (worldTop >= viewBottom))
				continue;

			if ((itemType == 15) || (itemType == 29)) {
				drawTile(g, screenX - 4, screenY - 2, worldLeft, worldTop, 4, 0, 5, 7);
				continue;
			}

			if ((itemType == 20) || (itemType == 31)) {
				drawTile(g, screenX - 2, screenY - 2, worldLeft, worldTop, 14, 1, 5, 6);
				continue;
			}

			// Types 27 and 22 get a small sprite; 24 and 25 become blue rectangles; other types
			// get an orange one only when column 8 of their typeInfo row is 2.
			if ((itemType != 27) && (itemType != 22)) {
				g.setColor(0xf0b000);
				if ((itemType == 25) || (itemType == 24)) {
					g.setColor(0x00c0ff);
				} else if (Game.typeInfo[itemType][8] != 2) {
					continue;
				}

				// Marks are at least one pixel, so a 4-unit object (4 / 6 = 0) still shows.
				int markW = (worldRight - worldLeft) / 6;
				if (markW < 1)
					markW = 1;
				int markH = (worldBottom - worldTop) / 6;
				if (markH < 1)
					markH = 1;
				g.fillRect(screenX + (worldLeft - viewX) / 6, screenY + (worldTop - viewY) / 6, markW, markH);
			} else {
				drawTile(g, screenX - 1, screenY - 1, worldLeft, worldTop, 9, 2, 5, 5);
			}
		}

		if ((mapCol == Game.roomX) && (mapRow == Game.roomY)) {
			drawTile(g, screenX, screenY - 1, Game.player.x, Game.player.y, 0, 1, 4, 6);
		}
	}

	public final void paint(Graphics g) {
		if (!BaseScreen.needsPaint)
			return;
		g.setColor(0x444400);
		g.fillRect(0, 0, 128, 116);
		g.setColor(0);
		// This black backing spans the whole grid and shows between cells as grid lines.
		g.fillRect(originX - 1, originY - 1, cellsPerRow * stepX, 6 * stepY);
		for (int i = 0; i < cellsPerRow; i++) {
			int mapCol = scrollPos + i;
			for (int j = 0; j < 6; j++) {
				int mapRow = 1 + j;
				if (visited[mapCol][mapRow])
					drawMapView(g, originX + i * stepX, originY + j * stepY, mapCol, mapRow);
			}
		}
	}
}
