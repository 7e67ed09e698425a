import javax.microedition.midlet.MIDlet;

/**
 * Loading progress behind MenuScreen's white loading screen. It runs its steps by itself, one per
 * canvas frame, and is done after the last one.
 */
public final class ProgressLoader implements Runnable {
	/**
	 * Static, so isDone reports on the loader built most recently. Volatile, so the canvas thread
	 * sees the loader thread's write.
	 */
	private static volatile boolean done;
	private final GameCanvas2 canvas;
	private final int steps;

	public ProgressLoader(MIDlet midlet, GameCanvas2 canvas, int steps) {
		this.canvas = canvas;
		this.steps = steps;
		// The flag is reset before the thread starts, so isDone reads false until this loader's
		// steps have passed.
		done = false;
		new Thread(this).start();
	}

	public final void run() {
		// With zero or negative steps the loop is skipped and done is set at once. An interrupted
		// sleep still counts as a step.
		for (int i = 0; i < steps; i++) {
			try {
				Thread.sleep(canvas.frameDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		done = true;
	}

	public static boolean isDone() {
		return done;
	}
}
