/*
 * Checks the map screen after walking through two rooms, then a saved game resumed from the menu
 * as after a restart, played on until the game ends and the save is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest extends Emulator {
	@Test
	public void theMapShowsTheRoomsWalkedThroughScrollsAndReturns() {
		newGame();
		hold(RIGHT, () -> Game.roomX == 2);
		key('#');
		assertSame(canvas.mapScreen, screen());
		assertTrue(MapScreen.visited[0][1] && MapScreen.visited[1][1] && MapScreen.visited[2][1]);
		assertTrue(countPixels(canvas.mapScreen, 0x807050) > 0);
		for (int i = 0; i < 5; i++)
			key(RIGHT);
		// Five presses are enough to reach either end of the scroll range.
		assertEquals(MapScreen.maxScroll, MapScreen.scrollPos);
		for (int i = 0; i < 5; i++)
			key(LEFT);
		assertEquals(0, MapScreen.scrollPos);
		key('#');
		assertSame(canvas.game, screen());
	}

	@Test
	public void aSavedGameContinuesWhereItWasUntilTheGameIsOver() {
		newGame();
		Game game = canvas.game;
		hold(RIGHT, () -> Game.roomX == 1);
		key(RIGHT_SOFT);
		assertSame(canvas.menuScreen, screen());
		// Leaving the game selects item 0, Continue.
		assertEquals(0, canvas.menuScreen.selectedItem);
		int x = Game.player.x, y = Game.player.y, lives = game.lives, objects = Game.objectCount;
		game.saveGame();

		// As after a restart: no game runs and the world is as built.
		Game.running = false;
		game.buildWorld();
		MapScreen.initLayout();
		Game.score = 0;
		toMenu();
		// With a save present, Continue is offered again.
		assertEquals(0, canvas.menuScreen.firstItem);
		key(FIRE);
		waitFor(() -> screen() == game && Game.running);
		assertEquals(1, Game.roomX);
		assertEquals(x, Game.player.x);
		assertEquals(y, Game.player.y);
		assertEquals(10, Game.score);
		assertEquals(lives, game.lives);
		assertEquals(objects, Game.objectCount);
		// The save was made in room 1, before room 2 was entered.
		assertTrue(MapScreen.visited[0][1] && MapScreen.visited[1][1] && !MapScreen.visited[2][1]);

		game.lives = 1;
		hold(RIGHT, () -> !Game.running);
		toMenu();
		// Game over deleted the save, so Continue is gone.
		assertEquals(1, canvas.menuScreen.firstItem);
	}
}
