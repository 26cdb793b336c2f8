/*
 * Drives each play option through the running MIDlet: the double-down rule, doubling after a
 * split, hitting split aces, insurance, hints, and the deck and soft-17 settings saved from the
 * settings screen. Each test builds a table with the helper below, stacks known cards with
 * Phone.deal, and moves and fires the selector with Phone.press and Phone.play. It then checks the
 * shared GameState and the table's own fields, read through Phone.field. The helper's rules reach
 * the table only through syncTableState, so the settings are set before it runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Double, split, insurance, hints and the settings that rule them, worked through the MIDlet. */
public class PlayOptionsTest {

	/** A table after New Game, its rules set as the settings screen holds them and joined as a return to the menu joins them. */
	private static TableCanvas table(int doubleRule, boolean doubleSplit, boolean hitAces, boolean insurance) {
		TableCanvas table = Phone.table();
		SettingsCanvas settings = Phone.midlet.settingsCanvas;
		settings.doubleDownRule = doubleRule;
		settings.doubleSplit = doubleSplit;
		settings.hitAces = hitAces;
		settings.insurance = insurance;
		// The four fields are written first and then synced, since the table takes its rules from
		// the settings at this call; the FIRE press puts down the opening bet of 2 that the
		// double-down test later sees as 4.
		Phone.midlet.syncTableState();
		Phone.press(table, Phone.FIRE);
		return table;
	}

	private static int selector(TableCanvas table) {
		// Phone.field hands back the table's selectorIndex boxed as an Integer, so it is unboxed
		// here.
		return ((Integer) Phone.field(table, "selectorIndex")).intValue();
	}

	@Test
	public void doubleDownIsOfferedAsTheRuleSaysAndDealsOneCard() {
		// Entry i says whether the stacked two-card nine may double under rule i: rules 0 and 2
		// allow it, rule 1 does not.
		boolean[] ninesDouble = { true, false, true };
		for (int rule = 0; rule < 3; rule++) {
			TableCanvas table = table(rule, true, false, true);
			GameState game = Phone.deal(table, new int[] { 4, 10, 5, 7, 10 });
			// RIGHT moves onto Double, index 2, only when the rule offers it; otherwise the
			// selector stays at 0.
			Phone.press(table, Phone.RIGHT);
			assertEquals("rule " + rule, ninesDouble[rule] ? 2 : 0, selector(table));
			if (ninesDouble[rule]) {
				// Doubling draws exactly one card and ends the hand: 3 cards, total 19, phase 3,
				// and the bet of 2 becomes 4.
				Phone.play(table, Phone.FIRE);
				assertEquals(3, game.playerCards.size());
				assertEquals(3, game.phase);
				assertEquals(19, game.playerTotal);
				assertEquals(4, game.bet);
				assertEquals(3, ((Integer) Phone.field(table, "playerCardsDrawn")).intValue());
			}
		}
	}

	@Test
	public void splitHandsArePlayedInTurn() {
		TableCanvas table = table(1, true, false, true);
		GameState game = Phone.deal(table, new int[] { 8, 10, 8, 9, 3, 10, 10 });
		// DOWN and then RIGHT reach Split.
		Phone.press(table, Phone.DOWN);
		Phone.press(table, Phone.RIGHT);
		Phone.play(table, Phone.FIRE);
		assertTrue(game.isSplit);
		assertEquals(0, game.activeHand);
		Phone.press(table, Phone.RIGHT);
		Phone.play(table, Phone.FIRE);
		// Doubling the first split hand gives it one card for 21 and moves play to the second
		// hand.
		assertTrue(game.splitDoubledDown);
		assertEquals(21, game.splitTotal);
		assertEquals(1, game.activeHand);
		assertEquals(2, ((Integer) Phone.field(table, "playerCardsDrawn")).intValue());
		assertEquals("the selector stays on Double", 2, selector(table));
		// Under rule 1 the second hand may not double, so FIRE on Double is ignored rather than
		// moving the selector.
		assertFalse(game.canDouble);
		Phone.play(table, Phone.FIRE);
		assertEquals("a second hand that may not double keeps its cards", 2, game.playerCards.size());
		// LEFT and DOWN reach Stand, which ends the round and settles both hands against the
		// dealer.
		Phone.press(table, Phone.LEFT);
		Phone.press(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		assertEquals(3, game.phase);
		assertEquals(3, game.splitResult);
		assertEquals(2, game.result);
		assertEquals(1002, game.bankroll);

		// With rule 0 and hitAces off, split aces get one card each, and the round ends at once
		// with the hole card shown.
		table = table(0, true, false, true);
		game = Phone.deal(table, new int[] { 1, 10, 1, 7, 5, 9 });
		Phone.press(table, Phone.DOWN);
		Phone.press(table, Phone.RIGHT);
		Phone.play(table, Phone.FIRE);
		assertEquals("split aces take one card each", 3, game.phase);
		assertTrue(((Boolean) Phone.field(table, "dealerRevealed")).booleanValue());
		assertEquals(2, ((Integer) Phone.field(table, "playerCardsDrawn")).intValue());

		// With hitAces on and doubleSplit off, split aces stay in play, but Double is not offered,
		// so RIGHT leaves the selector on 0 and FIRE hits for a third card.
		table = table(0, false, true, true);
		game = Phone.deal(table, new int[] { 1, 10, 1, 7, 5, 9 });
		Phone.press(table, Phone.DOWN);
		Phone.press(table, Phone.RIGHT);
		Phone.play(table, Phone.FIRE);
		assertEquals(1, game.phase);
		Phone.press(table, Phone.RIGHT);
		assertEquals("no double on split", 0, selector(table));
		Phone.play(table, Phone.FIRE);
		assertEquals(3, game.playerCards.size());
	}

	@Test
	public void insuranceIsOfferedOnADealerAce() {
		TableCanvas table = table(0, true, false, true);
		GameState game = Phone.deal(table, new int[] { 10, 10, 9, 1 });
		assertTrue(game.insuranceOffered);
		// Taking insurance costs half the bet of 2, so the bankroll falls from 998 to 997.
		Phone.play(table, Phone.FIRE);
		assertEquals(997, game.bankroll);
		Phone.press(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		assertEquals(4, game.result);
		assertEquals(1000, game.bankroll);

		table = table(0, true, false, true);
		// A player natural against a dealer ace still waits in phase 1 for the insurance answer.
		game = Phone.deal(table, new int[] { 1, 7, 13, 1 });
		assertEquals("the natural waits on the insurance choice", 1, game.phase);
		Phone.press(table, Phone.RIGHT);
		// Declining leaves the natural to pay 3 on the stake of 2, giving 1003.
		Phone.play(table, Phone.FIRE);
		assertFalse(game.insured);
		assertEquals(5, game.result);
		assertEquals(1003, game.bankroll);
		assertTrue(((Boolean) Phone.field(table, "dealerRevealed")).booleanValue());

		table = table(0, true, false, false);
		// With insurance off, the same dealer ace brings no offer.
		game = Phone.deal(table, new int[] { 10, 10, 9, 1 });
		assertFalse(game.insuranceOffered);
	}

	@Test
	public void theHintShowsScrollsAndCanBeTurnedOff() {
		TableCanvas table = table(0, true, false, true);
		Phone.deal(table, new int[] { 10, 5, 6, 10 });
		// RIGHT_SOFT toggles the hint: the first press shows it and the second hides it.
		Phone.press(table, Phone.RIGHT_SOFT);
		assertTrue(((Boolean) Phone.field(table, "showingHint")).booleanValue());
		// The hint is painted before scrolling; DOWN must then move hintScroll above 0, and UP
		// must bring it back to 0.
		Phone.paint(table);
		Phone.press(table, Phone.DOWN);
		assertTrue(((Integer) Phone.field(table, "hintScroll")).intValue() > 0);
		Phone.press(table, Phone.UP);
		assertEquals(0, ((Integer) Phone.field(table, "hintScroll")).intValue());
		Phone.press(table, Phone.RIGHT_SOFT);
		assertFalse(((Boolean) Phone.field(table, "showingHint")).booleanValue());

		table = Phone.table();
		// Hints are switched off on a fresh table, so RIGHT_SOFT shows nothing; painting then
		// checks that the table draws without one.
		Phone.midlet.settingsCanvas.hints = false;
		Phone.midlet.syncTableState();
		Phone.deal(table, new int[] { 10, 5, 6, 10 });
		Phone.press(table, Phone.RIGHT_SOFT);
		assertFalse(((Boolean) Phone.field(table, "showingHint")).booleanValue());
		Phone.paint(table);
	}

	@Test
	public void settingsAreSavedCancelledAndConfirmedAndChangePlay() throws Exception {
		MenuCanvas menu = Phone.start();
		SettingsCanvas settings = (SettingsCanvas) Phone.menuItem(menu, 2, SettingsCanvas.class);
		// LEFT, UP and RIGHT change settings, but LEFT_SOFT leaves without saving, so decks,
		// insurance and hints keep their defaults.
		Phone.press(settings, Phone.LEFT);
		Phone.press(settings, Phone.UP);
		Phone.press(settings, Phone.RIGHT);
		Phone.press(settings, Phone.LEFT_SOFT);
		Phone.waitFor(MenuCanvas.class, false);
		assertEquals("cancelled", 2, settings.decks);
		assertTrue("back to the defaults", settings.insurance && settings.hints);

		Phone.menuItem(menu, 2, SettingsCanvas.class);
		// These changes are saved by RIGHT_SOFT, which writes the decks and soft17 records that
		// SettingsStore reads back.
		Phone.press(settings, Phone.DOWN);
		Phone.press(settings, Phone.LEFT);
		Phone.press(settings, Phone.DOWN);
		Phone.press(settings, Phone.RIGHT);
		Phone.paint(settings);
		Phone.press(settings, Phone.RIGHT_SOFT);
		Phone.waitFor(MenuCanvas.class, false);
		assertEquals(1, SettingsStore.readInt(SettingsStore.loadRecord("decks")));
		assertTrue(SettingsStore.readBoolean(SettingsStore.loadRecord("soft17")));

		TableCanvas table = (TableCanvas) Phone.menuItem(menu, 0, TableCanvas.class);
		Phone.press(table, Phone.FIRE);
		GameState game = Phone.deal(table, new int[] { 10, 1, 10, 6, 4 });
		// Standing makes the dealer play; under soft17 the dealer draws a third card.
		Phone.play(table, Phone.DOWN);
		Phone.play(table, Phone.FIRE);
		assertEquals("the dealer hits soft 17", 3, game.dealerCards.size());
		Phone.press(table, Phone.UP);
		// An empty stack deals from the shoe, which with one deck holds 52 − 4 = 48 after the
		// deal.
		Phone.deal(table, new int[0]);
		assertEquals("one deck", 48, game.shoe.size());

		Phone.press(table, Phone.LEFT_SOFT);
		Phone.waitFor(MenuCanvas.class, false);
		Phone.menuItem(menu, 2, SettingsCanvas.class);
		// Going back to 2 decks mid-game makes RIGHT_SOFT ask first; the question is painted, and
		// RIGHT_SOFT answers No.
		Phone.press(settings, Phone.UP);
		Phone.press(settings, Phone.RIGHT);
		Phone.press(settings, Phone.RIGHT_SOFT);
		Phone.paint(settings);
		Phone.press(settings, Phone.RIGHT_SOFT);
		assertEquals("No keeps the settings screen", settings, Phone.current());
		assertEquals(1, SettingsStore.readInt(SettingsStore.loadRecord("decks")));
		// Asked again, LEFT_SOFT answers Yes, which saves 2 decks, resets the bankroll to 1000 and
		// leaves nothing to resume.
		Phone.press(settings, Phone.RIGHT_SOFT);
		Phone.press(settings, Phone.LEFT_SOFT);
		Phone.waitFor(MenuCanvas.class, false);
		assertEquals(2, SettingsStore.readInt(SettingsStore.loadRecord("decks")));
		assertEquals("Yes starts a new game", 1000, game.bankroll);
		assertFalse(menu.canResume());
	}
}
