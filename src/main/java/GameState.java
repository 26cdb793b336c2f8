import java.util.Random;
import java.util.Vector;

/**
 * The money, the shoe and the hands of one game, and the rules that play them. TableCanvas only
 * animates what this class has already decided: a call that ends the player's turn also plays the
 * dealer and pays the round before it returns.
 *
 * Until a round is settled the bankroll equals 1000 - totalBet + totalWon - bet, which is how
 * Blackjack.loadStats rebuilds it: bet is the stake on the table (the lower hand's), and it joins
 * totalBet when the round is settled; the split and insurance stakes join totalBet when they are
 * placed. Once settled, the bankroll equals 1000 - totalBet + totalWon, so a restart from the result
 * screen puts that stake back on the table out of the bankroll.
 */
public final class GameState {

	public int bankroll = 1000, bet = 0, totalBet = 0, totalWon = 0;
	/** 0 betting, 1 the player to act, 3 round over. */
	public int phase = 0;
	/** result and splitResult: 1 push, 2 player loses, 3 player wins, 4 dealer blackjack, 5 player blackjack. */
	public int result = 0, splitResult = 0;
	/** dealerCards.elementAt(0) is the hole card, elementAt(1) the up card. */
	public Vector dealerCards = new Vector(), playerCards = new Vector(), splitCards = new Vector();
	public Card splitCard = null;
	public int dealerTotal, playerTotal, splitTotal;
	public boolean dealerSoft, playerSoft, dealerBlackjack, playerBlackjack, splitBlackjack;
	/** After a split, the first hand (played first, upper row) ends up in splitCards with splitBet. */
	public boolean isSplit = false;
	public int activeHand = 0, splitBet = 0;
	public boolean doubledDown, splitDoubledDown, canDouble, canSplit;
	public boolean insuranceOffered, insured;
	public int insuranceBet = 0;
	public boolean hitSplitAces = false;
	/** hintTable: 1 hard, 2 soft, 3 double, 4 split chart. */
	public boolean hintAvailable = false;
	public int hintTable = 0;
	public String hintText = "";
	public String winningsText = "";

	private boolean dealerHitsSoft17 = false, doubleOnSplit = true, offerInsurance = true;
	private int doubleDownRule = 0;
	private int decks = 2;
	/** Cards are drawn from the front; a new pack is shuffled only once it is empty. */
	Vector shoe = new Vector();
	private Random random = new Random();
	/** Set by total: whether it counted an ace as 11. */
	private boolean soft;

	public final void applySettings(boolean soft17, int doubleDownRule, boolean doubleSplit,
			boolean insurance, boolean hitAces) {
		this.dealerHitsSoft17 = soft17;
		this.doubleDownRule = doubleDownRule;
		this.doubleOnSplit = doubleSplit;
		this.offerInsurance = insurance;
		this.hitSplitAces = hitAces;
	}

	/**
	 * A new number of decks takes effect with a new pack; the same number keeps the shoe.
	 */
	public final void setDecks(int decks) {
		if (decks != this.decks) {
			this.decks = decks;
			shoe.removeAllElements();
		}
	}

	public final void newGame() {
		bankroll = 1000;
		bet = 0;
		totalBet = 0;
		totalWon = 0;
		clearRound();
	}

	public final void nextRound() {
		bet = 0;
		clearRound();
	}

	public final void deal() {
		if (phase != 0) {
			return;
		}
		playerCards.addElement(draw());
		dealerCards.addElement(draw());
		playerCards.addElement(draw());
		dealerCards.addElement(draw());
		phase = 1;
		updateTotals();
		// Insurance hangs only on the up card, which is the second dealer card drawn, so a hole
		// ace never offers it.
		insuranceOffered = offerInsurance && ((Card) dealerCards.elementAt(1)).rank == 1;
		// With insurance on offer, a player blackjack does not settle at the deal, so the player
		// can still insure before standing.
		if (playerBlackjack && !insuranceOffered) {
			finishRound();
		} else {
			updateChoices();
		}
	}

	public final void hit() {
		if (phase != 1) {
			return;
		}
		insuranceOffered = false;
		playerCards.addElement(draw());
		updateTotals();
		// A total of 21 ends the hand as surely as a bust, so no hit is ever offered on 21.
		if (playerTotal >= 21) {
			endHand();
		} else {
			updateChoices();
		}
	}

	public final void stand() {
		if (phase != 1) {
			return;
		}
		insuranceOffered = false;
		endHand();
	}

	public final void doubleDown() {
		if (phase != 1 || !canDouble) {
			return;
		}
		insuranceOffered = false;
		// A doubled split stake joins totalBet at once, like the split stake itself. The table
		// stake joins it only at settlement, so here only the bankroll pays: a bet of 10 leaves 10
		// more out of the bankroll and 20 on the table.
		if (isSplit && activeHand == 0) {
			bankroll -= splitBet;
			totalBet += splitBet;
			splitBet *= 2;
			splitDoubledDown = true;
		} else {
			bankroll -= bet;
			bet *= 2;
			doubledDown = true;
		}
		playerCards.addElement(draw());
		updateTotals();
		endHand();
	}

	public final void split() {
		if (phase != 1 || !canSplit) {
			return;
		}
		insuranceOffered = false;
		isSplit = true;
		// The split hand matches the table stake and is counted in totalBet as soon as it is
		// placed.
		splitBet = bet;
		bankroll -= splitBet;
		totalBet += splitBet;
		// The second card of the pair waits in splitCard for the second hand. The first hand keeps
		// the first card and draws a new second card.
		splitCard = (Card) playerCards.elementAt(1);
		playerCards.removeElementAt(1);
		playerCards.addElement(draw());
		activeHand = 0;
		updateTotals();
		if (splitHandDone()) {
			endHand();
		} else {
			updateChoices();
		}
	}

	public final void takeInsurance() {
		// Insurance is half the stake rounded down: 10 gives 5 and 5 gives 2. It can be taken
		// once, and only while it is still on offer.
		if (!insuranceOffered || insured || bankroll < bet / 2) {
			return;
		}
		insured = true;
		insuranceBet = bet / 2;
		bankroll -= insuranceBet;
		totalBet += insuranceBet;
	}

	/**
	 * Ends the hand being played. The first split hand moves to splitCards and the second hand gets
	 * its second card at once; any other hand ends the player's turn.
	 */
	private void endHand() {
		if (isSplit && activeHand == 0) {
			// The Vector itself moves to splitCards and a new one takes its place, so the two
			// hands never share a list.
			splitCards = playerCards;
			splitTotal = playerTotal;
			splitBlackjack = playerBlackjack;
			activeHand = 1;
			playerCards = new Vector();
			playerCards.addElement(splitCard);
			playerCards.addElement(draw());
			updateTotals();
			if (splitHandDone()) {
				finishRound();
			} else {
				updateChoices();
			}
			return;
		}
		finishRound();
	}

	/**
	 * A split hand ends on the card dealt to it when that makes 21, or when it holds a split ace
	 * and "Hit on Split Aces" is No.
	 */
	private boolean splitHandDone() {
		return playerTotal == 21 || (splitCard.rank == 1 && !hitSplitAces);
	}

	/**
	 * The dealer draws only while a hand still waits on the dealer's total (one that is neither
	 * bust nor a blackjack), then every hand is paid.
	 */
	private void finishRound() {
		// A bust or a blackjack does not need the dealer's total. If neither hand needs it, the
		// dealer's cards stay at two.
		boolean handWaits = playerTotal <= 21 && !playerBlackjack;
		if (isSplit && splitTotal <= 21 && !splitBlackjack) {
			handWaits = true;
		}
		// A soft 17 is hit only under the "hits soft 17" rule. For example, A-6 stands by default,
		// and the rule would draw on it.
		while (handWaits && (dealerTotal < 17 || (dealerTotal == 17 && dealerSoft && dealerHitsSoft17))) {
			dealerCards.addElement(draw());
			updateTotals();
		}
		// The stake shown for the round counts the split and insurance stakes too, even though
		// only bet joins totalBet here.
		int stake = bet + splitBet + insuranceBet;
		int won = 0;
		result = outcome(playerTotal, playerBlackjack);
		won += payout(result, bet);
		if (isSplit) {
			splitResult = outcome(splitTotal, splitBlackjack);
			won += payout(splitResult, splitBet);
		}
		if (insured && dealerBlackjack) {
			// Insurance returns its stake plus 2 to 1: 5 pays 15.
			won += insuranceBet * 3;
		}
		bankroll += won;
		totalWon += won;
		// The table stake, doubled if the hand was doubled, joins totalBet only now, which keeps
		// the bankroll identity in the class comment.
		totalBet += bet;
		phase = 3;
		canDouble = false;
		canSplit = false;
		hintAvailable = false;
		hintTable = 0;
		hintText = "";
		winningsText = "This round\nStake: " + stake + "\nWinnings: " + won + "\n\nThis game\nTotal staked: "
				+ totalBet + "\nTotal won: " + totalWon + "\nBankroll: " + bankroll;
	}

	private int outcome(int total, boolean blackjack) {
		// A bust loses before anything else, so it loses even when the dealer busts too.
		if (total > 21) {
			return 2;
		}
		if (blackjack) {
			return dealerBlackjack ? 1 : 5;
		}
		// A dealer blackjack beats every hand that is not a blackjack itself, a three-card 21
		// included.
		if (dealerBlackjack) {
			return 4;
		}
		if (dealerTotal > 21 || total > dealerTotal) {
			return 3;
		}
		return total == dealerTotal ? 1 : 2;
	}

	private static int payout(int result, int stake) {
		switch (result) {
		case 1:
			// A push returns the stake and a win returns twice it. Results 2 and 4 return nothing.
			return stake;
		case 3:
			return stake * 2;
		case 5:
			// 3 to 2 plus the stake, rounded down: 10 pays 25 and 5 pays 12.
			return stake * 5 / 2;
		}
		return 0;
	}

	private void clearRound() {
		phase = 0;
		result = 0;
		splitResult = 0;
		dealerCards.removeAllElements();
		playerCards.removeAllElements();
		splitCards.removeAllElements();
		splitCard = null;
		dealerTotal = playerTotal = splitTotal = 0;
		dealerSoft = playerSoft = dealerBlackjack = playerBlackjack = splitBlackjack = false;
		isSplit = false;
		activeHand = 0;
		splitBet = 0;
		doubledDown = splitDoubledDown = canDouble = canSplit = false;
		insuranceOffered = insured = false;
		insuranceBet = 0;
		hintAvailable = false;
		hintTable = 0;
		hintText = "";
	}

	private Card draw() {
		if (shoe.isEmpty()) {
			// A pack is decks × 52 cards, suits 32, 64, 128 and 256, each with rank 1 to 13.
			for (int d = 0; d < decks; d++) {
				for (int suit = 32; suit <= 256; suit *= 2) {
					for (int rank = 1; rank <= 13; rank++) {
						shoe.addElement(new Card(suit, rank));
					}
				}
			}
			// Fisher–Yates shuffle: each position swaps with a random one at or below it.
			for (int i = shoe.size() - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				Object card = shoe.elementAt(i);
				shoe.setElementAt(shoe.elementAt(j), i);
				shoe.setElementAt(card, j);
			}
		}
		// Drawing from the front lets Phone.stack put known cards ahead of whatever the shoe
		// holds.
		Card card = (Card) shoe.elementAt(0);
		shoe.removeElementAt(0);
		return card;
	}

	private void updateTotals() {
		playerTotal = total(playerCards);
		// soft is the side effect of the total call just above, so each of these reads must follow
		// its own total call.
		playerSoft = soft;
		playerBlackjack = playerTotal == 21 && playerCards.size() == 2;
		dealerTotal = total(dealerCards);
		dealerSoft = soft;
		// The hole card always counts, so dealerBlackjack is known as soon as the deal is done.
		dealerBlackjack = dealerTotal == 21 && dealerCards.size() == 2;
	}

	private int total(Vector cards) {
		int sum = 0;
		boolean ace = false;
		for (int i = 0; i < cards.size(); i++) {
			Card card = (Card) cards.elementAt(i);
			sum += card.getValue();
			ace = ace || card.rank == 1;
		}
		// Only one ace can count 11, since two would make at least 22. A+6 is soft 17, while
		// A+6+10 is hard 17.
		soft = ace && sum + 10 <= 21;
		return soft ? sum + 10 : sum;
	}

	/**
	 * What the hand being played may do next, and the expert hint for it.
	 */
	private void updateChoices() {
		int stake = (isSplit && activeHand == 0) ? splitBet : bet;
		boolean firstTwo = playerCards.size() == 2;
		// doubleDownRule 0 allows any total, 1 allows only 10 to 11, and 2 allows 9 to 11.
		boolean totalFits = doubleDownRule == 0 || (playerTotal >= (doubleDownRule == 1 ? 10 : 9) && playerTotal <= 11);
		// The bankroll must cover the stake of the hand being played, and a split hand doubles
		// only under the "double on split" rule.
		canDouble = firstTwo && totalFits && (!isSplit || doubleOnSplit) && bankroll >= stake;
		Card first = (Card) playerCards.elementAt(0);
		// Ranks must match, so a ten and a king count the same but do not split. A hand that is
		// already split never splits again.
		canSplit = firstTwo && !isSplit && first.rank == ((Card) playerCards.elementAt(1)).rank && bankroll >= bet;
		updateHint(first);
	}

	private static final int HIT = 0, STAND = 1, DOUBLE = 2, SPLIT = 3;

	/**
	 * Basic strategy for the hand against the dealer's up card, with the chart it is read from.
	 */
	private void updateHint(Card first) {
		int up = ((Card) dealerCards.elementAt(1)).getValue();
		// An ace up card counts 11 in the chart.
		if (up == 1) {
			up = 11;
		}
		// The pair rows are read only when a split is actually possible, so an unaffordable pair
		// falls through to the hard or soft chart.
		int pair = canSplit ? first.getValue() : 0;
		int move;
		if (pair == 1 || pair == 8 || (pair == 9 && up != 7 && up < 10) || ((pair == 7 || pair == 2 || pair == 3) && up <= 7)
				|| (pair == 6 && up <= 6) || (pair == 4 && (up == 5 || up == 6))) {
			move = SPLIT;
			hintTable = 4;
		} else if (playerSoft) {
			if (playerTotal >= 19 || (playerTotal == 18 && up <= 8)) {
				move = STAND;
			} else {
				move = HIT;
			}
			if ((playerTotal == 18 || playerTotal == 17) && up >= 3 && up <= 6
					|| (playerTotal == 16 || playerTotal == 15) && up >= 4 && up <= 6
					|| (playerTotal == 14 || playerTotal == 13) && up >= 5 && up <= 6) {
				// Where the chart says double but doubling is not allowed, the hit or stand move
				// stays.
				move = canDouble ? DOUBLE : move;
			}
			hintTable = move == DOUBLE ? 3 : 2;
		} else {
			if (playerTotal >= 17 || (playerTotal >= 13 && up <= 6) || (playerTotal == 12 && up >= 4 && up <= 6)) {
				move = STAND;
			} else {
				move = HIT;
			}
			if (canDouble && (playerTotal == 11 && up <= 10 || playerTotal == 10 && up <= 9
					|| playerTotal == 9 && up >= 3 && up <= 6)) {
				move = DOUBLE;
			}
			hintTable = move == DOUBLE ? 3 : 1;
		}
		String hand = (playerSoft ? "soft " : "hard ") + playerTotal;
		String dealer = "the dealer's " + (up == 11 ? "ace" : Integer.toString(up));
		switch (move) {
		case SPLIT:
			hintText = "Split: two hands that each start with " + (pair == 1 ? "an ace" : "a " + pair)
					+ " do better against " + dealer + " than one " + hand + ".";
			break;
		case DOUBLE:
			hintText = "Double: " + hand + " against " + dealer
					+ " is a strong start, so double your stake for one more card.";
			break;
		case STAND:
			hintText = "Stand: with " + hand + " against " + dealer + (playerTotal >= 17
					? ", a hit is too likely to bust you or to spoil a good hand."
					: ", the dealer is likely to bust, so take no risk yourself.");
			break;
		default:
			hintText = "Hit: " + hand + " against " + dealer + (playerTotal <= 11
					? " cannot bust with one more card." : " is likely to lose unless it improves.");
		}
		hintAvailable = true;
	}
}
