/*
 * Compile-time stand-in, not part of the game: javac 17 with -target 8 turns the game's string
 * concatenation into StringBuilder calls, and the CLDC 1.1 API jar, the game's boot class path,
 * has no StringBuilder. This gives javac the members that concatenation calls. It goes on the boot
 * class path only while compiling; at run time the Java runtime under MicroEmulator has the real
 * class, and it is never put in the MIDlet suite.
 */
package java.lang;

/**
 * Unlike java.lang.StringBuilder, this has no float, double or char[] appends.
 */
public final class StringBuilder {

	private StringBuffer buffer;

	public StringBuilder() {
		buffer = new StringBuffer();
	}

	public StringBuilder(String text) {
		buffer = new StringBuffer(text);
	}

	public StringBuilder append(String text) {
		buffer.append(text);
		return this;
	}

	public StringBuilder append(Object value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(char value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(int value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(long value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(boolean value) {
		buffer.append(value);
		return this;
	}

	public String toString() {
		return buffer.toString();
	}
}
