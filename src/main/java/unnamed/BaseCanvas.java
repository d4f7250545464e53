package unnamed;

import engine.Engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A scene of the game: it renders itself into its own 240x320 offscreen image,
 * which GameCanvas draws each frame, and takes the keys that GameCanvas hands on.
 */
public abstract class BaseCanvas {
	public static Player introPlayer;
	public static int soundState;

	public int state;
	public int selectedIndex;
	public int keyRepeat;
	public int frameCounter;
	public int stateTimer;
	public int scrollOffset;
	public boolean soundOn;
	public int soundToggle;
	public boolean refreshPending;
	public boolean selectPending;
	public boolean transitionPending;
	public int transitionDelay;
	public int nextState;
	public int[] scoreValues = new int[5];
	public int[] countValues = new int[5];
	public int errorState;
	public boolean enabled;
	public boolean qualityToggle;
	public boolean muted;
	public boolean introSound;
	public int savedMode;
	public boolean inGame;
	public int nextLevel;
	public int levelCount;

	private Image buffer;
	private boolean ready;

	public abstract void render(Graphics g);

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	/** Loads the scene's images. */
	public void onShow() {
	}

	/** Drops the scene's images. */
	public void onHide() {
	}

	public final boolean isReady() {
		return ready;
	}

	public void init() {
		if (buffer == null) {
			buffer = Image.createImage(240, 320);
		}
		onShow();
		ready = true;
	}

	public final void release() {
		onHide();
		ready = false;
	}

	/** Renders the next frame and returns it. */
	public final Image getBuffer() {
		render(buffer.getGraphics());
		return buffer;
	}

	public final Image snapshot() {
		return getBuffer();
	}

	public final void showState(int newState) {
		state = newState;
	}

	/** Reads the wins, name, email and country that ScoreSubmitForm saved on the phone. */
	public final void loadRecords() {
		ScoreSubmitForm.loadGame();
		String data = ScoreSubmitForm.gameData;
		BattleScreen.totalWins = Integer.parseInt(data.substring(0, data.indexOf('%')));
		Engine.pendingText = data.substring(data.indexOf('%') + 1, data.indexOf('&'));
		Engine.pendingTitle = data.substring(data.indexOf('&') + 1, data.indexOf('$'));
		Engine.defaultText = data.substring(data.indexOf('$') + 1, data.indexOf('+'));
	}

	public static void playSound() {
		try {
			introPlayer.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public static void stopSound() {
		try {
			introPlayer.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/** Breaks a text into lines no wider than width pixels of the game's font. */
	public static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			if (line.length() > 0 && Engine.font.stringWidth(line + " " + word) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			start = end + 1;
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Draws count lines, spacing pixels apart and centred on x, from line keyRepeat on as far as the text goes. */
	public final void drawText(Graphics g, String[] lines, int x, int y, int count, int spacing) {
		int first = Math.max(0, Math.min(keyRepeat, lines.length - count));
		for (int i = first; i < first + count && i < lines.length; i++) {
			Engine.font.drawString(g, lines[i], x, y + (i - first) * spacing, 17);
		}
	}
}
