/*
 * Plays through the emulator: the start room and lives, taking the gem, losing lives to the bat
 * and the water until the name entry, the box overlap rule, a jump, a creature's sleep, and
 * pausing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Emulator {
	@Test
	public void newGameStartsInTheStartRoom() {
		BaseScreen.savedTab = 0;
		newGame();
		assertEquals(0, Game.roomX);
		// START_Y 196 gives row (196 - 1) / 106 = 1.
		assertEquals(1, Game.roomY);
		assertTrue(MapScreen.visited[0][1]);
		assertEquals(0, Game.score);
		assertEquals(5, canvas.game.lives);
	}

	@Test
	public void walkingRightTakesTheGemOnceAndEntersTheNextRoom() {
		newGame();
		int objects = Game.objectCount;
		hold(RIGHT, () -> Game.roomX == 1);
		assertTrue(MapScreen.visited[1][1]);
		// The gem at x 60 gives 10 points and leaves the object list.
		assertEquals(10, Game.score);
		assertEquals(objects - 1, Game.objectCount);
	}

	@Test
	public void creaturesAndWaterCostLivesAndTheLastOneAsksForAName() {
		BaseScreen.savedTab = 0;
		newGame();
		Game game = canvas.game;
		// At skill 0 there are five lives; the bat starts in room 2 (320 / 128) and the water lies
		// in room 3 (420 / 128).
		hold(RIGHT, () -> game.lives == 4);
		// The bat in room 2 comes first, then the water in room 3 takes the rest.
		assertEquals(2, Game.roomX);
		hold(RIGHT, () -> game.lives == 3);
		assertEquals(3, Game.roomX);
		// Each loss puts the druid back at room 3's entry, and holding right walks it into the
		// water again.
		hold(RIGHT, () -> screen() == canvas.highScoreScreen);
		assertFalse(Game.running);
		assertFalse(BaseScreen.recordStoreExists("druid_save"));

		key('2');
		key('2');
		// A key press asks the name entry to draw itself
		assertTrue(countPixels(canvas.highScoreScreen, 0xffffcc) > 0);
		key(RIGHT_SOFT);
		// Two presses of 2 entered B, and the score of 10 heads table 0.
		assertEquals("B", HighScoreScreen.names[0][0]);
		assertEquals(10, canvas.highScoreScreen.scores[0][0]);
	}

	@Test
	public void boxesCollideOnlyWhenTheyOverlap() {
		Entity a = box(0, 10, 10, 0);
		assertTrue(Game.collides(a, box(9, 19, 19, 9)));
		// Boxes that only share an edge, across or down, do not collide.
		assertFalse(Game.collides(a, box(10, 20, 10, 0)));
		assertFalse(Game.collides(a, box(0, 20, 10, 10)));
	}

	private static Entity box(int x, int y, int right, int bottom) {
		Entity e = new Entity();
		e.x = x;
		e.y = y;
		e.right = right;
		e.bottom = bottom;
		return e;
	}

	@Test
	public void aJumpLandsBackOnTheGround() {
		newGame();
		Game game = canvas.game;
		int ground = Game.player.y;
		hold(UP, () -> Game.player.y < ground);
		waitFor(() -> game.onGround);
		assertEquals(ground, Game.player.y);
	}

	@Test
	public void aCreatureThatStruckSleepsThenWakes() {
		BaseScreen.savedTab = 0;
		newGame();
		Game game = canvas.game;
		Actor bat = Game.creatures[0];
		hold(RIGHT, () -> game.lives == 4);
		// The bat, asleep after its strike, wakes once its 60 ticks have passed.
		assertEquals(0, bat.state);
		waitFor(() -> bat.state == 2);
		assertTrue(bat.elapsed >= bat.lifeTicks);
	}

	@Test
	public void pauseStopsTheGame() {
		newGame();
		key(LEFT_SOFT);
		int x = Game.player.x;
		canvas.keyPressed(RIGHT);
		pause(300);
		assertEquals(x, Game.player.x);
		key(LEFT_SOFT);
		waitFor(() -> Game.player.x > x);
		canvas.keyReleased(RIGHT);
	}
}
