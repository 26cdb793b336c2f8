/*
 * Plays rounds directly on GameState with a stacked shoe and checks results, payouts, the bankroll
 * and the hints. Each game starts fresh with 10 moved from bankroll to bet; Phone.stack puts the
 * ranks at the front of the empty shoe, so the first draws are known and any later draw comes from
 * a newly shuffled pack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** The rules of a round, on GameState alone; cards are dealt player, hole, player, up card. */
public class GameStateTest {

	/** A game with a stake of 10 on the table, placed as the betting screen places it. */
	private static GameState game(int[] ranks) {
		GameState game = new GameState();
		game.bankroll -= 10;
		game.bet += 10;
		Phone.stack(game, ranks);
		return game;
	}

	/** Once the round is settled, its table stake is in totalBet. */
	private static void assertBankrollBalances(GameState game) {
		// Before settlement the table stake is out of the bankroll but not yet in totalBet, so it
		// is subtracted here.
		int unsettled = game.phase == 3 ? 0 : game.bet;
		assertEquals(1000 - game.totalBet + game.totalWon - unsettled, game.bankroll);
	}

	@Test
	public void dealerStandsOnSoft17UnlessTheRuleSaysHit() {
		// 10+10 = 20 against an ace in the hole and a 6 up, a soft 17; by default the dealer
		// stands and loses.
		GameState stands = game(new int[] { 10, 1, 10, 6, 4 });
		stands.deal();
		stands.stand();
		assertEquals(2, stands.dealerCards.size());
		assertEquals(3, stands.result);

		GameState hits = game(new int[] { 10, 1, 10, 6, 4 });
		hits.applySettings(true, 0, true, true, false);
		hits.deal();
		hits.stand();
		// With hit-soft-17 the dealer draws the 4: ace+6+4 = 21, which beats 20.
		assertEquals(21, hits.dealerTotal);
		assertEquals(2, hits.result);
	}

	@Test
	public void outcomesAndPayouts() {
		GameState blackjack = game(new int[] { 1, 9, 13, 8 });
		blackjack.deal();
		assertEquals("a natural ends the round at the deal", 3, blackjack.phase);
		assertEquals(5, blackjack.result);
		// Ace+king against 9+8, and an 8 up offers no insurance: 990 + 10 × 5 / 2 = 1015.
		assertEquals(1015, blackjack.bankroll);

		GameState bothBlackjack = game(new int[] { 1, 10, 12, 1 });
		// Insurance is off, since an up ace would otherwise offer it and keep the round open after
		// the deal.
		bothBlackjack.applySettings(false, 0, true, false, false);
		bothBlackjack.deal();
		assertEquals(1, bothBlackjack.result);
		assertEquals(1000, bothBlackjack.bankroll);

		GameState push = game(new int[] { 10, 10, 8, 8 });
		push.deal();
		push.stand();
		assertEquals(1, push.result);
		assertEquals(1000, push.bankroll);

		GameState bust = game(new int[] { 10, 10, 6, 5, 10 });
		bust.deal();
		bust.hit();
		assertEquals(3, bust.phase);
		assertEquals(2, bust.result);
		// 16 plus the 10 makes 26, so no hand waits on the dealer, who keeps 10+5.
		assertEquals("the dealer draws nothing against a bust", 2, bust.dealerCards.size());
		assertEquals(990, bust.bankroll);

		GameState dealerBust = game(new int[] { 10, 10, 8, 6, 9 });
		dealerBust.deal();
		dealerBust.stand();
		assertEquals(25, dealerBust.dealerTotal);
		assertEquals(3, dealerBust.result);
		assertEquals(1010, dealerBust.bankroll);
	}

	@Test
	public void theShoeIsShuffledOnlyWhenEmpty() {
		GameState game = new GameState();
		game.setDecks(1);
		Phone.stack(game, new int[] { 2, 3, 4, 5 });
		game.deal();
		assertEquals(5, ((Card) game.dealerCards.elementAt(1)).rank);
		// The four stacked cards were the whole shoe; the hit finds it empty and builds and
		// shuffles one 52-card deck before it draws.
		assertEquals("no new pack before the last card is drawn", 0, game.shoe.size());
		game.hit();
		assertEquals(51, game.shoe.size());
		Hashtable pack = new Hashtable();
		game.shoe.addElement(game.playerCards.elementAt(2));
		for (int i = 0; i < game.shoe.size(); i++) {
			Card card = (Card) game.shoe.elementAt(i);
			pack.put(card.suit + "/" + card.rank, card);
		}
		assertEquals("one whole deck", 52, pack.size());
		game.setDecks(1);
		assertEquals("the same deck count keeps the shoe", 52, game.shoe.size());
	}

	@Test
	public void theBankrollBalancesAfterWonAndLostRounds() {
		GameState game = game(new int[] { 10, 10, 9, 7, 10, 10, 6, 8, 10 });
		game.deal();
		game.stand();
		// 19 beats 17 and pays 20: 1010 = 1000 - 10 + 20.
		assertEquals(3, game.result);
		assertBankrollBalances(game);
		assertTrue("the stake counted once", game.winningsText.indexOf("Total staked: 10\n") >= 0);
		game.nextRound();
		assertBankrollBalances(game);
		game.bankroll -= 20;
		game.bet += 20;
		game.deal();
		// 16 against 18; doubling takes another 20 (bankroll 970) and the 10 busts, so totalBet is
		// 10 + 40 and 1000 - 50 + 20 = 970.
		game.doubleDown();
		assertEquals(2, game.result);
		assertEquals(40, game.bet);
		assertBankrollBalances(game);
		game.nextRound();
		assertEquals(970, game.bankroll);
		assertBankrollBalances(game);
	}

	@Test
	public void doubleDownFollowsTheRuleAndTheBankroll() {
		int[][] hands = { { 4, 5 }, { 4, 6 }, { 5, 7 } };
		// Totals 9, 10 and 12: rule 0 allows any, rule 1 only 10 to 11, rule 2 only 9 to 11.
		boolean[][] allowed = { { true, true, true }, { false, true, false }, { true, true, false } };
		for (int rule = 0; rule < 3; rule++) {
			for (int h = 0; h < hands.length; h++) {
				GameState game = game(new int[] { hands[h][0], 10, hands[h][1], 7 });
				game.applySettings(false, rule, true, true, false);
				game.deal();
				assertEquals("rule " + rule + " hand " + h, allowed[rule][h], game.canDouble);
			}
		}
		GameState poor = game(new int[] { 5, 10, 6, 7 });
		poor.bankroll = 9;
		poor.deal();
		assertFalse("the bankroll must cover the stake", poor.canDouble);
		GameState game = game(new int[] { 5, 10, 6, 7, 10 });
		game.bankroll = 10;
		game.deal();
		game.doubleDown();
		assertEquals("exactly one card", 3, game.playerCards.size());
		assertTrue(game.doubledDown);
		assertEquals(3, game.phase);
		assertEquals(3, game.result);
		// 5+6 = 11 doubles with all 10 left, draws a 10 for a three-card 21, beats 17 and is paid
		// 2 × 20 = 40.
		assertEquals(40, game.bankroll);
	}

	@Test
	public void splitHandsAndSplitAces() {
		GameState game = game(new int[] { 8, 10, 8, 9, 3, 10, 10 });
		game.deal();
		assertTrue(game.canSplit);
		// The second 8 waits for the second hand; the first gets the 3 for 11, and the hit's 10
		// makes 21, which moves play on to 8 + 10 = 18.
		game.split();
		assertEquals(980, game.bankroll);
		assertEquals(8, game.splitCard.rank);
		assertEquals(11, game.playerTotal);
		assertFalse("no re-split", game.canSplit);
		game.hit();
		assertEquals("a hit to 21 ends the first hand", 1, game.activeHand);
		assertEquals(21, game.splitTotal);
		assertEquals(18, game.playerTotal);
		game.stand();
		assertEquals(3, game.splitResult);
		assertEquals(2, game.result);
		// Against the dealer's 19 the split hand wins 20 and the other hand loses: 980 + 20 =
		// 1000.
		assertEquals(1000, game.bankroll);
		assertBankrollBalances(game);

		GameState aces = game(new int[] { 1, 10, 1, 7, 5, 9 });
		aces.deal();
		aces.split();
		assertEquals("split aces take one card each", 3, aces.phase);
		assertEquals(16, aces.splitTotal);
		assertEquals(20, aces.playerTotal);

		GameState hitAces = game(new int[] { 1, 10, 1, 7, 5, 9 });
		hitAces.applySettings(false, 0, false, true, true);
		hitAces.deal();
		hitAces.split();
		assertEquals(1, hitAces.phase);
		assertFalse("no double on split", hitAces.canDouble);
	}

	@Test
	public void insurancePaysTwoToOneOnADealerBlackjack() {
		GameState paid = game(new int[] { 10, 10, 9, 1 });
		paid.deal();
		assertTrue(paid.insuranceOffered);
		paid.takeInsurance();
		// Insurance is half of 10; the 10 under the ace makes a dealer blackjack, which pays 3 × 5
		// = 15 back while the hand itself loses.
		assertEquals(985, paid.bankroll);
		paid.stand();
		assertFalse(paid.insuranceOffered);
		assertEquals(4, paid.result);
		assertEquals(1000, paid.bankroll);
		assertBankrollBalances(paid);

		GameState lost = game(new int[] { 10, 7, 9, 1 });
		lost.deal();
		lost.takeInsurance();
		lost.stand();
		assertEquals(3, lost.result);
		assertEquals(1005, lost.bankroll);

		GameState none = game(new int[] { 10, 7, 9, 1 });
		none.applySettings(false, 0, true, false, false);
		none.deal();
		assertFalse(none.insuranceOffered);
	}

	@Test
	public void hintsForHardSoftAndPairHands() {
		// Each deal has a 5 in the hole; the hands are hard 16, soft 18, a pair of 8s, hard 11 and
		// hard 17.
		int[][] deals = { { 10, 5, 6, 10 }, { 1, 5, 7, 9 }, { 8, 5, 8, 10 }, { 6, 5, 5, 6 }, { 10, 5, 7, 10 } };
		int[] tables = { 1, 2, 4, 3, 1 };
		String[] moves = { "Hit", "Hit", "Split", "Double", "Stand" };
		for (int i = 0; i < deals.length; i++) {
			GameState game = game(deals[i]);
			game.deal();
			assertTrue(game.hintAvailable);
			assertEquals(tables[i], game.hintTable);
			assertTrue(game.hintText, game.hintText.startsWith(moves[i] + ":"));
		}
	}
}
