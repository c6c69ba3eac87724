/*
 * Runs a flip-screen platform game. buildWorld unpacks the static TYPES and LEVEL tables into
 * parallel object arrays, prepare makes the druid and the creatures, and startNew or loadSaved
 * places the druid and sets running. A thread in run calls tick every 50 ms under the canvas lock
 * while the screen is shown and not paused. tick moves the druid against solid objects, collects
 * pick-ups, meets hazards and steps the creatures, and paint draws the current room from the same
 * static arrays. The room and the entry point change only in followPlayer, and saveGame and
 * loadSaved keep the score, lives, position, remaining objects and visited rooms.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game screen: owns the world, the druid and the creatures; its thread runs the game tick
public final class Game extends BaseScreen implements Runnable {
	/**
	 * Set by startNew and loadSaved and cleared when the last life is lost; the game thread ticks
	 * only while it is true.
	 */
	public static boolean running;
	public static boolean soundOn = true;
	public static int score;

	// The world is a grid of flip-screen rooms, each the 128 x 106 view above the soft-key bar.
	public static int roomX;
	public static int roomY;
	/**
	 * The world is 10 x 7 rooms, so 1280 x 742 pixels; tick keeps the druid's x inside the 1280.
	 */
	public static int roomCols = 10;
	public static int roomRows = 7;
	public static int roomWidth = 128;
	public static int roomHeight = 106;

	/**
	 * Counts the live entries of the object arrays below; taking a pick-up lowers it, and the
	 * slots past it are not cleared.
	 */
	public static int objectCount;
	public static byte[] objectType;
	public static int[] objectLeft;
	public static int[] objectTop;
	public static int[] objectRight;
	public static int[] objectBottom;
	/**
	 * Indexed by object type and filled by buildWorld; numbers that no type uses keep null rows.
	 */
	public static short[][] typeInfo;

	public static Actor player;
	public static Actor[] creatures;
	/**
	 * Holds the images that paint takes object cells from; [0] is the object sheet's image.
	 */
	public static Image[] sprites;
	// [0] the druid, [1] the ghost, [2] the bat
	public static SpriteSheet[] sheets;

	/**
	 * Object types, seven values each: type, then its typeInfo row: the cell in sprites[0] (x, y,
	 * width, height), the points it gives, and at [8] its kind: 1 pick-up, 2 solid, 3 hazard.
	 */
	private static final short[] TYPES = {
		1, 0, 57, 20, 14, 0, 2, // ledge
		2, 0, 72, 20, 14, 0, 2, // wall
		15, 38, 30, 6, 8, 10, 1, // gem
		20, 98, 73, 6, 8, 25, 1, // potion
		22, 93, 73, 6, 8, 50, 1, // rune
		24, 60, 48, 21, 6, 0, 3 // water
	};

	/**
	 * The level: five values an object, type, left, top, right and bottom in world pixels. Rooms
	 * 0 to 6 of map row 1 (y 106 to 212) make one hall.
	 */
	private static final short[] LEVEL = {
		1, 0, 196, 896, 212,
		2, 0, 106, 8, 196,
		2, 888, 106, 896, 196,
		1, 170, 166, 210, 174,
		2, 680, 176, 688, 196,
		15, 60, 188, 66, 196,
		20, 186, 158, 192, 166,
		22, 800, 188, 806, 196,
		24, 420, 190, 441, 196
	};

	// Creatures, five values each: sheet, x, y (feet), steps before turning, ticks asleep
	private static final short[] CREATURES = {
		2, 320, 196, 40, 60,
		1, 560, 196, 40, 100
	};

	private static final int START_X = 24;
	private static final int START_Y = 196;

	/**
	 * Set from the skill in startNew or from a save; reaching 0 ends the game.
	 */
	public int lives;
	public boolean paused;
	/**
	 * True only after a tick in which a downward step was stopped by a solid; a jump needs it.
	 */
	public boolean onGround;
	/**
	 * Vertical speed in pixels a tick, negative upward; gravity adds 1 a tick up to 6.
	 */
	public int speedY;
	// Where the druid entered the current room; a lost life puts it back there
	public int entryX;
	public int entryY;
	/**
	 * Follows onEnter and onLeave, so the thread does not tick while another screen is showing.
	 */
	private boolean shown;

	public static void toggleSound() {
		soundOn = !soundOn;
		if (!soundOn)
			HighScoreScreen.releasePlayers();
	}

	/**
	 * Each player created is added to the high-score screen's pool; any failure, such as a missing
	 * resource, gives null.
	 */
	public static Player createPlayer(String path) {
		try {
			Player player = Manager.createPlayer(Game.class.getResourceAsStream(path), "audio/midi");
			if (player != null)
				HighScoreScreen.playerPool[HighScoreScreen.playerCount++] = player;
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only records the player as pending; nothing is started here.
	 */
	public static void play(Player player) {
		HighScoreScreen.pendingPlayer = player;
	}

	// Boxes overlap on [x, right) across and [bottom, y) down
	public static boolean collides(Entity a, Entity b) {
		// The strict comparisons make shared edges miss: a box ending at x 10 does not meet one
		// that starts at 10.
		return a.x < b.right && b.x < a.right && a.bottom < b.y && b.bottom < a.y;
	}

	public final void loadData() {
		try {
			loadStrings(this, "/strings.dat");
		} catch (Exception e) {
		}
	}

	public final void loadGraphics() {
		try {
			MapScreen.tileImage = Image.createImage("/maptiles.png");
		} catch (Exception e) {
		}
		sheets = new SpriteSheet[] {
			createSheet("/druid.png", new short[] { 0, 12 }, new short[] { 0, 0 }, 12, 20),
			createSheet("/ghost.png", new short[] { 0, 0 }, new short[] { 0, 22 }, 32, 22),
			createSheet("/objects.png", new short[] { 63, 81 }, new short[] { 0, 0 }, 18, 16) };
		// The bat's frames are cut from the object sheet, which is loaded once for both.
		sprites = new Image[] { sheets[2].image, sheets[1].image };
	}

	private static SpriteSheet createSheet(String path, short[] xTable, short[] yTable, int width, int height) {
		// Every sheet gets frames 0 and 1 from its two x and y table entries; the frame size set
		// below is what drawing and the druid's movement use.
		SpriteSheet sheet = SpriteSheet.create(path, xTable, yTable, new byte[] { 0, 1 }, 0, 0, 2);
		sheet.width = width;
		sheet.height = height;
		return sheet;
	}

	public final void buildWorld() {
		// Rows are indexed by type, up to water (24).
		typeInfo = new short[25][];
		// Example: the gem entry at i 14 gives typeInfo[15] = {38, 30, 6, 8, 10, 0, 0, 0, 1},
		// which is its cell, 10 points and kind 1 at [8]; [5] to [7] stay 0.
		for (int i = 0; i < TYPES.length; i += 7) {
			short[] info = new short[9];
			System.arraycopy(TYPES, i + 1, info, 0, 5);
			info[8] = TYPES[i + 6];
			typeInfo[TYPES[i]] = info;
		}
		// The objects are rebuilt from LEVEL on each new game, so pick-ups taken earlier come
		// back.
		objectCount = LEVEL.length / 5;
		objectType = new byte[objectCount];
		objectLeft = new int[objectCount];
		objectTop = new int[objectCount];
		objectRight = new int[objectCount];
		objectBottom = new int[objectCount];
		for (int i = 0; i < objectCount; i++) {
			objectType[i] = (byte) LEVEL[i * 5];
			objectLeft[i] = LEVEL[i * 5 + 1];
			objectTop[i] = LEVEL[i * 5 + 2];
			objectRight[i] = LEVEL[i * 5 + 3];
			objectBottom[i] = LEVEL[i * 5 + 4];
		}
	}

	/**
	 * A creature's x is not set here; followPlayer gives it one when its room is entered.
	 */
	public final void prepare() {
		player = new Actor();
		player.sprite = sheets[0];
		creatures = new Actor[CREATURES.length / 5];
		for (int i = 0; i < creatures.length; i++) {
			Actor creature = new Actor();
			creature.sprite = sheets[CREATURES[i * 5]];
			creature.y = CREATURES[i * 5 + 2];
			creature.phaseCount = CREATURES[i * 5 + 3];
			creature.lifeTicks = CREATURES[i * 5 + 4];
			creatures[i] = creature;
		}
		MapScreen.game = this;
		MapScreen.visited = new boolean[roomCols][roomRows];
	}

	public final void startNew() {
		buildWorld();
		score = 0;
		// Skill 0 gives 5 lives, 1 gives 3 and 2 gives 1.
		lives = 5 - 2 * savedTab;
		MapScreen.initLayout();
		placePlayer(START_X, START_Y);
		running = true;
		canvas.setScreen(this);
	}

	private void placePlayer(int x, int y) {
		player.x = x;
		player.y = y;
		player.updatePosition();
		speedY = 0;
		paused = false;
		// -1 matches no column, so followPlayer always treats this as entering a room: it marks
		// the room visited, records the entry point and resets the room's creatures.
		roomX = -1;
		followPlayer();
	}

	// Flip screen: the view shows the room that holds the druid's centre and feet
	private void followPlayer() {
		// x plus right, halved, is the centre of the box. Rows use y - 1, so feet resting exactly
		// on a room's lower edge count in that room: y 212 gives 211 / 106 = 1, not 2.
		int col = (player.x + player.right >> 1) / roomWidth;
		int row = (player.y - 1) / roomHeight;
		if (col == roomX && row == roomY)
			return;
		roomX = col;
		roomY = row;
		MapScreen.markVisited();
		entryX = player.x;
		entryY = player.y;
		// The room's creatures start again from their places.
		for (int i = 0; i < creatures.length; i++) {
			if (inRoom(i)) {
				creatures[i].x = CREATURES[i * 5 + 1];
				creatures[i].phase = 0;
				creatures[i].attach(player);
			}
		}
	}

	/**
	 * Goes by the creature's start place in CREATURES, not by where it has walked: the bat at 320,
	 * 196 always belongs to room (2, 1).
	 */
	private boolean inRoom(int creature) {
		return CREATURES[creature * 5 + 1] / roomWidth == roomX && (CREATURES[creature * 5 + 2] - 1) / roomHeight == roomY;
	}

	/**
	 * Objects use top-down world y against the entity's head line and feet. Feet resting on an
	 * object's top do not count, because objectTop < y fails when they are equal.
	 */
	private boolean touches(Entity e, int i) {
		return objectLeft[i] < e.right && e.x < objectRight[i] && objectTop[i] < e.y && e.bottom < objectBottom[i];
	}

	public void run() {
		while (true) {
			// The canvas lock keeps a tick from running inside a paint.
			synchronized (canvas) {
				if (shown && running && !paused)
					tick();
			}
			try {
				// This gives about 20 ticks a second, less the time a tick takes.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void tick() {
		Actor p = player;
		int dx = 0;
		if (leftHeld) {
			dx = -3;
			p.mirrored = true;
		}
		// If both keys are held, right wins because it is checked last.
		if (rightHeld) {
			dx = 3;
			p.mirrored = false;
		}
		// The walk frame flips between 0 and 1 on every fourth moving tick.
		if (dx != 0 && ++p.frameTimer >= 4) {
			p.frameTimer = 0;
			p.frameIndex ^= 1;
		}
		if ((upHeld || fireHeld) && onGround)
			speedY = -8;
		// A druid standing still still gets speed 1, so each tick it drops a pixel into the floor
		// and is put back, which keeps onGround true: y 196 goes to 197, touches the floor top at
		// 196 and returns to 196. A jump starts at -8, so its first step is -7.
		if (speedY < 6)
			++speedY;

		// Moves across, then down, each undone against the solids it runs into.
		p.x = Math.max(0, Math.min(p.x + dx, roomCols * roomWidth - p.sprite.width));
		p.updatePosition();
		for (int i = 0; i < objectCount; i++) {
			if (typeInfo[objectType[i]][8] == 2 && touches(p, i)) {
				// Moving right pushes the druid back to the solid's left side; any other case puts
				// it on the solid's right side.
				p.x = dx > 0 ? objectLeft[i] - p.sprite.width : objectRight[i];
				p.updatePosition();
			}
		}
		p.y += speedY;
		p.updatePosition();
		onGround = false;
		for (int i = 0; i < objectCount; i++) {
			if (typeInfo[objectType[i]][8] == 2 && touches(p, i)) {
				if (speedY > 0) {
					p.y = objectTop[i];
					onGround = true;
				} else {
					// Rising into a solid puts the feet one sprite height below the solid's
					// underside.
					p.y = objectBottom[i] + p.sprite.height;
				}
				speedY = 0;
				p.updatePosition();
			}
		}
		// The room change is checked after both moves and before pick-ups and creatures, so the
		// creatures of a new room are reset before they step.
		followPlayer();

		// Runs downward because removeObject moves the last entry into slot i, and that entry has
		// already been checked.
		for (int i = objectCount - 1; i >= 0; i--) {
			if (!touches(p, i))
				continue;
			short[] info = typeInfo[objectType[i]];
			if (info[8] == 1) {
				score += info[4];
				removeObject(i);
			} else if (info[8] == 3) {
				loseLife();
				// The tick ends here, so creatures do not move on a tick in which a life is lost.
				return;
			}
		}

		for (int i = 0; i < creatures.length; i++) {
			if (!inRoom(i))
				continue;
			Actor a = creatures[i];
			// Any state but 2 is asleep: the creature counts ticks and wakes at lifeTicks, without
			// moving or hurting.
			if (a.state != 2) {
				if (++a.elapsed >= a.lifeTicks)
					a.state = 2;
				continue;
			}
			// Walks sprite.speed pixels a tick and turns after phaseCount steps; the bat turns
			// every 40 steps.
			a.x += a.mirrored ? -a.sprite.speed : a.sprite.speed;
			a.updatePosition();
			if (++a.phase >= a.phaseCount) {
				a.phase = 0;
				a.mirrored = !a.mirrored;
			}
			if (++a.frameTimer >= a.animTime) {
				a.frameTimer = 0;
				a.frameIndex = (a.frameIndex + 1) % a.sprite.frameCount;
			}
			// A creature that strikes falls asleep again and counts from zero.
			if (collides(p, a)) {
				a.state = 0;
				a.elapsed = 0;
				loseLife();
				return;
			}
		}
	}

	/**
	 * Removes an object in constant time by moving the last object into the gap, so the order of
	 * objects changes.
	 */
	private void removeObject(int i) {
		--objectCount;
		objectType[i] = objectType[objectCount];
		objectLeft[i] = objectLeft[objectCount];
		objectTop[i] = objectTop[objectCount];
		objectRight[i] = objectRight[objectCount];
		objectBottom[i] = objectBottom[objectCount];
	}

	private void loseLife() {
		// Lives at 1 drop to 0 and end the game; otherwise the druid returns to where it entered
		// the room, with its vertical speed cleared.
		if (--lives > 0) {
			player.x = entryX;
			player.y = entryY;
			player.updatePosition();
			speedY = 0;
			return;
		}
		running = false;
		// The save is dropped, so the menu no longer offers to continue.
		deleteStore("druid_save");
		HighScoreScreen.newScorePending = true;
		// The high-score table shown is the one for the skill that was played.
		HighScoreScreen.tab = savedTab;
		canvas.setScreen(canvas.highScoreScreen);
	}

	public final void onEnter(BaseScreen previous) {
		shown = true;
	}

	public final void onLeave(BaseScreen next) {
		shown = false;
	}

	public final void keyPressed(int keyCode, int action) {
		// -22 is the right soft key in the tests' key codes; the tests pause with the left soft
		// key and open the map with #.
		if (keyCode == -22)
			canvas.setScreen(canvas.menuScreen);
		else if (action == 12)
			paused = !paused;
		else if (action == 11)
			canvas.setScreen(canvas.mapScreen);
	}

	public final void paint(Graphics g) {
		// The view is exactly one room, and objects are drawn in room coordinates by subtracting
		// the room's corner.
		int viewX = roomX * roomWidth;
		int viewY = roomY * roomHeight;
		g.setClip(0, 0, 128, 106);
		g.setColor(0x203040);
		g.fillRect(0, 0, 128, 106);
		for (int i = 0; i < objectCount; i++) {
			// Skips objects wholly outside the room box; an object that spans rooms is drawn in
			// each of them.
			if (objectRight[i] <= viewX || objectLeft[i] >= viewX + roomWidth || objectBottom[i] <= viewY || objectTop[i] >= viewY + roomHeight)
				continue;
			// The type's cell is repeated across the object's box.
			short[] info = typeInfo[objectType[i]];
			// The last tile is cut short: the ledge from 0 to 896 with a cell 20 wide ends with a
			// tile 16 wide at 880.
			for (int x = objectLeft[i]; x < objectRight[i]; x += info[2])
				for (int y = objectTop[i]; y < objectBottom[i]; y += info[3])
					drawImageClipped(g, sprites[0], x - viewX, y - viewY, info[0], info[1],
							Math.min(info[2], objectRight[i] - x), Math.min(info[3], objectBottom[i] - y));
		}
		g.setClip(0, 0, 128, 106);
		for (int i = 0; i < creatures.length; i++)
			if (inRoom(i))
				drawActor(g, creatures[i], viewX, viewY);
		drawActor(g, player, viewX, viewY);

		// The clip grows to 116 to take in the 10-pixel status bar below the view.
		g.setClip(0, 0, 128, 116);
		g.setColor(0);
		g.fillRect(0, 106, 128, 10);
		g.setColor(0xffffcc);
		g.drawString(texts[49] + score + texts[50] + lives, 64, 106, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(g, paused ? unpauseImage : null, menuImage);
	}

	private static void drawActor(Graphics g, Actor a, int viewX, int viewY) {
		SpriteSheet sheet = a.sprite;
		// Draws the frame with its top at the head line, mirrored when the actor faces left.
		g.drawRegion(sheet.image, sheet.xTable[a.frameIndex], sheet.yTable[a.frameIndex], sheet.width, sheet.height,
				a.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, a.x - viewX, a.bottom - viewY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The layout is an int score, a byte for lives, shorts for x and y, a short count, then a byte
	 * and four shorts per object, then 70 booleans column by column. Creatures are not stored, and
	 * any error is dropped.
	 */
	public final void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(score);
			out.writeByte(lives);
			out.writeShort(player.x);
			out.writeShort(player.y);
			out.writeShort(objectCount);
			for (int i = 0; i < objectCount; i++) {
				out.writeByte(objectType[i]);
				out.writeShort(objectLeft[i]);
				out.writeShort(objectTop[i]);
				out.writeShort(objectRight[i]);
				out.writeShort(objectBottom[i]);
			}
			for (int i = 0; i < roomCols; i++)
				for (int j = 0; j < roomRows; j++)
					out.writeBoolean(MapScreen.visited[i][j]);
			writeRecord("druid_save", bytes.toByteArray(), bytes.size());
		} catch (Exception e) {
		}
	}

	public final void loadSaved() {
		try {
			// Must read in saveGame's order; any error, such as a missing record, is dropped, and
			// the store is closed either way.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("druid_save")));
			score = in.readInt();
			lives = in.readByte();
			int x = in.readShort();
			int y = in.readShort();
			objectCount = in.readShort();
			for (int i = 0; i < objectCount; i++) {
				objectType[i] = in.readByte();
				objectLeft[i] = in.readShort();
				objectTop[i] = in.readShort();
				objectRight[i] = in.readShort();
				objectBottom[i] = in.readShort();
			}
			MapScreen.initLayout();
			for (int i = 0; i < roomCols; i++)
				for (int j = 0; j < roomRows; j++)
					MapScreen.visited[i][j] = in.readBoolean();
			// The saved position is where the druid comes back after a lost life.
			placePlayer(x, y);
			running = true;
		} catch (Exception e) {
		} finally {
			closeStore();
		}
	}
}
