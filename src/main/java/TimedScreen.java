import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The exit screen: a plain full-screen canvas in one colour. Once the time is up it ends the game
 * through Blackjack.exitGame, which saves the stats first.
 */
public final class TimedScreen extends Canvas implements Runnable {

	private Blackjack game;
	private int timeoutMs;
	private int width, height;

	public TimedScreen(Blackjack game, int timeoutMs, int width, int height) {
		setFullScreenMode(true);
		this.game = game;
		this.timeoutMs = timeoutMs;
		this.width = width;
		this.height = height;
	}

	public final void start() {
		// The wait runs on its own thread so that the screen can be shown and painted meanwhile.
		new Thread(this).start();
	}

	public final void run() {
		try {
			Thread.sleep(timeoutMs);
		} catch (InterruptedException e) {
		}
		game.exitGame();
	}

	public final void paint(Graphics g) {
		// The screen fills only the width and height it was given.
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
	}
}
