/*
 * Checks how TextJoiner wraps text to a pixel width and splits text on a separator. Widths are
 * given in multiples of the width of "x" in the outline font.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The wrap and split rules that every page of text rests on. */
public class TextLayoutTest {

	@Test
	public void wrapBreaksAtSpacesKeepsNewlinesAndCutsLongWords() throws Exception {
		Phone.start();
		TextJoiner font = new TextJoiner("/fonts/normal_font_outline_2px");
		int w = font.textWidth("x");
		assertEquals("a line that fits", "Hit or stand", font.wrapText("Hit or stand", 12 * w));
		// 11 widths cannot hold the 12 characters, so the break falls at the last space that fits.
		assertEquals("a break at the width", "Hit or\nstand", font.wrapText("Hit or stand", 11 * w));
		assertEquals("a break at the width", "Hit\nor\nstand", font.wrapText("Hit or stand", 5 * w));
		assertEquals("own newlines kept", "Notes:\n\n# Kings", font.wrapText("Notes:\n\n# Kings", 20 * w));
		// A word wider than the line is cut every 5 characters.
		assertEquals("a word longer than the width", "www.g\names.\nexamp\nle", font.wrapText("www.games.example", 5 * w));
		assertEquals("after a line", "at\nwww.g\names", font.wrapText("at www.games", 5 * w));
		assertEquals("empty text", "", font.wrapText("", 5 * w));
	}

	@Test
	public void splitKeepsEmptyPieces() {
		assertArrayEquals(new String[] { "a", "", "b" }, TextJoiner.splitToArray("\n", "a\n\nb"));
		// Empty text still gives one empty piece, and separators at either end give empty pieces
		// there.
		assertArrayEquals(new String[] { "" }, TextJoiner.splitToArray("\n", ""));
		assertArrayEquals(new String[] { "", "x", "" }, TextJoiner.splitToArray(", ", ", x, "));
		assertEquals(3, TextJoiner.splitToVector("\n", "a\n\nb").size());
	}
}
