/*
 * Checks that starting a game, leaving it for the menu and choosing item 6 leaves both the save
 * store and the options store written.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends Emulator {
	@Test
	public void exitSavesTheRunningGameAndTheOptions() {
		BaseScreen.deleteStore("druid_opt");
		newGame();
		key(RIGHT_SOFT);
		open(6);
		assertTrue(BaseScreen.recordStoreExists("druid_save"));
		assertTrue(BaseScreen.recordStoreExists("druid_opt"));
	}
}
