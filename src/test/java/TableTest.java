/*
 * Covers betting, a full round, and leaving and resuming the table, all through key presses. Bets
 * and results are read from the MIDlet's shared wallet GameState. Deals come from stacked cards,
 * and one test holds a lock to pause a deal partway.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Betting, a round, and leaving and resuming the table, worked through the MIDlet. */
public class TableTest {

	@Test
	public void chipsGoOnTheTableOnlyWhenTheBankrollCoversThem() {
		TableCanvas table = Phone.table();
		GameState game = Phone.midlet.wallet;
		Phone.press(table, Phone.FIRE);
		Phone.press(table, Phone.RIGHT);
		Phone.press(table, Phone.FIRE);
		Phone.press(table, Phone.RIGHT);
		Phone.press(table, Phone.RIGHT);
		Phone.press(table, Phone.RIGHT);
		Phone.press(table, Phone.RIGHT);
		// Chips of 2, 10 and 100 at the chosen selector positions make the bet 112 and leave 1000
		// − 112 = 888.
		Phone.press(table, Phone.FIRE);
		assertEquals(112, game.bet);
		assertEquals(888, game.bankroll);
		game.bankroll = 50;
		// With only 50 left, the 100 chip is refused and the bet stays 112.
		Phone.press(table, Phone.FIRE);
		assertEquals(112, game.bet);
		for (int i = 0; i < 5; i++) {
			Phone.press(table, Phone.LEFT);
		}
		// Five LEFT presses reach the item whose FIRE takes the bet back, so 50 + 112 = 162.
		Phone.press(table, Phone.FIRE);
		assertEquals(0, game.bet);
		assertEquals(162, game.bankroll);
	}

	@Test
	public void aRoundIsDealtPlayedAndPaid() {
		TableCanvas table = Phone.table();
		Phone.press(table, Phone.RIGHT);
		// RIGHT then FIRE bets the 10 chip.
		Phone.press(table, Phone.FIRE);
		GameState game = Phone.deal(table, new int[] { 5, 10, 6, 6, 4, 9 });
		assertEquals(1, game.phase);
		assertEquals(2, ((Integer) Phone.field(table, "playerCardsDrawn")).intValue());
		assertEquals(2, ((Integer) Phone.field(table, "dealerCardsDrawn")).intValue());
		Phone.play(table, Phone.FIRE);
		assertEquals(15, game.playerTotal);
		Phone.press(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		assertEquals(3, game.phase);
		assertEquals(25, game.dealerTotal);
		assertEquals("the hole card and the dealer's draw are shown", 3, ((Integer) Phone.field(table, "dealerCardsDrawn")).intValue());
		// The dealer busts at 25, so the 10 stake comes back with 10 more: 1010.
		assertEquals(3, game.result);
		assertEquals(1010, game.bankroll);
		int[] result = Phone.paint(table);
		// RIGHT_SOFT toggles the winnings overlay, so the paint differs, then matches the saved
		// one again.
		Phone.press(table, Phone.RIGHT_SOFT);
		assertFalse("the winnings show", Arrays.equals(result, Phone.paint(table)));
		Phone.press(table, Phone.RIGHT_SOFT);
		assertTrue(Arrays.equals(result, Phone.paint(table)));
		// UP starts the next round, clearing the cards and keeping the bankroll.
		Phone.press(table, Phone.UP);
		assertEquals(0, game.phase);
		assertEquals(0, game.playerCards.size());
		assertEquals(1010, game.bankroll);
		Phone.press(table, Phone.FIRE);
		Phone.deal(table, new int[] { 1, 10, 13, 8 });
		assertEquals("a natural ends the round at the deal", 3, game.phase);
		// The overlay must show this round's stake of 2, not the earlier 10.
		assertTrue("the winnings are this round's", Phone.field(table, "winningsLines").toString().indexOf("Stake: 2,") > 0);
	}

	@Test
	public void keysWaitUntilTheDealIsDrawn() {
		TableCanvas table = Phone.table();
		Phone.press(table, Phone.FIRE);
		GameState game = Phone.midlet.wallet;
		Phone.stack(game, new int[] { 5, 10, 6, 6 });
		// The chain's next card reads the top hand's cards, so holding them stops it between two cards.
		synchronized (game.dealerCards) {
			Phone.press(table, Phone.RIGHT_SOFT);
			// Waits at most 200 × 25 ms for the deal to reach state 2.
			for (int i = 0; i < 200 && ((Integer) Phone.field(table, "state")).intValue() != 2; i++) {
				Phone.sleep(25);
			}
			Phone.press(table, Phone.FIRE);
		}
		// Once the lock is released, the deal is let finish before checking that the hit was
		// ignored.
		Phone.settle(table);
		assertEquals("a hit pressed between two dealt cards is ignored", 2, game.playerCards.size());
		assertEquals(2, ((Integer) Phone.field(table, "dealerCardsDrawn")).intValue());
	}

	@Test
	public void newGameAsksWhileAGameIsInProgressAndResumeKeepsIt() {
		TableCanvas table = Phone.table();
		// One FIRE puts 2 on the table, so leaving now counts as a game in progress.
		Phone.press(table, Phone.FIRE);
		Phone.press(table, Phone.LEFT_SOFT);
		MenuCanvas menu = (MenuCanvas) Phone.waitFor(MenuCanvas.class, false);
		assertEquals("Resume Game enabled and selected", 1, menu.selectedItem);
		assertTrue(menu.canResume());
		Phone.press(menu, Phone.UP);
		// UP and FIRE choose New Game, which asks first; RIGHT_SOFT answers No.
		Phone.press(menu, Phone.FIRE);
		Phone.press(menu, Phone.RIGHT_SOFT);
		assertSame("No keeps the game", menu, Phone.current());
		Phone.press(menu, Phone.DOWN);
		Phone.press(menu, Phone.FIRE);
		assertSame(table, Phone.waitFor(TableCanvas.class, false));
		// Resuming keeps the bet of 2 taken from 1000.
		assertEquals(998, Phone.midlet.wallet.bankroll);
		assertEquals(2, Phone.midlet.wallet.bet);
		Phone.press(table, Phone.LEFT_SOFT);
		Phone.waitFor(MenuCanvas.class, false);
		Phone.press(menu, Phone.UP);
		Phone.press(menu, Phone.FIRE);
		// This time LEFT_SOFT answers Yes, resetting the bankroll to 1000 with no bet.
		Phone.press(menu, Phone.LEFT_SOFT);
		Phone.waitFor(TableCanvas.class, false);
		assertEquals("Yes starts over", 1000, Phone.midlet.wallet.bankroll);
		assertEquals(0, Phone.midlet.wallet.bet);
	}
}
