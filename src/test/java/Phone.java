import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's Headless mode and works its screens the
 * way the phone would, by key presses and paints on a 240 x 320 image. The record stores are files
 * under the tests' own user.home (set in the pom), so that a restart finds them.
 */
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

	static Blackjack midlet;

	/** Starts the game with no saved records and waits for the main menu, passing the splash. */
	static MenuCanvas start() {
		// Deleting these files gives a first-run start.
		File[] records = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
		for (int i = 0; records != null && i < records.length; i++) {
			records[i].delete();
		}
		return restart();
	}

	/**
	 * Starts the game again in this JVM, keeping the record stores. Right after a restart,
	 * MicroEmulator 2.0.4 briefly has no current MIDlet, and then finds no image that the game's
	 * loading thread asks for ("Cannot load PNG"); when that hits a font, the game stays on its
	 * loading screen. Such a start is tried once more.
	 */
	static MenuCanvas restart() {
		for (int attempt = 1;; attempt++) {
			Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320", "Blackjack" });
			midlet = (Blackjack) MIDletBridge.getCurrentMIDlet();
			try {
				return (MenuCanvas) waitFor(MenuCanvas.class, true);
			} catch (AssertionError stalled) {
				// Only a stall on the loading screen is retried, and only once. Any other failure
				// is raised as it is.
				if (attempt == 2 || !(current() instanceof SpriteCanvas)) {
					throw stalled;
				}
			}
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Polls up to ten seconds for a screen of that class; with passSplash a key release dismisses the splash. */
	static Displayable waitFor(Class screen, boolean passSplash) {
		for (int i = 0; i < 200; i++) {
			Displayable shown = current();
			if (screen.isInstance(shown)) {
				return shown;
			}
			if (passSplash && shown instanceof SpriteCanvas) {
				((SpriteCanvas) shown).keyReleased(RIGHT_SOFT);
			}
			sleep(50);
		}
		throw new AssertionError("no " + screen.getName() + " shown, but " + current());
	}

	/** From the main menu, the entry at that index (Resume Game skipped while locked) with FIRE. */
	static Displayable menuItem(MenuCanvas menu, int item, Class screen) {
		while (menu.selectedItem != item) {
			press(menu, DOWN);
		}
		press(menu, FIRE);
		return waitFor(screen, false);
	}

	/** New Game from a fresh menu, with the rules given as the settings screen holds them. */
	static TableCanvas table() {
		return (TableCanvas) menuItem(start(), 0, TableCanvas.class);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** A soft key code as it is, or a game action such as Canvas.FIRE through the canvas's key code. */
	static void press(Canvas canvas, int key) {
		// Negative codes are soft keys and are passed as they are. Game actions go through the
		// canvas's own key mapping.
		call(canvas, "keyPressed", int.class, new Integer(key < 0 ? key : canvas.getKeyCode(key)));
	}

	/**
	 * Screens are compared by their pixels, painted off screen at 240 × 320.
	 */
	static int[] paint(Canvas canvas) {
		Image image = Image.createImage(240, 320);
		call(canvas, "paint", Graphics.class, image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	/** The game's canvases make keyPressed and paint public, as the phone calls them. */
	private static void call(Canvas canvas, String method, Class type, Object argument) {
		try {
			canvas.getClass().getMethod(method, new Class[] { type }).invoke(canvas, new Object[] { argument });
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The game's own exception is unwrapped so that the test reports it.
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the table's chain of card animations has stopped. */
	static void settle(TableCanvas table) {
		int still = 0;
		for (int i = 0; i < 400 && still < 4; i++) {
			sleep(25);
			// Both flags must read false on four polls in a row, 25 ms apart, with at most 400
			// polls, so a chain pausing between cards is not taken for its end.
			still = (Boolean.FALSE.equals(field(table, "animating")) && Boolean.FALSE.equals(field(table, "dealInProgress"))) ? still + 1 : 0;
		}
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts cards of these ranks at the front of the shoe, in drawing order. */
	static void stack(GameState game, int[] ranks) {
		for (int i = 0; i < ranks.length; i++) {
			// The suits cycle 32, 64, 128, 256. Each card is inserted at its own index, so the
			// order holds ahead of what the shoe already contains.
			game.shoe.insertElementAt(new Card(32 << (i % 4), ranks[i]), i);
		}
	}

	/** Stacks the shoe (player, hole, player, up, then the draws) and deals with the right soft key. */
	static GameState deal(TableCanvas table, int[] ranks) {
		GameState game = midlet.wallet;
		stack(game, ranks);
		press(table, RIGHT_SOFT);
		settle(table);
		return game;
	}

	/** Presses a key on the table and waits for the cards it moves. */
	static void play(TableCanvas table, int key) {
		press(table, key);
		settle(table);
	}
}
