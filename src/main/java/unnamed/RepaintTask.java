package unnamed;

import java.util.TimerTask;

/**
 * Repaints the game canvas; GameCanvas schedules it every 60 ms.
 */
final class RepaintTask extends TimerTask {
	private final GameCanvas canvas;

	RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.repaint();
	}
}
