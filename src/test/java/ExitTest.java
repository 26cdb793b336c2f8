/*
 * Drives the MIDlet through Phone to its exit screen, then checks that the game ends and that its
 * stats and settings survive a restart in the same JVM. exit leaves from a main menu and returns
 * only once the MIDlet context is gone, so a test that goes on afterwards must call Phone.restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit screen, and what a restart finds of the game left. */
public class ExitTest {

	/** Exit from the main menu: the exit screen for about 5 s, then the game ends. */
	private static void exit(MenuCanvas menu) {
		Blackjack midlet = Phone.midlet;
		Phone.menuItem(menu, 5, TimedScreen.class);
		Phone.paint((TimedScreen) Phone.current());
		// The check at 3.5 s shows that the screen waits instead of ending at once; the loop then
		// allows up to 80 × 50 ms more, so the game must end between about 3.5 s and 7.5 s.
		Phone.sleep(3500);
		assertNotNull("still on the exit screen", MIDletBridge.getMIDletContext(midlet));
		for (int i = 0; i < 80 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
			Phone.sleep(50);
		}
		assertNull("the game has ended", MIDletBridge.getMIDletContext(midlet));
	}

	@Test
	public void theExitScreenShowsThenTheGameEnds() throws Exception {
		exit(Phone.start());
		// start deleted every record file, so this store was written during this run.
		assertTrue(SettingsStore.recordStoreExists("total_bet"));
	}

	@Test
	public void aRestartFindsTheBankrollTheBetAndTheSettings() {
		MenuCanvas menu = Phone.start();
		SettingsCanvas settings = (SettingsCanvas) Phone.menuItem(menu, 2, SettingsCanvas.class);
		Phone.press(settings, Phone.RIGHT);
		Phone.press(settings, Phone.RIGHT_SOFT);
		Phone.waitFor(MenuCanvas.class, false);
		TableCanvas table = (TableCanvas) Phone.menuItem(menu, 0, TableCanvas.class);
		Phone.press(table, Phone.RIGHT);
		Phone.press(table, Phone.FIRE);
		GameState game = Phone.deal(table, new int[] { 10, 10, 9, 8 });
		Phone.play(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		Phone.press(table, Phone.UP);
		Phone.press(table, Phone.FIRE);
		Phone.deal(table, new int[] { 10, 10, 7, 8 });
		Phone.play(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		assertEquals(2, game.result);
		Phone.press(table, Phone.UP);
		Phone.press(table, Phone.FIRE);
		Phone.press(table, Phone.FIRE);
		assertEquals(1004, game.bankroll);
		Phone.press(table, Phone.LEFT_SOFT);
		exit((MenuCanvas) Phone.waitFor(MenuCanvas.class, false));

		menu = Phone.restart();
		assertEquals("Resume Game preselected", 1, menu.selectedItem);
		table = (TableCanvas) Phone.menuItem(menu, 1, TableCanvas.class);
		game = Phone.midlet.wallet;
		assertEquals(1004, game.bankroll);
		assertEquals(4, game.bet);
		Phone.deal(table, new int[] { 10, 10, 9, 8 });
		Phone.play(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		// 19 beats the dealer's 18 and pays 2 × 4 = 8, so 1004 + 8 = 1012.
		assertEquals(1012, game.bankroll);
		Phone.press(table, Phone.LEFT_SOFT);
		exit((MenuCanvas) Phone.waitFor(MenuCanvas.class, false));

		menu = Phone.restart();
		game = Phone.midlet.wallet;
		assertEquals("the stake back on the table", 4, game.bet);
		// This round was settled, so the restart takes the stake of 4 back out of the bankroll:
		// 1008 in hand plus 4 on the table.
		assertEquals("as on the result screen", 1012, game.bankroll + game.bet);
		assertSame(Phone.midlet.settingsCanvas, Phone.menuItem(menu, 2, SettingsCanvas.class));
		assertEquals("saved settings", 3, Phone.midlet.settingsCanvas.decks);
	}
}
