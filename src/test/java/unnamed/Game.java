package unnamed;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Runs the real MIDlet in MicroEmulator's headless mode and drives its canvas. */
final class Game {
	static final int UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static Image image;
	private static Graphics screen;

	static void start() throws Exception {
		Launcher.skipPngCrcCheck();
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "unnamed.MainEngine" });
		image = Image.createImage(240, 320);
		screen = image.getGraphics();
	}

	/** Runs an action on the emulator's event thread, where it also paints and hands on keys. */
	static void run(final Runnable action) {
		final Throwable[] failure = new Throwable[1];
		final boolean[] finished = new boolean[1];
		Engine.display.callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			synchronized (finished) {
				finished[0] = true;
				finished.notifyAll();
			}
		});
		synchronized (finished) {
			while (!finished[0]) {
				try {
					finished.wait();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	static void frames(final int count) {
		run(() -> {
			for (int i = 0; i < count; i++) {
				Engine.introScreen.paint(screen);
			}
		});
	}

	/** Runs frames until done, at most max of them. */
	static void until(final BooleanSupplier done, final int max) {
		run(() -> {
			for (int i = 0; i < max && !done.getAsBoolean(); i++) {
				Engine.introScreen.paint(screen);
			}
		});
	}

	/** The pixels of the next frame. */
	static int[] pixels() {
		final int[] pixels = new int[240 * 320];
		run(() -> {
			Engine.introScreen.paint(screen);
			image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		});
		return pixels;
	}

	static void key(final int code) {
		run(() -> {
			Engine.introScreen.keyPressed(code);
			Engine.introScreen.keyReleased(code);
			Engine.introScreen.paint(screen);
		});
	}

	/** From the start to the main menu, answering the sound question with YES or NO. */
	static void toMainMenu(boolean sound) {
		frames(25);
		key(sound ? LEFT_SOFT : RIGHT_SOFT);
		key('5');
	}

	/** Selects item index of the main menu, from the top. */
	static void menuItem(int index) {
		for (int i = 0; i < 8; i++) {
			key(UP);
		}
		for (int i = 0; i < index; i++) {
			key(DOWN);
		}
		key('5');
	}

	/** A new battle on the current war zone, dealt and started. */
	static BattleScreen battle(final int players) {
		final BattleScreen battle = Engine.soundManager;
		run(() -> {
			battle.playerCount = players;
			GameCanvas.enterGame(battle, false, false, true);
			battle.init();
		});
		key('*');
		key('*');
		return battle;
	}

	static int owned(BattleScreen battle, int owner) {
		int count = 0;
		for (int i = 0; i < battle.regions.length; i++) {
			if (battle.regions[i][1] == owner) {
				count++;
			}
		}
		return count;
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
				type = type.getSuperclass();
			}
		}
	}
}
