/*
 * Drives the menu and the screens it opens through the emulator's keys. It covers the loaded
 * texts, the wrap-around of the item list, the star key's sound toggle, options that persist
 * through their store, the default high-score tables, and the painted info and help screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MenuTest extends Emulator {
	@Test
	public void bootEndsOnTheMenuWithTheTexts() {
		assertSame(canvas.menuScreen, screen());
		assertEquals(63, BaseScreen.texts.length);
		assertEquals("New game", BaseScreen.texts[56]);
	}

	@Test
	public void menuWrapsAndSkipsContinueWithoutAGameOrSave() {
		toMenu();
		// firstItem 1 means item 0, Continue, is left out, because no game runs and no save
		// exists.
		assertEquals(1, canvas.menuScreen.firstItem);
		while (canvas.menuScreen.selectedItem != 6)
			key(RIGHT);
		// Right from the last item, 6, wraps to 1, and left wraps back again.
		key(RIGHT);
		assertEquals(1, canvas.menuScreen.selectedItem);
		key(LEFT);
		assertEquals(6, canvas.menuScreen.selectedItem);
	}

	@Test
	public void starFlipsTheSoundAndShowsTheHint() throws Exception {
		boolean sound = Game.soundOn;
		key('*');
		Field hint = GameCanvas.class.getDeclaredField("hintVisible");
		hint.setAccessible(true);
		assertTrue((Boolean) hint.get(null));
		assertEquals(!sound, Game.soundOn);
		key('*');
		assertEquals(sound, Game.soundOn);
	}

	@Test
	public void optionsAreSavedWhenLeftAndReadBack() {
		BaseScreen.deleteStore("druid_opt");
		open(3);
		OptionsScreen options = canvas.optionsScreen;
		assertSame(options, screen());
		while (options.selectedRow != 0)
			key(UP);
		key(FIRE);
		assertEquals(0, BaseScreen.savedTab);
		// Up from row 0 wraps to the last row, 3, where fire flips the sound.
		key(UP);
		assertEquals(3, options.selectedRow);
		boolean sound = Game.soundOn;
		key(FIRE);
		assertEquals(!sound, Game.soundOn);
		key(RIGHT_SOFT);
		assertSame(canvas.menuScreen, screen());
		assertTrue(BaseScreen.recordStoreExists("druid_opt"));

		// The fields are changed before loadOptions, so the asserts show values read back from the
		// store.
		BaseScreen.savedTab = 2;
		Game.soundOn = sound;
		BaseScreen.loadOptions();
		assertEquals(0, BaseScreen.savedTab);
		assertEquals(!sound, Game.soundOn);
		Game.soundOn = sound;
	}

	@Test
	public void highScoresStartFromTheDefaultTableAndSwitchTables() {
		open(2);
		assertSame(canvas.highScoreScreen, screen());
		// Each default table ends in DRUID with 0 at its last place, index 7.
		assertEquals("DRUID", HighScoreScreen.names[2][7]);
		assertEquals(0, canvas.highScoreScreen.scores[2][7]);
		int tab = HighScoreScreen.tab;
		key(LEFT_SOFT);
		// The left soft key steps through the three tables.
		assertEquals((tab + 1) % 3, HighScoreScreen.tab);
		key(RIGHT_SOFT);
		assertSame(canvas.menuScreen, screen());
	}

	@Test
	public void infoAndHelpPaintTheirTexts() {
		open(4);
		assertSame(canvas.statusScreen, screen());
		assertTrue(countPixels(canvas.statusScreen, 0xffffcc) > 0);
		key(FIRE);
		assertSame(canvas.menuScreen, screen());
		open(5);
		assertSame(canvas.helpScreen, screen());
		assertTrue(countPixels(canvas.helpScreen, 0xffffcc) > 0);
		assertFalse(countPixels(canvas.helpScreen, 0xffffff) == 0);
	}
}
