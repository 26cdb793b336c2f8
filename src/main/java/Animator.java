/**
 * Moves a shared offset in a bounce on its own thread: each 30 ms tick lowers it by a shrinking
 * step (0, -4, -7, -9, -10, -11) until it passes -10, then raises it by 1 back to 0, and repaints
 * the canvas. stop ends the loop and zeroes offset.
 */
final class Animator implements Runnable {

	private TableCanvas canvas;
	public int offset = 0;

	private boolean running = false;
	private boolean rising = true;
	private int limit = 10;
	private int initialStep = 4;
	private int step = initialStep;

	Animator(TableCanvas canvas) {
		this.canvas = canvas;
	}

	public final void start() {
		if (!running) {
			Thread thread = new Thread(this);
			thread.start();
			running = true;
		}
	}

	public final void stop() {
		running = false;
		offset = 0;
	}

	public final void run() {
		try {
			synchronized (this) {
				while (running) {
					if (rising) {
						offset -= step;
						if (step > 1) {
							step--;
						}
						if (offset < -limit) {
							rising = false;
						}
					} else {
						offset += 1;
						if (offset >= 0) {
							rising = true;
							step = initialStep;
						}
					}
					wait(30);
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
		} catch (Exception e) {
		}
	}
}
