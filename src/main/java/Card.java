/**
 * One playing card. suit is 32, 64, 128 or 256, the four cells of /cards/suits.png; rank runs from
 * 1 (ace) to 13 (king), the cells of /cards/nums.png.
 */
public final class Card {

	/**
	 * Fields stay public and mutable so that a card can be built for any suit and rank pair.
	 */
	public int suit;
	public int rank;

	public Card(int suit, int rank) {
		this.suit = suit;
		this.rank = rank;
	}

	/**
	 * An ace counts 1 here (GameState counts it 11 where that does not bust); court cards count 10.
	 */
	public final int getValue() {
		// Jack, queen and king (11 to 13) fall to 10, and an ace stays 1.
		return rank > 10 ? 10 : rank;
	}
}
