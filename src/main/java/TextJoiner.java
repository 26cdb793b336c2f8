import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font and the text layout built on it. The font resource is a PNG strip of the printable
 * ASCII glyphs, ' ' to '~', in cells of one width; the strip's height is the line height. Each
 * glyph is cut from the strip with a clip window.
 */
public final class TextJoiner {

	private static final int FIRST_CHAR = 32;
	private static final int CHAR_COUNT = 95;

	public int lineHeight;
	private Image glyphs;
	private int glyphWidth;

	public TextJoiner(String path) throws java.io.IOException {
		glyphs = Image.createImage(path);
		glyphWidth = glyphs.getWidth() / CHAR_COUNT;
		lineHeight = glyphs.getHeight();
	}

	/**
	 * Draws one line with its top left corner at x, y, inside whatever clip is already set.
	 */
	public final void drawText(Graphics g, String text, int x, int y) {
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++) {
			int cell = text.charAt(i) - FIRST_CHAR;
			// Cell 0, the space, is skipped, and so is any character outside ' ' to '~'. Each of
			// them still moves x by one glyph width.
			if (cell > 0 && cell < CHAR_COUNT) {
				// The clip is narrowed to one cell and then restored, so every glyph draws inside
				// the caller's clip.
				g.clipRect(x, y, glyphWidth, lineHeight);
				g.drawImage(glyphs, x - cell * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			x += glyphWidth;
		}
	}

	public final int textWidth(String text) {
		return text.length() * glyphWidth;
	}

	/**
	 * Puts "\n" between words so that no line is wider than width, keeps the text's own "\n", and
	 * cuts a word that is wider than width on its own.
	 */
	public final String wrapText(String text, int width) {
		StringBuffer wrapped = new StringBuffer();
		String[] paragraphs = splitToArray("\n", text);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) {
				wrapped.append('\n');
			}
			String[] words = splitToArray(" ", paragraphs[p]);
			String line = null;
			for (int w = 0; w < words.length; w++) {
				String word = words[w];
				// A single character is never cut, even when it is wider than width.
				while (word.length() > 1 && textWidth(word) > width) {
					if (line != null) {
						wrapped.append(line).append('\n');
						line = null;
					}
					// At least one character goes on each cut line. The loop stops short of the
					// whole word because the whole word is known to be too wide.
					int fits = 1;
					while (textWidth(word.substring(0, fits + 1)) <= width) {
						fits++;
					}
					wrapped.append(word.substring(0, fits)).append('\n');
					// What is left of the word goes round again and may be cut once more.
					word = word.substring(fits);
				}
				if (line == null) {
					line = word;
				} else if (textWidth(line + " " + word) <= width) {
					line = line + " " + word;
				} else {
					wrapped.append(line).append('\n');
					line = word;
				}
			}
			if (line != null) {
				wrapped.append(line);
			}
		}
		return wrapped.toString();
	}

	/**
	 * The pieces of text between delimiters, empty pieces kept: "a\n\nb" gives "a", "" and "b".
	 */
	public static Vector splitToVector(String delimiter, String text) {
		Vector pieces = new Vector();
		int start = 0;
		int end = text.indexOf(delimiter);
		while (end >= 0) {
			pieces.addElement(text.substring(start, end));
			start = end + delimiter.length();
			end = text.indexOf(delimiter, start);
		}
		// The text after the last delimiter is always added, so empty text gives one empty piece.
		pieces.addElement(text.substring(start));
		return pieces;
	}

	public static String[] splitToArray(String delimiter, String text) {
		Vector pieces = splitToVector(delimiter, text);
		String[] array = new String[pieces.size()];
		pieces.copyInto(array);
		return array;
	}
}
